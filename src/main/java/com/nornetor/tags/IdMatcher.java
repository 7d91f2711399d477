/*
 * Accepts objects whose tag equals the fixed expectedTag; non-Tagged input fails the cast.
 */
package com.nornetor.tags;

import com.nornetor.b.core.AcceptAll;

public class IdMatcher extends AcceptAll {
	private int expectedTag = 589505315;

	@Override
	final public boolean accepts(Object obj) {
		int oneTag = ((Tagged) obj).getTag();
		return oneTag == expectedTag;
	}
	
}
