/*
 * Copies Copyable objects singly or over array ranges, calling copy on each non-null element and
 * keeping null slots null.
 */
package com.nornetor.b.core;

public abstract class CopyUtils {
	public static Object copyOf (Copyable object) {
		return (object == null) ? null : object.copy();
	}
	
	public static Copyable[] copyRange(Copyable[] source, int start, Copyable[] target, int pos, int range) {
		Copyable v;
		
		// For example, start 2, pos 0 and range 3 fill target[0..2] from source[2..4].
		for (int i = start, e = i + range, dest = pos; i < e; i++, dest++) {
			if ((v = source[i]) != null) {
				target[dest] = (Copyable) v.copy();
			}
			else {
				target[dest] = null;
			}
		}
		
		return target;
	}
	
	public static Copyable[] copyArray (Copyable[] source, Copyable[] target) {
		return copyRange(source, 0, target, 0, source.length);
	}
}
