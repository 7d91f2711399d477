/*
 * Linear searches by name over a Named array or an ObjectArray, returning the first match's index
 * or -1 (findNamed returns null); null entries and non-Named objects are skipped.
 */
package com.nornetor.tags;

import com.nornetor.array.ObjectArray;

public abstract class NameIndex {
	
	public static Named findNamed(Named[] list, String name) {
		int i = indexOfNamedIn(list, name);
		return i == -1 ? null : list[i];
	}
	
	public static int indexOfNamedIn(Named[] list, String name) {
		for (int i = 0; i < list.length; i++)
			if (list[i] != null && name.equals(list[i].getName()))
				return i;
		return -1;
	}
	
	public static int indexOfName(ObjectArray v, String name) {
		int n = v.getSize();
		for (int i = 0; i < n; i++) {
			Object o = v.get(i);
			if (o instanceof Named && name.equals(((Named) o).getName()))
				return i;
		}
		return -1;
	}
}
