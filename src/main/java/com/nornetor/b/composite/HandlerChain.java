/*
 * Composite Handler2 that forwards each call to the Handler2 elements it stores, in index order.
 */
package com.nornetor.b.composite;

import com.nornetor.array.ObjectArray;

public class HandlerChain extends ObjectArray implements Handler2 {
   public HandlerChain(int interval, int initSize) {
      super(interval, interval);
   }

   @Override
   public boolean allow(Tag t, int action, int direction) {
      // Stops at the first refusal, so later handlers are not asked; an empty chain allows.
      int size = getSize();
      for (int i = 0; i < size; i++) 
         if (!((Handler2)get(i)).allow(t, action, direction))
            return false;
      return true;
   }

   @Override
   public void dispatch(Tag t, int action, int direction) {
      // Does not consult allow; every stored handler is called.
      int size = getSize();
      for (int i = 0; i < size; i++)
         ((Handler2)get(i)).dispatch(t, action, direction);
   }
}
