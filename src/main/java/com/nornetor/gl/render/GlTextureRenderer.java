/*
 * Adapts the EGL renderer base to GL ES 1.x through GL10. Texture names are generated and deleted
 * through read and write with category 0, textures are created and uploaded from Bitmap2 data, and
 * engine enums become GL constants through GlConstants. onPrepare fetches GL10 from the context
 * and hands it to the GlRenderState before the base preparation runs.
 */
package com.nornetor.gl.render;

import com.nornetor.gl.egl.EglRenderer;
import com.nornetor.b.buffer.BufferUtils;
import com.nornetor.settings.PropertyStore;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.gfx.vertex.Appearance;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.b.resource.ResourceBank;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class GlTextureRenderer extends EglRenderer {
	private static final int[][] ATTRIBUTES = {
		{ 4, 0, 1, 0x42, 128, 129 },
		{ 4, 0, 1, 0x42 },
		{ 4, 0, 1, 0x42 },
		{ 4, 128, 0x42 },
		{ 129, 128 },
		{ 4, 0, 1, 0x42 },
		{ 0 },
		{ 4, 0, 1, 0x42 }
	};

	protected GL10 gl;

	protected GlTextureRenderer(final ResourceBank bank, final BitmapFontLoader fontHandler, final GeometryFactory factory, final int[] textureFormats) {
		super(bank, fontHandler, factory, ATTRIBUTES, textureFormats, null);
	}

	/**
	 * Builds a StateFactory over the same resource bank that is passed to the base.
	 */
	public GlTextureRenderer(final ResourceBank bank, final BitmapFontLoader fontHandler, int[] textureFormats) {
		this(bank, fontHandler, new StateFactory(bank), textureFormats);
	}

	@Override
	public final int createTexture(final int flags) {
		return GlConstants.toGlFormat(flags);
	}

	@Override
	protected int createSurfaceBuffer(final Bitmap2 bitmap, final int wrapS, final int wrapT, int mipmapMode, final int filterMin, final int filterMag, final boolean alpha) {
		// Binds a texture name taken from primaryCache, sets its filtering and wrapping, then
		// uploads level 0 into it and returns that name.
		final int id = primaryCache.read();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		if (Appearance.isNonZero(mipmapMode)) {
			mipmapMode = 0;
		}
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GlConstants.toGlFilter(mipmapMode, filterMin));
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GlConstants.toGlMagFilter(filterMag));
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GlConstants.toGlWrapMode(wrapS));
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GlConstants.toGlWrapMode(wrapT));

		uploadImage(bitmap, alpha);
		return id;
	}

	@Override
	public void read(final int category, final int[] buffer, final int offset, final int length) {
		switch (category) {
			case 0:
				// Category 0 fills the given range with new GL texture names; other categories go
				// to the base class.
				gl.glGenTextures(length, buffer, offset);
				break;
			default:
				super.read(category, buffer, offset, length);
				break;
		}
	}

	protected void uploadImage(final Bitmap2 bitmap, final boolean alpha) {
		int flags = bitmap.getFlagsValue();
		byte[] data;

		// Data in flag format 1 is re-encoded to format 2 with the alpha choice; any other format
		// is uploaded as stored.
		if (flags == 1) {
			flags = 2;
			data = bitmap.encode(flags, alpha);
		}
		else {
			data = bitmap.getData();
		}

		// GL reads from a native buffer, so the bytes are copied into one and rewound to start at
		// 0. glTexImage2D copies the pixels during the call, so the buffer is freed right after.
		final ByteBuffer buffer = BufferUtils.allocate(data.length);

		buffer.put(data);
		buffer.rewind();

		// GL ES 1.x requires the internal and pixel formats to match, so the same GL format is
		// passed twice, with unsigned byte components.
		flags = GlConstants.toGlInternalFormat(flags);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, flags, bitmap.getWidth(), bitmap.getHeight(), 0, flags, GL10.GL_UNSIGNED_BYTE, buffer);
		BufferUtils.free(buffer);
	}

	@Override
	protected void configure(final PropertyStore props) {
		super.configure(props);
		// Registers tex2DModulateX2 as off after the base settings are in place.
		props.putBoolean("tex2DModulateX2", false);
	}

	@Override
	public final int resolveValue(final int component) {
		return GlConstants.toGlDataType(component);
	}

	@Override
	public void write(final int category, final int[] buffer, final int offset, final int length) {
		switch (category) {
			case 0:
				// Category 0 deletes the given GL texture names; other categories go to the base
				// class.
				gl.glDeleteTextures(length, buffer, offset);
				break;
			default:
				super.write(category, buffer, offset, length);
				break;
		}
	}

	@Override
	protected void onPrepare() {
		// Setting gl before super.onPrepare gives both this class and the render state the current
		// context's GL object during the base preparation.
		final GlRenderState processor = (GlRenderState) getState();

		gl = (GL10) getContext().getGL();
		processor.setGl(gl);
		super.onPrepare();
	}

	@Override
	protected void onFinish() {
		super.onFinish();
	}
}
