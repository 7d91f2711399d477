/*
 * Allocates byte buffers by size and takes them back through release or free.
 */
package com.nornetor.b.buffer;

import java.nio.ByteBuffer;

public interface BufferAllocator {
	public ByteBuffer allocate(int numBytes);
	public void release(ByteBuffer buffer);
	public void free(ByteBuffer buffer);
}
