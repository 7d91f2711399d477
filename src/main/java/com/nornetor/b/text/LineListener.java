/*
 * Callback that receives one line of text per onLine call.
 */
package com.nornetor.b.text;

public interface LineListener {
   public void onLine(String line);
}
