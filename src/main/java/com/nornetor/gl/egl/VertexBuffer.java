/*
 * Stores one vertex attribute in a direct byte buffer, with each element found at a byte offset
 * plus index times a byte stride. The array either owns its buffer, allocated in setFormat, or,
 * after attach, points into another object's buffer with flag 64 set, and then never frees it.
 * Reads and writes go through a typed view matching the element type. Each write bumps revision
 * and, when a listener is attached, reports the touched byte range to it so the owner can mark
 * that range for upload.
 */
package com.nornetor.gl.egl;

import com.nornetor.array.Swapper;
import com.nornetor.b.buffer.BufferUtils;
import com.nornetor.b.support.BitMath;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.VtxArray;
import com.nornetor.render.anim.ColorUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Vertex attribute array stored in a direct byte buffer
 *
 */
public class VertexBuffer extends VtxArray {
	//renderer constant resolved for the element type
	public int layoutId = Integer.MIN_VALUE;
	public ByteBuffer data;
	//typed view of data
	private Buffer view;
	//bytes to first element of data
	public short offset;
	//bytes between successive elements of data
	public short stride;
	/**
	 * Receives the byte ranges of writes; set only by attach.
	 */
	private Swapper listener;

	/**
	 * The typed view is rebuilt over the new data; the listener is not carried over, so copies
	 * report no writes.
	 */
	protected VertexBuffer(VertexBuffer source) {
		super(source);
		layoutId = source.layoutId;
		data = BufferUtils.copy(source.data);
		view = BufferUtils.asTypedBuffer(data, type);
		offset = source.offset;
		stride = source.stride;
	}
	protected VertexBuffer(GeometryFactory factory, int id) {
		super(factory, 405, id);
	}
	/**
	 * Offset and stride are stored as shorts, so they must fit in that range.
	 */
	private void assign(ByteBuffer buffer, int offset, int stride, boolean passive) {
		//flag 64 marks data as not owned by this array
		if(data != null && !hasAnyFlag(64)) {
			BufferUtils.free(data);
		}
		this.data = buffer;
		if(data == null) {
			view = null;
		}
		else {
			view = BufferUtils.asTypedBuffer(data, type);
			this.offset = (short)offset;
			this.stride = (short)stride;
		}
		// The flag is set after the free check, so the previous buffer is judged by its old
		// ownership.
		setFlag(64, passive);
	}
	@Override
	protected void setFormat(int dtype, int comp, int icount) {
		super.setFormat(dtype, comp, icount);
		// An attached array keeps its shared slice; only an owned array gets a new buffer, with
		// stride set to components times element size, for example 3 floats giving 12 bytes.
		if(!hasAnyFlag(64)) {
			ByteBuffer buff = BufferUtils.allocateElements(dtype, icount*comp);
			assign(buff, 0, components*getElementSize(), false);
		}
	}
	@Override
	protected void setAttribData(int dataType, int fromComp, int cnt, int hint) {
		super.setAttribData(dataType, fromComp, cnt, hint);
		EglRenderer renderState = (EglRenderer)getContext();
		// When attribIndex is 3, the data is converted to the renderer's vertex color format.
		if(attribIndex == 3) {
			int nativeFormat = renderState.getBufferStore().getInt("vertexColorFormat");
			int nativeComp = ColorUtil.bytesPerPixel(nativeFormat);
			//convert color data to the renderer's vertex color format
			if(components != nativeComp && fromComp == 3) {
				// The current bytes are read, converted row by row, then written back after
				// setFormat has resized the storage to the native component count.
				byte[] src = (byte[])createBuffer();
				byte[] converted = new byte[nativeComp*cnt];
				ColorUtil.convertRows(src,0,0, converted,0,nativeFormat, cnt);
				setFormat(type, nativeComp, cnt);
				setBytes(converted, 0, cnt);
			}
		}
		// Resolved after any conversion, so it reflects the final element type.
		layoutId = renderState.resolveValue(type);
	}
	public final void attach(ByteBuffer source, int src_offset, int src_stride, Swapper user) {
		// Rewinding makes the typed view start at the buffer's beginning, so offsets count from
		// byte 0.
		source.rewind();
		assign(source, src_offset, src_stride, true);
		listener = user;
	}
	@Override
	public void setBytes(byte[] values, int offset, int count) {
		// Offsets here are in bytes because the view is a ByteBuffer.
		BufferUtils.putBytes((ByteBuffer)view, values, components, stride, offset*components + this.offset, count);
		if(listener != null) {
			// With this.offset 12, stride 28, offset 2 and count 3, this reports swap(68, 72).
			int nativeStart = this.offset + stride*offset;
			int nativeCount = stride*count;
			listener.swap(nativeStart, nativeCount - this.offset);
		}
		revision++;
	}
	@Override
	public void setFloats(float[] values, int offset, int count) {
		// Dividing stride and offset by 4 converts bytes to float units, so both must be multiples
		// of 4.
		BufferUtils.putFloats((FloatBuffer)view, values, components, stride/4, offset*components + this.offset/4, count);
		if(listener != null) {
			int nativeStart = this.offset + stride*offset;
			int nativeCount = stride*count;
			listener.swap(nativeStart, nativeCount - this.offset);
		}
		revision++;
	}
	@Override
	public void setInts(int[] values, int offset, int count) {
		BufferUtils.putInts((IntBuffer)view, values, components, stride/4, offset*components + this.offset/4, count);
		if(listener != null) {
			int nativeStart = this.offset + stride*offset;
			int nativeCount = stride*count;
			listener.swap(nativeStart, nativeCount - this.offset);
		}
		revision++;
	}
	@Override
	public void setShorts(short[] values, int offset, int count) {
		// Shorts are 2 bytes, so stride and offset are halved.
		BufferUtils.putShorts((ShortBuffer)view, values, components, stride/2, offset*components + this.offset/2, count);
		if(listener != null) {
			int nativeStart = this.offset + stride*offset;
			int nativeCount = stride*count;
			listener.swap(nativeStart, nativeCount - this.offset);
		}
		revision++;
	}
	@Override
	protected final int getPadding(int size) {
		// Padding is computed for 4-byte alignment, matching the division by 4 in the float and
		// int accessors.
		return BitMath.alignOffset(size, 4);
	}
	@Override
	public void readBytes(byte[] values, int offset, int count) {
		// Reads mirror the writes but never notify the listener and do not change revision.
		BufferUtils.getBytes((ByteBuffer)view, values, components, stride, offset*components + this.offset, count);
	}
	@Override
	public void readFloats(float[] values, int offset, int count) {
		BufferUtils.getFloats((FloatBuffer)view, values, components, stride/4, offset*components + this.offset/4, count);
	}
	@Override
	public void readInts(int[] values, int offset, int count) {
		BufferUtils.getInts((IntBuffer)view, values, components, stride/4, offset*components + this.offset/4, count);
	}
	@Override
	public void readShorts(short[] values, int offset, int count) {
		BufferUtils.getShorts((ShortBuffer)view, values, components, stride/2, offset*components + this.offset/2, count);
	}
	@Override
	public Object copy() {
		return new VertexBuffer(this);
	}
	@Override
	public void dispose() {
		super.dispose();
		if(data != null) {
			if(!hasAnyFlag(64)) {
				// A buffer shared through attach is left for its owner to free.
				BufferUtils.free(data);
			}
			data = null;
			view = null;
		}
	}
}
