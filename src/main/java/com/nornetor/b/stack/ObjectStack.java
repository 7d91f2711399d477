/*
 * LIFO stack over ObjectArray: push appends and returns its argument, while peek and pop use the
 * last element and throw EmptyStackException when empty.
 */
package com.nornetor.b.stack;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;

import java.util.EmptyStackException;

public class ObjectStack extends ObjectArray {

   public ObjectStack() {}
   public ObjectStack(int initCap) {
      super(initCap);
   }
   public ObjectStack(int bockSize, int initCap) {
      super(bockSize, initCap);
   }
   public ObjectStack(int bockSize, int initCap, ArrayFactory af) {
      super(bockSize, initCap, af);
   }

   public Object push(Object o) {
      add(o);
      return o;
   }

   public Object peek() {
      if (isEmpty())
         throw new EmptyStackException();
      else
         return last();
   }

   public Object pop() {
      if (isEmpty()) 
         throw new EmptyStackException();
      else {
         // Read before removeAt so the top element is still available to return.
         Object ret = last();
         removeAt(getSize() - 1);
         return ret;
      }
   }
}
