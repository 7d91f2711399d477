package com.nornetor.b.core;

import com.nornetor.array.ObjectArray;
import com.nornetor.flags.FlagUtil;

/**
 * Passes a value to the rank method of each node in the array whose flags pass the wanted and
 * avoided flag test.
 */
public class Dispatcher {
	public static void dispatchTo(ObjectArray objects, Object value, int flagsWanted, int flagsToAvoid) {
		for (int i = 0, size = objects.getSize(); i < size; i++) {
			Node node = (Node) objects.get(i);
			
			if( FlagUtil.testFlags(node.getFlags(), flagsWanted, flagsToAvoid) ) {
				node.rank(value);
			}
		}
	}
}
