/*
 * Decides whether a filename string is accepted, returning true or false.
 */
package com.nornetor.b.url;

public interface UrlFilter {
	public boolean accepts(String filename);
}
