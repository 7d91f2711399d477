/*
 * Accepts Named objects whose name matches a pattern under the mode set by setCriteria; non-Named
 * input is always rejected.
 */
package com.nornetor.tags;

import com.nornetor.b.core.AcceptAll;

public class NameMatcher extends AcceptAll {

	/**
	 * Defaults to 0, which means exact match.
	 */
	private int mode;
	private String pattern = null;

	public void setCriteria(int mode, String pattern) {
		this.mode = mode;
		this.pattern = pattern;
	}

	@Override
	final public boolean accepts(Object in) {
		boolean pass;
		if (in instanceof Named) {
			String name = ((Named) in).getName();
			// If either side is null, reference equality passes only when both are null.
			if (name == null || pattern == null)
				pass = name == pattern;
			else {
				// 1: prefix, 2: suffix, 3: substring, otherwise exact match
				switch (mode) {
				case 1:
					pass = name.startsWith(pattern);
					break;
				case 2:
					pass = name.endsWith(pattern);
					break;
				case 3:
					pass = name.indexOf(pattern) != -1;
					break;
				default:
					pass = name.equals(pattern);
				}
			}
		} else
			pass = false;
		return pass;
	}

}
