/*
 * Builds the GL layer on top of EglRenderer and hands it the fixed sharedStateTable. onPrepare
 * creates the GLBase once through the subclass's createGl, gives it to the GlBatchRenderer
 * returned by getState(), and creates the ShaderCache. createSurfaceBuffer takes a texture id from
 * primaryCache, binds it, sets four parameters and uploads the pixels through uploadBitmap. read
 * and write handle type 0 with gl texture-name calls and pass every other type to the superclass.
 * All format, filter, wrap and data-type conversions go through GlConstants.
 */
package com.nornetor.gl.cache;

import com.nornetor.gl.render.GlConstants;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.gfx.vertex.Appearance;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.b.buffer.BufferUtils;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.gl.egl.EglRenderer;

import java.nio.ByteBuffer;

abstract public class AbstractGlRenderer extends EglRenderer {
	/**
	 * Passed unchanged to the EglRenderer constructor; it holds eight int rows of differing
	 * lengths, and what they mean is up to the superclass.
	 */
	private static final int[][] sharedStateTable = new int[][]{
		{4, 0, 1, 128, 129}, 
		{4, 0, 1}, 
		{4, 0, 1}, 
		{4, 128}, 
		{129, 128}, 
		{4, 0, 1}, 
		{0}, 
		{4, 0, 1}, 
	};
	
	/**
	 * Stays null until the first onPrepare, so createSurfaceBuffer, read, write and uploadBitmap
	 * must only run after that call.
	 */
	protected GLBase gl;
	/**
	 * Created together with gl in onPrepare, so getStateTracker2 returns null before that.
	 */
	private ShaderCache stateTracker;

	protected AbstractGlRenderer(ResourceBank bank, BitmapFontLoader fontLoader, 
			GeometryFactory factory2, int[] customSources, int[] customSliders) {
		super(bank, fontLoader, factory2, sharedStateTable, customSources, customSliders);
	}
	@Override
	public final int createTexture(int group) {
		return GlConstants.toGlFormat(group);
	}
	@Override
	protected int createSurfaceBuffer(Bitmap2 source, int uExtend, int vExtend, int magFilter, int colorSource, int dirty, boolean hasOutputExponent) {
		// The id is bound before the parameter and upload calls so they act on it, and the same id
		// is returned to the caller.
		int id = primaryCache.read();
		gl.bindTexture(3553, id);
		int main = GlConstants.toGlFilter(magFilter, colorSource);
		int minFilter = GlConstants.toGlMagFilter(dirty);
		gl.texParameterf(3553, 10241, main);
		gl.texParameterf(3553, 10240, minFilter);
		gl.texParameterf(3553, 10242, GlConstants.toGlWrapMode(uExtend));
		gl.texParameterf(3553, 10243, GlConstants.toGlWrapMode(vExtend));
		uploadBitmap(source, hasOutputExponent);
		// The extra call on target 3553 runs only when Appearance.isNonZero(magFilter) holds, and
		// only after the pixels are uploaded.
		if (Appearance.isNonZero(magFilter)) gl.frontFace(3553);
		return id;
	}
	abstract protected GLBase createGl();
	@Override
	public final int resolveValue(int glEnum) {
		return GlConstants.toGlDataType(glEnum);
	}
	@Override
	public void read(int type, int[] target, int index, int length) {
		switch (type) {
		case 0 :
			gl.genTextures(length, target, index);
			break;
		default :
			super.read(type, target, index, length);
		}
	}
	@Override
	public void write(int type, int[] data, int offset, int size) {
		switch (type) {
		case 0 :
			gl.deleteTextures(size, data, offset);
			break;
		default :
			super.write(type, data, offset, size);
		}
	}
	@Override
	protected void onPrepare() {
		// The null check runs setup only once; later calls go straight to super.onPrepare and keep
		// the same gl and stateTracker.
		if (gl == null) {
			gl = createGl();
			((GlBatchRenderer) getState()).setGl(gl);
			stateTracker = new ShaderCache(this);
		}
		super.onPrepare();
	}
	protected void uploadBitmap(Bitmap2 data, boolean hasOutputExponent) {
		int flags = data.getFlagsValue();
		byte[] original;
		// A flags value of 1 uploads the bytes from encode(2, hasOutputExponent); any other value
		// uploads getData() as it is.
		if (flags == 1) original = data.encode(2, hasOutputExponent);
		else original = data.getData();
		// The bytes are copied into a BufferUtils buffer and rewound so the upload reads from
		// position 0; the buffer is freed after texImage2D returns.
		ByteBuffer packed = BufferUtils.allocate(original.length);
		packed.put(original);
		packed.rewind();
		int glFlags = GlConstants.toGlInternalFormat(flags);
		// The same GlConstants value is passed as both format arguments, with level 0 and border
		// 0.
		gl.texImage2D(3553, 0, glFlags, data.getWidth(), data.getHeight(), 0, glFlags, 5121, packed);		
		BufferUtils.free(packed);
	}

	public final ShaderCache getStateTracker2() {
		return stateTracker;
	}
}
