/*
 * Filter whose accepts method returns true for every value, null included.
 */
package com.nornetor.b.core;

public class AcceptAll {
	public boolean accepts(Object v) {
		return true;
	}
}
