/*
 * Disposes the Disposable objects found in an ObjectArray, in a Hashtable's values, or in plain
 * arrays. Null and non-Disposable entries are skipped.
 */
package com.nornetor.b.core;

import com.nornetor.array.ObjectArray;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class Disposer {
	public static void disposeAll (ObjectArray objects) {
		if (objects.getNonNullCount() > 0) {
			Object[] data = objects.getData();
			int i = 0;
			
			// Walks the backing array, skipping empty slots, until every non-null entry was seen.
			for (int c = 0; c < objects.getNonNullCount(); i++) {
				Object o = data[i];
				
				if (o != null) {
					if (o instanceof Disposable ) {
						((Disposable)o).dispose();
					}
					
					c++;
				}
			}
			
			// The clear runs only after every non-null entry was visited, and it also drops
			// entries that were not Disposable.
			objects.clear();
		}
	}
	
	public static void disposeValues(Hashtable objects) {
		if (objects.size() > 0) {
			for( Enumeration e = objects.elements(); e.hasMoreElements(); ) {
				Object o = e.nextElement();
				
				if( o instanceof Disposable ) {
					((Disposable)o).dispose();
				}
			}
			
			// Clears all entries, including values that are not Disposable.
			objects.clear();
		}
	}
	
	public static void disposeArray(Disposable[] array, boolean nullify) {
		for( int i = 0, s = array.length; i < s; i++ ) {
			Disposable d = array[i];
			
			if( d != null ) {
				d.dispose();

				// With nullify, the slot of each disposed entry is set to null; null slots are
				// left as they are.
				if( nullify ) {
					array[i] = null;
				}
			}
		}
	}
	
	public static void disposeObjects(Object[] array, boolean nullify) {
		for( int i = 0, s = array.length; i < s; i++ ) {
			Object o = array[i];
			
			// Non-Disposable objects stay in the array even when nullify is true.
			if( o != null && o instanceof Disposable ) {
				((Disposable)o).dispose();

				if( nullify ) {
					array[i] = null;
				}
			}
		}
	}
}
