/*
 * Splits a line on one delimiter into tokens in a single pass, removing listed whitespace
 * characters wherever they occur, and hands out copies of the resulting array.
 */
package com.nornetor.b.text;

import com.nornetor.array.ObjectArray;

public class Tokenizer {
   private static char[] DEFAULT_WHITESPACE = new char[] {' ', '\t'};//never null
   private String[] tokens;
   private int position = 0;
   
   public Tokenizer(String line, char delimiter) {
      this(line, delimiter, DEFAULT_WHITESPACE);
   }
   /**
    * Characters in "whitespace" are dropped from the tokens; null drops none.
    */
   public Tokenizer(String line, char delimiter, char[] whitespace) {
      // With the default whitespace, "a, b" on ',' gives {"a","b"}, and "a b" gives {"ab"} because
      // inner spaces are removed too.
      ObjectArray tokenList = new ObjectArray();
      StringBuffer sb = new StringBuffer();
      int length = line.length();
      int tokLen = 0;
      for (int i = 0; i < length; i++) { 
         char c = line.charAt(i);
         boolean add = (c != delimiter);
         if (add && whitespace != null) {
            for (int j = 0; j < whitespace.length; j++) 
               if (c == whitespace[j]) {
                  add = false;
                  break;
               }
         }
         if (add) {
            sb.append(c);
            tokLen++;
      	}
         // A token is closed at a delimiter or at the last character, so a line without a trailing
         // delimiter still yields its final token.
         if ((c == delimiter || (i == length - 1)) && (tokLen > 0)) {
            String token = sb.toString();
            tokenList.add(token);
            sb = new StringBuffer();
         }
      }
      fillTokens(tokenList);
   }
   private void fillTokens(ObjectArray tokenList) {
      tokens = new String[tokenList.getSize()];
      for (int i = 0; i < tokens.length; i++)
         tokens[i] = (String)tokenList.get(i);
   }
   /**
    * Returns a new array on each call, so callers cannot alter the stored tokens.
    */
   public String[] getTokens() {
      String[] ret = new String[tokens.length];
      System.arraycopy(tokens, 0, ret, 0, tokens.length);
      return ret;
   }
}
