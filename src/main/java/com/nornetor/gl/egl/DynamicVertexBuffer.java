/*
 * Keeps one interleaved byte buffer (the shadow) that holds every child vertex array, so edits to
 * any attribute reach the GPU as a single ranged upload. shareBuffer sizes the shadow from the
 * first array's count and the summed strides, and fillBuffers points each child at its slice of
 * it. Each write to a child reports a byte range through swap, which widens the pending dirty
 * range. apply uploads the whole shadow the first time a buffer handle is needed, then only the
 * dirty range on later calls.
 */
package com.nornetor.gl.egl;

import com.nornetor.array.Swapper;
import com.nornetor.b.buffer.BufferUtils;
import com.nornetor.buffer.IntCell;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.gfx.vertex.VtxArray;
import com.nornetor.b.refcount.RefUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Shadowed vertex buffer, useful for updating frequently changed meshes.
 * Copied buffers have independent shadow buffers.
 *
 */
public class DynamicVertexBuffer extends VertexBufferSet implements Swapper, IntCell {
	private Buffer view;
	//renderer that owns the buffer handle
	private EglRenderer state;
	//bytes per interleaved vertex
	private int count;
	//shadow buffer
	private ByteBuffer storage;
	/**
	 * Dirty byte range, inclusive at both ends; it is empty when dirtyStart equals the shadow
	 * capacity and dirtyEnd is -1.
	 */
	private int dirtyStart;
	private int dirtyEnd;
	/**
	 * GPU buffer handle exposed through IntCell; -1 means none is assigned yet.
	 */
	private int handle;
	protected DynamicVertexBuffer(DynamicVertexBuffer source) {
		super(source);
		state = source.state;
		count = source.count;
		storage = BufferUtils.copy(source.storage);
		dirtyStart = source.dirtyStart;
		dirtyEnd = source.dirtyEnd;
		// A copy gets no handle, so its first apply uploads its own shadow instead of sharing the
		// source's GPU buffer.
		handle = -1;
	}
	public DynamicVertexBuffer(GeometryFactory factory, int typeId) {
		super(factory, typeId);
		state = (EglRenderer)factory.getRenderer3();
		handle = -1;
	}
	/**
	 * Configure a child buffer to write directly into shadow.
	 */
	private VertexBuffer fillSlice(VertexBuffer v, ByteBuffer shadow, int start, int stride) {
		VertexBuffer restore;
		// An array with more than one reference is copied first, so other holders keep their own
		// storage.
		if(v.getRefCount() > 1) {
			restore = (VertexBuffer)v.copy();
		}
		else restore = v;
		// The current contents must be read before attach, because assign frees an owned buffer
		// and they would be lost.
		Object rewrite = restore.createBuffer();
		restore.attach(shadow, start, stride, this);
		restore.setData(rewrite, restore.getFormat(), 0, restore.getCount());
		return restore;
	}
	/**
	 * Configure each child buffer.
	 */
	private void fillBuffers(ByteBuffer shadow, int stride) {
		int start = 0;
		for(int slot = 0;slot < arrays.length;++slot) {
			VertexBuffer original = (VertexBuffer)arrays[slot];
			VtxArray shadowed = fillSlice(original, shadow, start, stride);
			if(shadowed != original) {
				arrays[slot] = (VtxArray)RefUtil.swapListened(this, shadowed, original);
			}
			// Each child's byte offset is the sum of the strides before it; for example, strides
			// 12, 12 and 4 give offsets 0, 12 and 24.
			start += shadowed.getStride(true);
		}
		shadow.rewind();
	}
	@Override
	public void swap(int offset, int size) {
		if(offset < dirtyStart) {
			dirtyStart = offset;
		}
		// The end is inclusive: swap(16, 8) on an empty range gives dirtyStart 16 and dirtyEnd 23.
		int end = offset + size - 1;
		if(end > dirtyEnd) dirtyEnd = end;
	}
	@Override
	public void setDirectData(int offset, float[] source, int start, int count) {
		//ensure a float view of storage
		FloatBuffer view2;
		if(view instanceof FloatBuffer) {
			view2 = (FloatBuffer)view;
		}
		else {
			view2 = (FloatBuffer)BufferUtils.asTypedBuffer(storage, 4);
			view = view2;
		}
		view2.position(start);
		view2.put(source, 0, this.count*count/4);
		// Converts the vertex index to bytes; for example, 28 bytes per vertex with start 2 and
		// offset 0 gives 56.
		offset = this.count*start + offset;
		swap(offset, this.count*count);
	}
	@Override
	protected void apply(Renderer3D user) {
		RenderNode renderState = (RenderNode)user;
		if(handle == -1) {
			// clear builds the shadow through shareBuffer when none exists yet.
			if(storage == null) clear();
			state.bindCache(this, true);
			renderState.setRange(0, handle);
			renderState.uploadBuffer(0, storage, storage.capacity(), state.resolveValue(128));
			// The full upload already covers any pending range.
			dirtyEnd = -1;
		}
		else renderState.setRange(0, handle);
		if(dirtyEnd != -1) {
			renderState.uploadBufferStrided(0, storage, dirtyStart, dirtyEnd - dirtyStart + 1, state.resolveValue(128));
			// Return to the empty range so writes before the next apply start a fresh span.
			dirtyStart = storage.capacity();
			dirtyEnd = -1;
		}
		//now upload everything needed by child arrays.
		renderState.uploadBlocksAt((VertexBuffer[])arrays, auxBuffer, buffers, count);
	}
	@Override
	public final int getValue() {
		return handle;
	}
	@Override
	public void setValue(int value) {
		handle = value;
	}
	@Override
	public void reset() {
		super.reset();
	}
	/**
	 * Copy each constituent buffer into a single interleaved shadow buffer.
	 */
	@Override
	public void shareBuffer() {
		int stride = totalSize(true);
		//calculate shadow size in bytes
		int size = getFirstCount() * stride;
		ByteBuffer shadow = BufferUtils.allocate(size);
		storage = shadow;
		view = storage;
		count = stride;
		dirtyStart = shadow.capacity();
		dirtyEnd = -1;
		fillBuffers(shadow, stride);
	}
	@Override
	public boolean isDirect() {
		return storage != null;
	}
	@Override
	public void clear() {
		super.clear();
		if(!isDirect()) {
			shareBuffer();
		}
	}
	@Override
	public Object copy() {
		return new DynamicVertexBuffer(this);
	}
	@Override
	public void dispose() {
		super.dispose();
		// Only a buffer that was actually given a handle is released from the renderer's cache.
		if(handle != -1) {
			state.bindCache(this, false);
		}
		if(storage != null) {
			BufferUtils.free(storage);
			storage = null;
			view = null;
		}
	}
}
