/*
 * Supplies the Object buffers that ObjectArray allocates when it is built, copied, grown or
 * exported.
 */
package com.nornetor.array;

public interface ArrayFactory
{
	Object[] create(int capacity);
}
