/*
 * Tests a key or value byte array against one search term. In string mode the bytes are decoded
 * with the platform default charset; in binary mode they are rendered as lowercase hex text.
 * Matching is then a plain String contains, startsWith, endsWith or equals, chosen by the match
 * type.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.HexString;
import com.lanvonia.enums.FindMatchType;

public class KeyValueMatcher 
{
    private String term;
    private boolean string;
    private boolean caseSensitive;
    private FindMatchType matchType;
    
    public KeyValueMatcher(String _term, boolean _caseSensitive, boolean isString, FindMatchType _matchType)
    {
        string = isString;
        matchType = _matchType;
        caseSensitive = _caseSensitive;
        // The term keeps its case only for case-sensitive string searches. Binary terms are always
        // lowercased to line up with the lowercase hex from convert, so upper and lower case hex
        // digits in the term compare alike.
        if (caseSensitive && string)
        {
            term = _term;
        }
        else
        {
            term = _term.toLowerCase();
        }
    }
    
    private String convert(byte[] bytes)
    {
        // Null or empty input becomes the empty string, which under every match type matches only
        // an empty term.
        if (null == bytes || bytes.length < 1)
        {
            return "";
        }
        
        String ret;
        
        if (string)
        {
            if (caseSensitive)
            {
                ret = new String(bytes);                
            }
            else
            {
                ret = new String(bytes).toLowerCase();
            }
        }
        else
        {
            ret = HexString.bufferToHex(bytes).toLowerCase();
        }
        return ret;
    }
    
    public boolean matches(byte[] bytes)
    {
        String val = convert(bytes);
        
        if (FindMatchType.CONTAINS.equals(matchType))
        {
            return val.contains(term);
        }
        else if (FindMatchType.STARTS_WITH.equals(matchType))
        {
            return val.startsWith(term);
        }
        else if (FindMatchType.ENDS_WITH.equals(matchType))
        {
            return val.endsWith(term);
        }
        else
        {
            return val.equals(term);
        }
    }

    public String getTerm() 
    {
        return term;
    }

    public boolean isString() 
    {
        return string;
    }

    public boolean isCaseSensitive() 
    {
        return caseSensitive;
    }

    public FindMatchType getMatchType() 
    {
        return matchType;
    }
    
}
