package com.lanvonia.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Static string helpers. Most treat null like blank through allWhitespace, but lastWord,
 * firstLine, removeWhitespace, containsWildcards, replaceNewlineWithSpace and isLowercase need a
 * non-null argument.
 */
public class StringUtils {
    public static final String NEWLINE = "\n";
    public static final String QUOTE = "'";
    public static final String DOUBLEQUOTE = "\"";

    /**
     * Removes double quotes (") around a string value.
     *
     * @param s
     * @return
     */
    public static String unQuote(String s) {
        if (null != s) {
            // Only get rid of them if the length is 3 or over
            if (s.length() > 2) {
                // Strings of two characters or fewer, such as "\"\"", are left as they are. A
                // quote at only one end is not removed.
                if (s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
                    s = s.substring(1, s.length() - 1);
                }
            }
        }
        return s;
    }

    /**
     * Does string start with " and end with "?
     *
     * @param s
     * @return
     */
    public static boolean isQuoted(String s) {
        if (allWhitespace(s)) {
            return false;
        }
        // Needs at least three characters, so "\"\"" is not quoted.
        if (s.length() > 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            return true;
        }
        return false;
    }

    /**
     * Is this string an integer?
     *
     * @param s
     * @return
     */
    public static boolean isInteger(String s) {
        // The input is not trimmed, so " 42 " gives false, unlike validInteger. Null also gives
        // false, since parseInt throws on it.
        try {
            Integer.parseInt(s);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Take a substring of a string but append
     * another string if it is truncated.
     * <p>
     * If the start string is shorter than the
     * length returned, then do nothing.
     *
     * @param s
     * @param len
     * @param prepend
     * @return
     */
    public static String substring(String s, int len, String prepend) {
        if (allWhitespace(s)) {
            return s;
        }
        if (s.length() <= len) {
            return s;
        }
        // Keeps len - 1 characters and then appends prepend, so ("abcdefgh", 5, "...") gives
        // "abcd...". Null or whitespace-only input comes back as it is.
        return s.substring(0, len - 1) + prepend;
    }

    /**
     * Contains a string windows newlines?
     *
     * @param text
     * @return
     */
    public static boolean containsWindowsNewlines(String text) {
        if (allWhitespace(text)) {
            return false;
        }
        // Only "\r\n" pairs count. A lone '\r' or '\n' does not.
        return text.indexOf("\r\n") >= 0;
    }

    /**
     * Contains a string any whitespace?
     *
     * @param text
     * @return
     */
    public static boolean containsWhitespace(String text) {
        if (allWhitespace(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get last character of a string
     *
     * @param s
     * @return
     */
    public static char lastChar(String s) {
        // Null, "" and whitespace-only strings give '\0'.
        if (allWhitespace(s)) {
            return '\0';
        }
        return s.charAt(s.length() - 1);
    }

    /**
     * Trim a string.
     *
     * @param obj
     * @return trimmed string or empty string for null
     */
    public static String trim(Object obj) {
        if (null != obj) {
            // toString() yields a String, so this calls the String overload. Unlike that overload,
            // null gives "" instead of null.
            return trim(obj.toString());
        }
        return "";
    }

    /**
     * Get a string with only numeric digits.
     *
     * @param s
     * @return
     */
    public static String removeNonNumeric(String s) {
        if (allWhitespace(s)) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Character.isDigit also accepts digits from other scripts, not only '0' to '9'.
            if (Character.isDigit(c)) {
                ret.append(c);
            }
        }
        return ret.toString();
    }

    /**
     * Trim String
     *
     * @param val
     * @return
     */
    public static String trim(String val) {
        if (null != val) {
            if (val.length() < 1) {
                return val;
            }
            return val.trim();
        }
        // Null comes back as null.
        return val;
    }

    /**
     * Does one string contain another, using nulls if necessary?
     *
     * @param s1
     * @param s2
     * @param caseSensitive
     * @return
     */
    public static boolean safeContains(String s1, String s2, boolean caseSensitive) {
        if (s1 != null && s2 != null) {
            if (!caseSensitive) {
                // Upper-casing uses the default locale.
                s1 = s1.toUpperCase();
                s2 = s2.toUpperCase();
            }
            return s1.indexOf(s2) >= 0;
        }

        // A null on either side gives false, even when both are null.
        return false;
    }

    /**
     * Are two strings equal, treating null as an empty string?
     *
     * @param s1
     * @param s2
     * @return
     */
    public static boolean safeEqualsIgnoreNulls(String s1, String s2) {
        // Null and "" are equal here. In safeEquals, null only equals null.
        if (s1 == null) {
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        return s1.equals(s2);
    }

    /**
     * Does a string contain wildcards
     *
     * @param temp
     * @return
     */
    public static boolean containsWildcards(String temp) {
        // temp must be non-null. Only '?' and '*' count.
        for (int i = 0; i < temp.length(); i++) {
            char c = temp.charAt(i);
            if (c == '?' || c == '*') {
                return true;
            }
        }
        return false;
    }

    /**
     * Are two strings equal or both null?
     *
     * @param s1
     * @param s2
     * @return
     */
    public static boolean safeEquals(String s1, String s2) {
        return safeEquals(s1, s2, true);
    }

    /**
     * Are two strings equal or both null?
     *
     * @param s1
     * @param s2
     * @param caseSensitive
     * @return
     */
    public static boolean safeEquals(String s1, String s2, boolean caseSensitive) {
        // The same reference is equal, and this includes both null. After the two null checks
        // below, both strings are non-null.
        if (s1 == s2) {
            return true;
        }
        if (s1 == null && s2 != null) {
            return false;
        }
        if (s1 != null && s2 == null) {
            return false;
        }
        if (caseSensitive) {
            return s1.equals(s2);
        }
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Does the class name have a package in it?
     *
     * @param val
     * @return
     */
    public static boolean hasPackage(String val) {
        return (!allWhitespace(val) && val.indexOf('.') >= 0);
    }

    /**
     * Get the last component of a full class name.
     *
     * @param val
     * @return
     */
    public static String lastComponentOfFullClassName(Class val) {
        if (null != val) {
            return lastComponentOfFullClassName(val.getName());
        }
        // A null class gives "?", not "" as the String overload does.
        return "?";
    }

    /**
     * Get the last component of a full class name.
     *
     * @param val
     * @return
     */
    public static String lastComponentOfFullClassName(String val) {
        // Takes everything after the last dot. "java.util.Map" gives "Map", a nested class name
        // "a.B$C" gives "B$C", and a trailing dot gives "".
        if (!allWhitespace(val) && val.indexOf('.') >= 0) {
            int i = val.lastIndexOf('.');
            return val.substring(i + 1);
        }
        // A null name gives "", and a name with no dot comes back as it is.
        return val == null ? "" : val;
    }

    /**
     * Get the package part of a full class name.
     *
     * @param val
     * @return
     */
    public static String packagePartOfFullClassName(String val) {
        // Null, blank and dot-free names come back unchanged. Otherwise "java.util.Map" gives
        // "java.util".
        if (!hasPackage(val)) {
            return val;
        }
        int i = val.lastIndexOf('.');
        return val.substring(0, i);
    }

    /**
     * Get last word of a string
     *
     * @param str
     * @return
     */
    public static String lastWord(String str) {
        // str must be non-null. A string ending in whitespace gives "". Otherwise the text after
        // the last whitespace is returned, so "hello world" gives "world", and a single word comes
        // back whole.
        int i = str.length() - 1;
        if (str.trim().length() < 1) {
            return "";
        }
        // If ends in a space
        if (Character.isWhitespace(str.charAt(i))) {
            return "";
        }
        while (i >= 0) {
            if (Character.isWhitespace(str.charAt(i))) {
                return str.substring(i + 1);
            }
            i--;
        }
        return str;
    }

    /**
     * Get the first line of a string
     *
     * @param str
     * @return
     */
    public static String firstLine(String str) {
        // Only '\n' is looked for, so with "\r\n" endings the first line keeps its trailing '\r'.
        int index = str.indexOf(NEWLINE);
        if (index != -1) {
            str = str.substring(0, index);
        }
        return str;
    }

    /**
     * Return a string with all whitespace removed.
     *
     * @param s
     * @return
     */
    public static String removeWhitespace(String s) {
        StringBuilder ret = new StringBuilder();
        char[] arr = s.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            if (Character.isWhitespace(arr[i])) {
                continue;
            }
            ret.append(arr[i]);
        }
        return ret.toString();
    }

    /**
     * Is a string a valid integer?
     */
    public static boolean validInteger(String s) {
        if (allWhitespace(s)) {
            return false;
        }
        try {
            // The input is trimmed before parsing, so " 42 " counts. A value outside the int range
            // gives false.
            Integer.parseInt(trim(s));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Are all the chars in a StringBuilder just whitespace.
     *
     * @param str
     * @return true if all whitespace
     */
    public static boolean allWhitespace(StringBuilder str) {
        // str must be non-null, since toString on null throws NullPointerException.
        return allWhitespace(str.toString());
    }

    /**
     * Are all the chars in an array just whitespace or null.
     *
     * @param ca
     * @return true if all whitespace or array is null
     */
    public static boolean allWhitespace(char[] ca) {
        return null == ca || allWhitespace(new String(ca));
    }

    /**
     * Are all the chars in a string just whitespace or null.
     *
     * @param str
     * @return true if all whitespace or string is null
     */
    public static boolean allWhitespace(String str) {
        // Null and "" give true, as does a string of only whitespace.
        int len = (str == null ? 0 : str.length());
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Are all the letters of a string lowercase?
     */
    public static boolean isLowercase(String str) {
        // Characters without case are unchanged by toLowerCase, so "123" counts as both lowercase
        // and uppercase. The default locale is used.
        return (str.equals(str.toLowerCase()));
    }

    /**
     * Are all the letters of a string uppercase?
     */
    public static boolean isUppercase(String str) {
        return (str.equals(str.toUpperCase()));
    }

    /**
     * Are all the letters of a string all lowercase
     * or all uppercase?
     */
    public static boolean isSamecase(String str) {
        // A string with no cased letters, such as "42", gives true.
        return isUppercase(str) || isLowercase(str);
    }

    /**
     * Trim Strings in a List
     *
     * @param l
     * @return
     */
    public static List<String> trim(List<String> l) {
        List<String> ret = new ArrayList<>();
        for (String s : l) {
            // Returns a new list and leaves the input unchanged. A null element throws
            // NullPointerException.
            ret.add(s.trim());
        }
        return ret;
    }

    /**
     * Split a string into multiple strings on lines.
     * We are using the relatively slow split here.
     *
     * @param s
     */
    public static List<String> split(String s) {
        return split(s, NEWLINE);
    }

    /**
     * Split a string into multiple strings on regex
     *
     * @param s
     */
    public static List<String> split(String s, String regex) {
        if (s == null) {
            s = "";
        }
        // regex is a regular expression, so "." or "|" must be escaped. String.split drops
        // trailing empty strings. The list from Arrays.asList is fixed-size, so add or remove
        // throws UnsupportedOperationException. A null input gives a list holding one empty
        // string.
        return Arrays.asList(s.split(regex));
    }

    /**
     * Make an indent string of spaces for the given size
     */
    public static String indent(int indent) {
        StringBuilder buf = new StringBuilder();
        // A zero or negative size gives "".
        for (int i = 0; i < indent; i++) {
            buf.append(" ");
        }
        return buf.toString();
    }

    /*
     * Most of the time we will not have a newline so don't
     * do all the work unnecessarily.
     */
    public static String replaceNewlineWithSpace(String s) {
        // Each '\r' and each '\n' becomes its own space, so "a\r\nb" gives "a  b" with two spaces,
        // and the length never changes.
        char[] ca = s.toCharArray();
        boolean modified = false;
        for (int i = 0; i < ca.length; i++) {
            char c = ca[i];
            if (c == '\r') {
                ca[i] = ' ';
                modified = true;
            } else if (c == '\n') {
                ca[i] = ' ';
                modified = true;
            }
        }
        if (modified) {
            // Only create the object if we need to
            return new String(ca);
        }
        // Without a line break the same instance is returned.
        return s;
    }

    /**
     * Replace a portion of a string
     *
     * @param start The start
     * @param len   The length
     * @return
     */
    public static String replaceFirst(String str, int start, int len, String replacement) {
        // Cuts out len characters from start, so ("abcdef", 1, 2, "X") gives "aXdef". A start +
        // len past the end throws StringIndexOutOfBoundsException.
        return str.substring(0, start) + replacement + str.substring(start + len);
    }

    /**
     * Replace first occurrence of a portion of a string with some other
     * characters.
     *
     * @param lookFor
     * @param replacement
     * @return
     */
    public static String replaceFirst(String str, String lookFor, String replacement) {
        int index = str.indexOf(lookFor);
        if (index < 0) {
            // Let's not create an object we don't need to.
            return str;
        }
        // lookFor is matched literally, not as a regex as in String.replaceFirst. An empty lookFor
        // matches at 0, so replacement is put in front.
        return str.substring(0, index) + replacement + str.substring(index + lookFor.length());
    }

    /**
     * Make a string of repeated portions of another string
     *
     * @param s     The string to repeat
     * @param count Number of times
     * @return
     */
    public static String padding(String s, int count) {
        StringBuilder buf = new StringBuilder();
        // A count of zero or less gives "".
        for (int i = 0; i < count; i++) {
            buf.append(s);
        }
        return buf.toString();
    }

    /**
     * Convert a comma separated list of field names to a list
     *
     * @param s
     * @return
     */
    public static List<String> csvToList(String s) {
        // Splits on commas outside single quotes, and quoted parts keep their quotes, so
        // "a,'b,c',d" gives [a, 'b,c', d]. An unclosed quote runs to the end of the input.
        List<String> ret = new ArrayList<>();
        boolean inString = false;
        StringBuilder b = new StringBuilder();
        char c;
        if (s == null) {
            return ret;
        }
        s = s.trim();
        for (int i = 0; i < s.length(); i++) {
            c = s.charAt(i);
            if (inString) {
                if (c == '\'') {
                    inString = false;
                }
                b.append(c);
            } else {
                // Not in a string
                if (c == ',') {
                    // Zero-length pieces are dropped, so "a,,b" gives [a, b]. A piece of only
                    // spaces passes the length check and is added as "" after trimming.
                    if (b.length() > 0) ret.add(b.toString().trim());
                    b = new StringBuilder();
                } else if (c == '\'') {
                    inString = true;
                    b.append(c);
                } else {
                    b.append(c);
                }
            }
        }
        // Make sure to add the last one.
        if (b.length() > 0) {
            ret.add(b.toString().trim());
        }
        return ret;
    }

    /**
     * Make a list of fields to a comma separated list.
     *
     * @param l
     * @return
     */
    public static String toCSV(Collection<String> l) {
        // Items are joined with ", ", so [a, b] gives "a, b". An empty collection gives "".
        StringBuilder buf = new StringBuilder();
        for (String s : l) {
            if (buf.length() > 0) {
                buf.append(", ");
            }
            buf.append(s);
        }
        return buf.toString();
    }

    /**
     * Create a two digit string from an integer.
     *
     * @param num
     * @return
     */
    public static String makeTwoDigitString(int num) {
        // Pads to at least two characters and keeps the sign in front. For example 5 gives "05",
        // -5 gives "-05", -12 gives "-12", and 123 stays "123".
        if (num < 10) {
            if (num < 0) {
                if (num <= -10) {
                    return "-" + Math.abs(num);
                } else {
                    return "-0" + Math.abs(num);
                }
            }
            return "0" + num;
        }
        return num + "";
    }

    /**
     * Create a three digit string from an integer.
     *
     * @param num
     * @return
     */
    public static String makeThreeDigitString(int num) {
        // For example 7 gives "007" and 42 gives "042". Wider values are not cut, so 1234 stays
        // "1234".
        if (num < 10) {
            return "00" + num;
        }
        if (num < 100) {
            return "0" + num;
        }
        return num + "";
    }

    /**
     * Create a four digit string from an integer.
     *
     * @param num
     * @return
     */
    public static String makeFourDigitString(int num) {
        // For example 7 gives "0007" and 123 gives "0123". Wider values are kept whole.
        if (num < 10) {
            return "000" + num;
        }
        if (num < 100) {
            return "00" + num;
        }
        if (num < 1000) {
            return "0" + num;
        }
        return num + "";
    }

    /**
     * Create a N digit string from an integer.
     *
     * @param num
     * @param digits The number of digits in the returned string.
     * @return
     */
    public static String makeNDigitString(long num, int digits) {
        // The long's decimal form is zero-padded, so (42, 5) gives "00042". A wider number is not
        // truncated.
        String t = num + "";
        return leftPadString('0', digits, t);
    }

    /**
     * Left pad a string.
     */
    public static String leftPadString(char pad, int len, String str) {
        String ret = "";
        // Adds len - str.length() pad characters. When that is zero or less, the string comes back
        // unchanged.
        for (int i = 0; i < len - str.length(); i++) {
            ret += pad;
        }
        return ret + str;
    }

    /**
     * Convert a floating number to a decimal with exactly 2 digits
     * after the decimal point.
     *
     * @param num
     * @return
     */
    public static BigDecimal makeTwoDecimalNumber(double num) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its long
        // binary expansion. NaN or an infinity throws NumberFormatException.
        BigDecimal temp = BigDecimal.valueOf(num);

        // Round down. (A call to 'setScale' with 1 argument
        // will call RoundingMode.UNNESSESAY.)

        temp = temp.setScale(2, RoundingMode.DOWN);
        // DOWN truncates toward zero, so 2.679 gives 2.67 and -2.679 gives -2.67, while 2.5 gives
        // 2.50.
        return temp;
    }

    /**
     * Convert a floating number to a decimal with exactly 1 digit
     * after the decimal point.
     *
     * @param num
     * @return
     */
    public static BigDecimal makeOneDecimalNumber(double num) {
        BigDecimal temp = BigDecimal.valueOf(num);

        // Round down. (A call to 'setScale' with 1 argument
        // will call RoundingMode.UNNESSESAY.)

        temp = temp.setScale(1, RoundingMode.DOWN);
        // Truncated toward zero, so 3.99 gives 3.9 and -3.99 gives -3.9.
        return temp;
    }

    /**
     * Does source end in a comment terminator?
     */
    public static boolean endsInComment(String src) {
        return (src == null
                || src.length() < 2) ? false
                : (src.charAt(src.length() - 2) == '*' &&
                src.charAt(src.length() - 1) == '/');
    }

    /**
     * Turn a string that is null into a blank string.
     *
     * @param s
     * @return "" if argument is null, else argument
     */
    public static String nullToBlank(String s) {
        return (s == null
                ? ""
                : s);
    }
}
