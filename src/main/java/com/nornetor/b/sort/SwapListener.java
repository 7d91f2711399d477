/*
 * Receives the two indices exchanged each time a sort swaps elements.
 */
package com.nornetor.b.sort;

public interface SwapListener {
   void onSwap(int i, int j);
}
