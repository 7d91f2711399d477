/*
 * Contract for objects whose element count can be read and set.
 */
package com.nornetor.array;

public interface Sized
{
	int getSize();
	void setSize(int s);
}
