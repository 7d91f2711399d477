/*
 * Builds and decodes four-character cloud ids whose first char comes from prefixChars, and parses
 * integers without throwing.
 */
package com.nornetor.b.cloud;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.ab.uri.UriUtils;

public abstract class CloudIds {
   private static final char[] prefixChars = {
      'g'
   };

   public static String intToString(int value) {
      return Integer.toString(value);
   }
   public static String getCloudId(String name) {
      // Four-char template: slot 0 gets the prefix, slot 1 the first char of name, and the rest
      // stay '0', so "abc" yields "ga00" before the extension is added; name must be non-empty.
      StringBuffer sb = new StringBuffer("0000");
      sb.setCharAt(0, prefixChars[0]);
      sb.setCharAt(1, name.charAt(0));
      return UriUtils.withExtension("cloud", sb.toString(), null);
   }
   public static String decodeCloudId(String id) {
      String key = UriUtils.getBaseName(UriUtils.getRelativePath(id));
      if (key.length() == 4) {
         char c = key.charAt(0);
         int code = ArrayUtils.indexOf(prefixChars, c);
         if (code != -1) {
            return Integer.toString(code);
         }
      }
      return null;
   }
   public static int parseIntSafe(String value) {
      int result = -1;
      try {
         result = Integer.parseInt(value);
      }
      catch (NumberFormatException nfe) {}
      return result;
   }
}
