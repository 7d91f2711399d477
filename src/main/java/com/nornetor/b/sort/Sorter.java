package com.nornetor.b.sort;

public class Sorter {

   /**
    * Bubble sort of the first "size" entries; the listener, if any, is told of each swap.
    */
   public static void sort(short[] a, int size, SwapListener listener) {
      for (int i = size - 1; i > 0; i--) {
         for (int j = 0; j < i; j++) {
            // The strict comparison leaves equal values in place, so the sort is stable; a size of
            // 0 or 1 runs no passes.
            if (a[j] > a[j + 1]) {
               short temp = a[j + 1];
               a[j + 1] = a[j];
               a[j] = temp;
               if (listener != null)
                  listener.onSwap(j, j + 1);
            }
         }
      }
   }
}
