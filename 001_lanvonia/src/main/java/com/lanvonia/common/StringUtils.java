package com.lanvonia.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StringUtils {
  public static final String NEWLINE = "\n";
  public static final String QUOTE = "\'";
  public static final String DOUBLEQUOTE = "\"";

  public static String unQuote(String s) {
    if (null != s) {
      if (s.length() > 2 && s.charAt(0) == '\"' && s.charAt(s.length() - 1) == '\"') {
        s = s.substring(1, s.length() - 1);
      }
    }
    return s;
  }

  public static boolean isQuoted(String s) {
    if (allWhitespace(s)) {
      return false;
    }
    if (s.length() > 2 && s.charAt(0) == '\"' && s.charAt(s.length() - 1) == '\"') {
      return true;
    }
    return false;
  }

  public static boolean isInteger(final String s) {
    try {
      Integer.parseInt(s);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public static String substring(final String s, final int len, final String prepend) {
    if (allWhitespace(s) || s.length() < len) {
      return s;
    }
    return s.substring(0, len - 1) + prepend;
  }

  public static boolean containsWindowsNewlines(String text) {
    if (allWhitespace(text)) {
      return false;
    }
    return text.indexOf("\r\n") >= 0;
  }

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

  public static char lastChar(String s) {
    if (StringUtils.allWhitespace(s)) {
      return 0;
    }
    return s.charAt(s.length() - 1);
  }

  public static String trim(final Object obj) {
    if (null != obj) {
      return trim(obj.toString());
    }
    return "";
  }

  public static String removeNonNumeric(final String s) {
    if (allWhitespace(s)) {
      return "";
    }
    final StringBuilder ret = new StringBuilder();
    for (final char c : s.toCharArray()) {
      if (Character.isDigit(c)) {
        ret.append(c);
      }
    }
    return ret.toString();
  }

  public static String trim(final String val) {
    if (null != val && val.length() >= 1) {
      return val.trim();
    }
    return val;
  }

  public static boolean safeContains(String s1, String s2, final boolean caseSensitive) {
    if (s1 == null || s2 == null) {
      return false;
    }
    if (!caseSensitive) {
      s1 = s1.toUpperCase();
      s2 = s2.toUpperCase();
    }
    return s1.indexOf(s2) >= 0;
  }

  public static boolean safeEqualsIgnoreNulls(String s1, String s2) {
    if (s1 == null) {
      s1 = "";
    }
    if (s2 == null) {
      s2 = "";
    }
    return s1.equals(s2);
  }

  public static boolean containsWildcards(final String temp) {
    for (int i = 0; i < temp.length(); i++) {
      final char c = temp.charAt(i);
      if (c == '?' || c == '*') {
        return true;
      }
    }
    return false;
  }

  public static boolean safeEquals(final String s1, final String s2) {
    return safeEquals(s1, s2, true);
  }

  public static boolean safeEquals(final String s1, final String s2, final boolean caseSensitive) {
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
    } else {
      return s1.equalsIgnoreCase(s2);
    }
  }

  public static boolean hasPackage(final String val) {
    if (allWhitespace(val)) {
      return false;
    }
    if (val.indexOf('.') < 0) {
      return false;
    }
    return true;
  }

  public static String lastComponentOfFullClassName(final Class val) {
    if (null != val) {
      return lastComponentOfFullClassName(val.getName());
    }
    return "?";
  }

  public static String lastComponentOfFullClassName(final String val) {
    if (allWhitespace(val)) {
      return val == null ? "" : val;
    }
    if (val.indexOf('.') < 0) {
      return val;
    }
    final int i = val.lastIndexOf('.');
    return val.substring(i + 1);
  }

  public static String packagePartOfFullClassName(String val) {
    if (!hasPackage(val)) {
      return val;
    }
    final int i = val.lastIndexOf('.');
    return val.substring(0, i);
  }

  public static String lastWord(final String str) {
    int i = str.length() - 1;
    if (str.trim().length() < 1) {
      return "";
    }
    // if the last character is a whitespace, then we return blank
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

  public static String firstLine(String str) {
    final int index = str.indexOf(NEWLINE);
    if (index != -1) {
      str = str.substring(0, index);
    }
    return str;
  }

  public static String removeWhitespace(final String s) {
    final StringBuilder ret = new StringBuilder();
    final char[] arr = s.toCharArray();
    for (int i = 0; i < arr.length; i++) {
      if (!Character.isWhitespace(arr[i])) {
        ret.append(arr[i]);
      }
    }
    return ret.toString();
  }

  public static boolean validInteger(final String s) {
    if (allWhitespace(s)) {
      return false;
    }
    try {
      Integer.parseInt(trim(s));
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public static boolean allWhitespace(final StringBuilder str) {
    return allWhitespace(str.toString());
  }

  public static boolean allWhitespace(final char ca[]) {
    return (null == ca) ? true : allWhitespace(new String(ca));
  }

  public static boolean allWhitespace(final String str) {
    final int len = (str == null) ? 0 : str.length();
    for (int i = 0; i < len; i++) {
      if (!Character.isWhitespace(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static boolean isLowercase(final String str) {
    return str.equals(str.toLowerCase());
  }

  public static boolean isUppercase(final String str) {
    return str.equals(str.toUpperCase());
  }

  public static boolean isSamecase(final String str) {
    return isUppercase(str) || isLowercase(str);
  }

  public static List<String> trim(final List<String> l) {
    final List<String> ret = new ArrayList<String>();
    for (final String s : l) {
      ret.add(s.trim());
    }
    return ret;
  }

  public static List<String> split(final String s) {
    return split(s, NEWLINE);
  }

  public static List<String> split(String s, final String regex) {
    if (s == null) {
      s = "";
    }
    return Arrays.asList(s.split(regex));
  }

  public static String indent(final int indent) {
    final StringBuilder buf = new StringBuilder();
    for (int i = 0; i < indent; i++) {
      buf.append(" ");
    }
    return buf.toString();
  }

  public static String replaceNewlineWithSpace(final String s) {
    final char[] ca = s.toCharArray();
    boolean modified = false;
    for (int i = 0; i < ca.length; i++) {
      final char c = ca[i];
      if (c == '\r') {
        ca[i] = ' ';
        modified = true;
      } else if (c == '\n') {
        ca[i] = ' ';
        modified = true;
      }
    }
    if (modified) {
      return new String(ca);
    }
    return s;
  }

  public static String replaceFirst(
      final String str, final int start, final int len, final String replacement) {
    return str.substring(0, start) + replacement + str.substring(start + len);
  }

  public static String replaceFirst(
      final String str,
      final String lookFor,
      final String replacement) {
    final int index = str.indexOf(lookFor);
    if (index < 0) {
      return str;
    }
    return str.substring(0, index) + replacement + str.substring(index + lookFor.length());
  }

  public static String padding(final String s, final int count) {
    final StringBuilder buf = new StringBuilder();
    for (int i = 0; i < count; i++) {
      buf.append(s);
    }
    return buf.toString();
  }

  public static List<String> csvToList(final String s) {
    final List<String> ret = new ArrayList<String>();
    boolean inString = false;
    StringBuilder b = new StringBuilder();

    if (s == null) {
      return ret;
    }

    final String s2 = s.trim();
    for (int i = 0; i < s2.length(); i++) {
      final char c = s2.charAt(i);
      if (inString) {
        if (c == '\'') {
          inString = false;
        }
        b.append(c);
      } else {
        if (c == ',') {
          if (b.length() > 0) {
            ret.add(b.toString().trim());
          }
          b = new StringBuilder();
        } else if (c == '\'') {
          inString = true;
          b.append(c);
        } else {
          b.append(c);
        }
      }
    }

    if (b.length() > 0) {
      ret.add(b.toString().trim());
    }
    return ret;
  }

  public static String toCSV(final Collection<String> l) {
    final StringBuilder buf = new StringBuilder();
    for (final String s : l) {
      if (buf.length() > 0) {
        buf.append(", ");
      }
      buf.append(s);
    }
    return buf.toString();
  }

  public static String makeTwoDigitString(final int num) {
    if (num < 10) {
      if (num < 0) {
        if (num <= -10) {
          return "-" + Math.abs(num);
        }
        return "-0" + Math.abs(num);
      }
      return "0" + num;
    }
    return "" + num;
  }

  public static String makeThreeDigitString(final int num) {
    if (num < 10) {
      return "00" + num;
    }
    if (num < 100) {
      return "0" + num;
    }
    return "" + num;
  }

  public static String makeFourDigitString(final int num) {
    if (num < 10) {
      return "000" + num;
    }
    if (num < 100) {
      return "00" + num;
    }
    if (num < 1000) {
      return "0" + num;
    }
    return "" + num;
  }

  public static String makeNDigitString(final int num, final int digits) {
    final String t = "" + num;
    return StringUtils.leftPadString('0', digits, t);
  }

  public static String leftPadString(final char pad, final int len, final String str) {
    String ret = "";
    for (int i = 0; i < len - str.length(); i++) {
      ret += pad;
    }
    return ret + str;
  }

  public static BigDecimal makeTwoDecimalNumber(final double num) {
    BigDecimal temp = new BigDecimal(num);
    temp = temp.setScale(2, RoundingMode.DOWN);
    return temp;
  }

  public static BigDecimal makeOneDecimalNumber(final double num) {
    BigDecimal temp = new BigDecimal(num);
    temp = temp.setScale(1, RoundingMode.DOWN);
    return temp;
  }

  public static boolean endsInComment(String src) {
    if (src == null || src.length() < 2) {
      return false;
    }
    return src.charAt(src.length() - 2) == '*' && src.charAt(src.length() - 1) == '/';
  }

  public static String nullToBlank(String s) {
    if (s == null) {
      return "";
    }
    return s;
  }
}
