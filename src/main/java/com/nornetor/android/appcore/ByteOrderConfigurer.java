package com.nornetor.android.appcore;

import com.nornetor.b.buffer.AbstractBufferAllocator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Buffer allocator that sets buffers to the platform's native byte order.
 * 
 */
class ByteOrderConfigurer extends AbstractBufferAllocator
{

	/**
	 * Instantiates the new allocator
	 * 
	 * @param owner
	 *            the parent activity
	 */
	ByteOrderConfigurer(BaseAppActivity owner)
	{
		this.activity = owner;
	}

	@Override
	public void free(ByteBuffer buffer)
	{
		// Freeing only sets the buffer back to the platform's native byte order. Nothing else
		// about the buffer changes.
		buffer.order(ByteOrder.nativeOrder());
	}

	/** The parent activity. */
	final BaseAppActivity activity;

}
