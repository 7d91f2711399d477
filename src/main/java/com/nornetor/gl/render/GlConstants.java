/*
 * Static mapping from the engine's small integer codes to GL ES 1.0 enums: data types, texture
 * filters, primitive modes, depth functions, wrap modes, texture environment modes, blend factors,
 * internal formats and fog modes. Most mappings switch with a fallback; toGlFormat indexes an
 * array directly.
 */
package com.nornetor.gl.render;

import javax.microedition.khronos.opengles.GL10;

public class GlConstants {
	// Inline conversion to GL-constants
	public static int toGlDataType(final int type) {
		switch (type) {
		case 0:
			return GL10.GL_BYTE;
		case 1:
			return GL10.GL_SHORT;
		case 4:
			return GL10.GL_FLOAT;
		case 0x42:
			return GL10.GL_FIXED;
		case 0x80:
			return GL10.GL_UNSIGNED_BYTE;
		case 0x81:
			return GL10.GL_UNSIGNED_SHORT;
		}
		// An unlisted type gives Integer.MIN_VALUE instead of a GL enum.
		return Integer.MIN_VALUE;
	}

	/**
	 * anisotropicMode picks how mip levels are used (0 none, 1 nearest level, 2 blend of levels)
	 * and mipmapMode 1 picks nearest texels. For example, (2, 0) gives GL_LINEAR_MIPMAP_LINEAR,
	 * (0, 1) gives GL_NEAREST, and an unknown anisotropicMode gives GL_NEAREST.
	 */
	public static int toGlFilter(final int anisotropicMode,
			final int mipmapMode) {
		int mag = GL10.GL_NEAREST;
		switch (anisotropicMode) {
		case 0:
			if (mipmapMode != 1)
				mag = GL10.GL_LINEAR;
			break;
		case 1:
			mag = mipmapMode == 1 ? GL10.GL_NEAREST_MIPMAP_NEAREST
					: GL10.GL_LINEAR_MIPMAP_NEAREST;
			break;
		case 2:
			mag = mipmapMode == 1 ? GL10.GL_NEAREST_MIPMAP_LINEAR
					: GL10.GL_LINEAR_MIPMAP_LINEAR;
			break;
		default:
			break;
		}
		return mag;
	}

	public static final int primitiveModes[] = { GL10.GL_POINTS, GL10.GL_LINES,
			GL10.GL_LINE_STRIP, GL10.GL_TRIANGLES, GL10.GL_TRIANGLE_STRIP };

	/**
	 * value must be 0 to 4, or the array index throws; 3 gives GL_TRIANGLES.
	 */
	public static int toGlFormat(int value) {
		return primitiveModes[value];
	}

	public static int toGlDepthFunc(int value) {
		switch (value) {
		case 0:
			return GL10.GL_NEVER;
		case 1:
			return GL10.GL_LESS;
		case 2:
			return GL10.GL_EQUAL;
		case 3:
			return GL10.GL_LEQUAL;
		case 4:
			return GL10.GL_GREATER;
		case 5:
			return GL10.GL_NOTEQUAL;
		case 6:
			return GL10.GL_GEQUAL;
		case 7:
			return GL10.GL_ALWAYS;
		default:
			return toGlTexEnvMode(7);
		}
	}

	public static int toGlWrapMode(int wrap) {
		// 0 clamps to the edge; every other value repeats.
		return wrap == 0 ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT;
	}

	/**
	 * Only 2 gives linear magnification.
	 */
	public static int toGlMagFilter(int anisotropicMode) {
		switch (anisotropicMode) {
		case 2:
			return GL10.GL_LINEAR;
		default:
			return GL10.GL_NEAREST;
		}
	}

	/**
	 * 0 add, 1 blend, 2 decal, 4 replace; 3, 5 and any other value give modulate.
	 */
	public static int toGlTexEnvMode(int mode) {
		switch (mode) {
		default:
		case 3:
		case 5:
			return GL10.GL_MODULATE;
		case 0:
			return GL10.GL_ADD;
		case 1:
			return GL10.GL_BLEND;
		case 2:
			return GL10.GL_DECAL;
		case 4:
			return GL10.GL_REPLACE;
		}
	}

	/**
	 * Indexed by blend factor code 0 to 10.
	 */
	public static final int[] blendFactors = { GL10.GL_ZERO, GL10.GL_ONE,
			GL10.GL_SRC_COLOR, GL10.GL_ONE_MINUS_SRC_COLOR,
			GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA,
			GL10.GL_DST_COLOR, GL10.GL_ONE_MINUS_DST_COLOR,
			GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_DST_ALPHA,
			GL10.GL_SRC_ALPHA_SATURATE };

	public static int toGlInternalFormat(final int pixels) {
		switch (pixels) {
		case 0:
			return GL10.GL_RGB;
		case 3:
			return GL10.GL_ALPHA;
		case 4:
			return GL10.GL_LUMINANCE;
		case 5:
			return GL10.GL_LUMINANCE_ALPHA;
		}
		// Codes 1 and 2, and any unlisted code, give RGBA.
		return GL10.GL_RGBA;
	}

	/**
	 * 1 gives exponential fog, 2 squared exponential, any other value linear.
	 */
	public static int toGlFogMode(final int fogMode) {
		switch (fogMode) {
		default:
			return GL10.GL_LINEAR;
		case 1:
			return GL10.GL_EXP;
		case 2:
			return GL10.GL_EXP2;
		}
	}
}
