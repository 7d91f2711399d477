/*
 * String helpers: linear searches over ObjectArray and String arrays, character counting,
 * control-character stripping, splitting via Tokenizer, and a %N formatter that works in one
 * shared static buffer.
 */
package com.nornetor.b.text;

import com.nornetor.array.ObjectArray;

public class StringUtil {
   /**
    * Shared by all callers: format(String, Object) overwrites slot 0 on each call, and format
    * clears and refills BUFFER before returning a new String from it.
    */
   private static final Object[] ARGS = new Object[1];
   private static final StringBuffer BUFFER = new StringBuffer();

   /**
    * Searches indices from to from+len-1, skipping null entries; a match is the same reference or
    * compareTo equal to 0, so strValue must be non-null once a non-null entry is tested.
    */
   public static int indexOfFrom(ObjectArray array, int from, int len, String strValue) {
      for (int i = from, end = from + len; i < end; i++) {
         String test = (String)array.get(i);
         if (test != null && (strValue == test || strValue.compareTo(test) == 0))
            return i;
      }
      return -1;
   }
   public static int indexOf(ObjectArray array, String strValue) {
      return indexOfFrom(array, 0, array.getSize(), strValue);
   }
   /**
    * Counts by jumping between successive indexOf hits; countChar("a,b,,c", ',') returns 3.
    */
   public static int countChar(String s, char charValue) {
      int count = 0;
      int index = s.indexOf(charValue);
      while (index != -1) {
         count++;
         index = s.indexOf(charValue, index + 1);
      }
      return count;
   }

   public static int indexOfChar(StringBuffer sb, char c, int from) {
      for (int i = from, end = sb.length(); i < end; i++) {
         char test = sb.charAt(i);
         if (test == c) return i;
      }
      return -1;
   }

   /**
    * Return n, where string[n] is first non-matching chracter, or -1 if strings match.
    * If the lengths differ, the shorter length is returned.
    */
   public static int firstMismatch(StringBuffer a, StringBuffer b) {
      // Example: "abc" vs "abd" gives 2, and "ab" vs "abc" gives 2 with no characters compared.
      int m = a.length();
      int n = b.length();
      if (m < n) return m;
      if (n < m) return n;
      for (int i = 0; i < m; i++)
         if (a.charAt(i) != b.charAt(i))
            return i;
      return -1;
   }
   public static int indexOfFrom(String[] array, int from, int len, String strValue) {
      for (int i = from, end = from + len; i < end; i++) {
         String test = array[i];
         if (test != null && (strValue == test || strValue.compareTo(test) == 0))
            return i;
      }
      return -1;
   }
   public static int indexOf(String[] array, String strValue) {
      return indexOfFrom(array, 0, array.length, strValue);
   }


 
   //String run-time manipulations

   public static String stripControlChars(String v) {
      // Walks from the end so deleteCharAt never shifts a character not yet checked, and makes a
      // buffer only on the first removal, returning v itself when nothing is stripped; " a\tb"
      // becomes "ab".
      int length = v.length();
      int i = length - 1;
      StringBuffer buf = null;
      while (i >= 0) {
         if (isControl(v.charAt(i))) {
            if (buf == null)
               buf = new StringBuffer(v);
            buf.deleteCharAt(i);
         }
         i--;
      }
      String ret = buf != null ? buf.toString() : v;
      return ret;
   }

   public static String format(String fmtStr, Object arg1) {
      ARGS[0] = arg1;
      return format(fmtStr, ARGS);
   }
   /**
    * Appends to prevEver each char of curr that prevEver lacks, keeping only its first occurrence
    * in curr; "ab" with "bcac" gives "abc", and when nothing is new prevEver is returned as is,
    * possibly null.
    */
   public static String uniqueChars(String prevEver, String curr) {
      StringBuffer sb = null;
      for (int i = 0, size = curr.length(); i < size; i++) {
         char c = curr.charAt(i);
         if ((prevEver == null || prevEver.indexOf(c) == -1) && curr.indexOf(c) == i) {
            if (sb == null)
               sb = prevEver == null ? new StringBuffer() : new StringBuffer(prevEver);
            sb.append(c);
         }
      }
      return sb != null ? sb.toString() : prevEver;
   }
   public static String format(String fmtStr, Object[] args) {
      BUFFER.setLength(0);
      BUFFER.append(fmtStr);
      formatInto(BUFFER, args);
      return BUFFER.toString();
   }
   /**
    * s must hold at least one element, since the last one is appended outside the loop; {"a","b"}
    * with ',' gives "a,b".
    */
   public static String join(String[] s, char joinChar) {
   	String ret = "";
   	int count = s.length;
   	for (int i = 0; i < count - 1; i++)
   		ret += (s[i] + joinChar);
   	ret += s[count - 1];
   	return ret;
   }
   /**
    * Replaces %N, where N is decimal digits, with args[N] in place; a % with no digits is removed,
    * so "%%" yields "%". "%0 of %1%" with {3, "x"} gives "3 of x", and an N past the end of args
    * throws.
    */
   public static void formatInto(StringBuffer buf, Object[] args) {
      int pos = 0;
      int len = buf.length();
      while (pos < len) {
         int index = indexOfChar(buf, '%', pos);
         if (index == -1)
            break;
         int parseIndex = index + 1;
         int argNumInt = 0;
         int i;
         for (i = parseIndex; i < len; i++) {
            int sourceNumInt = buf.charAt(i);
            if (!Character.isDigit((char)sourceNumInt))
               break;
            else {
               sourceNumInt -= (int)'0';//digit value of the char
               argNumInt = (argNumInt * 10) + sourceNumInt;
            }
         }
         if (parseIndex == i) 
            buf.deleteCharAt(index);
         else {                                        //i is the "next char pointer"
            buf.delete(index, i);//starts with %, up to next char position
            int lenBeforeInsert = buf.length();
            Object arg = args[argNumInt];
            if (arg instanceof Integer)
               buf.insert(index, ((Integer)arg).intValue());
            else if (arg instanceof Float)
               buf.insert(index, ((Float)arg).floatValue());
            else
               buf.insert(index, arg);
            // Resumes just after the inserted text, so a % inside an argument is never expanded.
            i = index + buf.length() - lenBeforeInsert;
         }
         pos = i;
         len = buf.length();
      }
   }

   public static boolean isControl(char c) { 
      return c >= 0 && c <= 32;
   }

   /**
    * With detectWhitespace, spaces and tabs are removed from tokens: "a, b" on ',' gives
    * {"a","b"}, and without it {"a"," b"}.
    */
   public static String[] split(String line, char delimiter, boolean detectWhitespace) {
      Tokenizer tokenizer = detectWhitespace ? new Tokenizer(line, delimiter) : new Tokenizer(line, delimiter, null);  
      return tokenizer.getTokens();
   }

   public static String[] numberedStrings(String prefix, int startNum, int len) {
      String[] ret = new String[len];
      for (int i = 0; i < len; i++) 
         ret[i] = prefix + (startNum + i);
      return ret;
   }
   public static boolean contains(ObjectArray array, String strValue) {
      return indexOf(array, strValue) != -1;
   }
}
