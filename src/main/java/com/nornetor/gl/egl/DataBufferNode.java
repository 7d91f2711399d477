/*
 * Indexed array whose data is a ByteBuffer from BufferUtils, read and written only through the
 * typed view. setFormat allocates the storage, setAttribData resolves cachedId through the
 * EglRenderer, and each write raises revision. Copies get their own buffer, and onDestroy frees
 * it.
 */
package com.nornetor.gl.egl;

import com.nornetor.b.buffer.BufferUtils;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.IndexedArray;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Indexed array backed by a ByteBuffer with a typed view matching type. cachedId stays
 * Integer.MIN_VALUE until attribute data is set.
 */
public class DataBufferNode extends IndexedArray
{
	public int cachedId = Integer.MIN_VALUE;
	public ByteBuffer byteBuffer;
	private Buffer typedView;

	protected DataBufferNode(DataBufferNode node) {
		super(node);
		cachedId = node.cachedId;
		// The copy gets its own buffer and view but keeps the source's cachedId.
		byteBuffer = BufferUtils.copy(node.byteBuffer);
		typedView = BufferUtils.asTypedBuffer(byteBuffer, type);
	}

	/**
	 * No buffer exists until setFormat runs; set and read calls before then fail on a null view.
	 */
	protected DataBufferNode(GeometryFactory factory, int component_buffer)
	{
		super(factory, component_buffer);
	}

	/**
	 * The old buffer is freed before it is replaced; a null buffer also clears the view.
	 */
	private void setBuffer(ByteBuffer buffer, int offset, int size) {
		if (byteBuffer != null) {
			BufferUtils.free(byteBuffer);
		}
		byteBuffer = buffer;
		if (byteBuffer == null) {
			typedView = null;
		} else {
			typedView = BufferUtils.asTypedBuffer(byteBuffer, type);
		}
	}

	@Override
	protected void setFormat(int type, int count, int size) {
		super.setFormat(type, count, size);
		// Allocates count times size elements of the given type.
		setBuffer(BufferUtils.allocateElements(type, count * size), 0, getTotalCount() * getElementSize());
	}

	@Override
	protected void setAttribData(int offset, int elementCountRelative, int items, int elementSize) {
		super.setAttribData(offset, elementCountRelative, items, elementSize);
		// The node's context must be an EglRenderer; it turns type into the id that ByteBufferNode
		// uploads with.
		cachedId = ((EglRenderer)getContext()).resolveValue(type);
	}

	/**
	 * Rewinds first, so data always goes in from position 0; the view must be a ByteBuffer, so
	 * this only fits byte-typed arrays; revision then rises so readers can tell the data changed.
	 */
	@Override
	public void setBytes(byte[] buffer, int offset, int length) {
		((ByteBuffer)typedView.rewind()).put(buffer, offset, length);
		revision++;
	}

	@Override
	public void setInts(int[] buffer, int offset, int length) {
		((IntBuffer)typedView.rewind()).put(buffer, offset, length);
		revision++;
	}

	@Override
	public void setShorts(short[] buffer, int offset, int length) {
		((ShortBuffer)typedView.rewind()).put(buffer, offset, length);
		revision++;
	}

	/**
	 * Reads likewise start at position 0 and leave revision unchanged; each method needs the view
	 * type that matches it.
	 */
	@Override
	public void readBytes(byte[] buffer, int offset, int length) {
		((ByteBuffer)typedView.rewind()).get(buffer, offset, length);
	}

	@Override
	public void readInts(int[] buffer, int offset, int length) {
		((IntBuffer)typedView.rewind()).get(buffer, offset, length);
	}

	@Override
	public void readShorts(short[] buffer, int offset, int length) {
		((ShortBuffer)typedView.rewind()).get(buffer, offset, length);
	}

	@Override
	public Object copy() {
		return new DataBufferNode(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The buffer is nulled after freeing, so a second destroy frees nothing.
		if(byteBuffer != null) {
			BufferUtils.free(byteBuffer);
			byteBuffer = null;
			typedView = null;
		}
	}
}
