package com.nornetor.b.buffer;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Disposable;

import java.nio.ByteBuffer;

/**
 * Base allocator that hands out direct buffers. The free(ByteBuffer) hook is left to subclasses.
 */
public abstract class AbstractBufferAllocator implements BufferAllocator, Disposable {
	private ObjectArray buffers = new ObjectArray(256);
	
	
	@Override
	public ByteBuffer allocate(int numBytes) {
		// Each call makes a new direct buffer at position 0 with limit numBytes. A negative
		// numBytes throws IllegalArgumentException.
		ByteBuffer buffer = ByteBuffer.allocateDirect(numBytes);
		
		return buffer;
	}

	/**
	 * Released buffers are simply dropped, so their memory is reclaimed by garbage collection.
	 */
	@Override
	public void release(ByteBuffer buffer) {
		// Does nothing by default.
	}

	@Override
	public void dispose() {
	}
}
