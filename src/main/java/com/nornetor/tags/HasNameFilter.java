/*
 * Accepts only Named objects with a non-null name; null input is rejected.
 */
package com.nornetor.tags;

import com.nornetor.b.core.AcceptAll;

public class HasNameFilter extends AcceptAll {
	@Override
	public boolean accepts(Object o) {
		return (o instanceof Named) && ((Named) o).getName() != null;
	}
}
