/*
 * Creates AppScreen arrays of the requested length for ArrayFactory callers.
 */
package com.nornetor.app.screen;

import com.nornetor.array.ArrayFactory;

public class ScreenFactory2 implements ArrayFactory {
	@Override
	public Object[] create(int count) {
		Object[] array = new AppScreen[count];
		return array;
	}
}
