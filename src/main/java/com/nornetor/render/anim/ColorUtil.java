/*
 * Static helpers for colors packed as 0xAARRGGBB ints and for pixel buffers whose layout a format
 * number picks: format 0 is RGB, 1 is ARGB and 2 is RGBA, as the converters below write them.
 * Channel helpers index the int through SHIFTS, so index 0 is alpha and 1 to 3 are red, green and
 * blue.
 */
package com.nornetor.render.anim;

import com.nornetor.math.MathUtils;

public abstract class ColorUtil {
	// bytes per pixel, indexed by pixel format
	private static final  byte[] BYTES_PER_PIXEL = {
		3,
		4,
		4,
		1,
		1,
		2
	};
	
	private static final int[] SHIFTS_MASKS = new int[] {
		0xff000000, // 24,
		0x00ff0000, // 16,
		0x0000ff00, //  8,
		0x000000ff,
	};	

	private static final int[] SHIFTS= new int[] {
		24,
		16,
		 8,
		 0,
	};	
	
	private static final float[] ZERO_FLOATS = newFloatBuffer(1);

	static public int scaleRgb(int color, float sign) {
		// Scales red, green and blue but not alpha; sign 0.5 turns 0xFF804020 into 0xFF402010, and
		// each product is clamped, so a factor of 2 makes 200 into 255.
		return scaleChannel(scaleChannel(scaleChannel(color, 1, sign), 2, sign), 3, sign);		
	}

	static public int getChannel(final int color, final int index) {
		// The mask after the shift drops sign-extended bits, so index 0 yields alpha as 0 to 255
		// even for a negative int.
		return (color >> SHIFTS[index]) & 0xff;
	}

	static public int scaleChannel(final int color, final int channel, final float scale) {
		return setChannel(
				color,
				channel,
				MathUtils.clampInt((int) (getChannel(color, channel) * scale), 0, 255));
	}
	
	static public int setChannel(final int color, final int index, final int value) {
		// value is not masked, so it must already be 0 to 255; higher bits would land in the next
		// channel up.
		return (color & ~SHIFTS_MASKS[index]) | (value << SHIFTS[index]);
	}

	/**
	 * Creates a new RGB(A) color

	 * @param red an integer in the range [0..255]
	 * @param green an integer in the range [0..255]
	 * @param blue an integer in the range [0..255]
	 * @param alpha an integer in the range [0..255]
	 * @return a color value in the format 0xAARRGGBB
	 */
	public static final int pack(int red, int green, int blue, int alpha) {
		// Each component is masked to its byte, so out-of-range input loses high bits; pack(255,
		// 128, 0, 255) gives 0xFFFF8000.
		return 
		red << 16 & 0x00ff0000 |
		green << 8 & 0x0000ff00 |
		blue & 0x000000ff |
		alpha << 24 & 0xff000000;
	}

	static final public int fromFloats(final int format, final float[] floats, final int offset) {
		final int alpha, red, green, blue;
		// Floats are expected in 0..1 and truncated, so 0.5 becomes 127; format 1 reads alpha
		// first, format 2 last, and any other format reads three floats and gets alpha 0.
		if (format == 1) {
			alpha = (int) (floats[offset+0] * 255);
			red = (int) (floats[offset+1] * 255);
			green = (int) (floats[offset+2] * 255);
			blue = (int) (floats[offset+3] * 255);
		} else {
			red = (int) (floats[offset+0] * 255);
			green = (int) (floats[offset+1] * 255);
			blue = (int) (floats[offset+2] * 255);
			if (format == 2) {
				alpha = (int) (floats[offset + 3] * 255);
			} else {
				alpha = 0;
			}
		}
		return ColorUtil.pack(red, green, blue, alpha);
	}

	static public final void componentsToFloats(final float alpha, final float red,
			final float green, final float blue, final int format, final float[] floats, int cc) {
		if (format == 1) {
			floats[cc++] = alpha;
		}
		floats[cc++] = red;
		floats[cc++] = green;
		floats[cc++] = blue;
		if (format == 2) {
			floats[cc++] = alpha;
		}
	}

	public static final void colorToBytes(final int color, final int format, final byte[] queue, int cc) {
		if (format == 1) {
			queue[cc++] = (byte) (color >> 24 & 0xff);
		}

		queue[cc++] = (byte) (color >> 16 & 0xff);
		queue[cc++] = (byte) (color >> 8 & 0xff);
		queue[cc++] = (byte) (color & 0xff);

		if (format == 2) {
			queue[cc++] = (byte) (color >> 24 & 0xff);
		}

	}

	static public final void colorToFloats(final int color, final int format, final float[] floats, int cc) {
		if (format == 1) {
			floats[cc++] = (color >> 24 & 0xff) / 255.0F;
		}
		floats[cc++] = (color >> 16 & 0xff) / 255.0F;
		floats[cc++] = (color >> 8 & 0xff) / 255.0F;
		floats[cc++] = (color & 0xff) / 255.0F;
		if (format == 2) {
			floats[cc++] = (color >> 24 & 0xff) / 255.0F;
		}
	}

	static public void convertRows(final byte[] from, int fc, final int fromFormat,
			final byte[] to, int tc, final int toFormat, final int len) {
	
		final int fromBpp = bytesPerPixel(fromFormat);
		final int toBpp = bytesPerPixel(toFormat);
	
		// fc and tc arrive as pixel indices and become byte offsets: pixel 2 starts at byte 6 in
		// format 0 and byte 8 in format 2.
		tc = tc * toBpp;
		fc = fc * fromBpp;
		
		int alpha = 255;
	
		// convert the pixel
		for (int a = 0; a < len; a++) {
			if (fromFormat == 1) {
				alpha = from[fc++];
			}
	
			final byte z = from[fc++];
			final byte x = from[fc++];
			final byte y = from[fc++];
	
			if (fromFormat == 2) {
				alpha = from[fc++];
			} else if (fromFormat == 0) {
				alpha = 255;
			}
				
			if (toFormat == 1) {
				to[tc++] = (byte) alpha;
			}
				
			to[tc++] = z;
			to[tc++] = x;
			to[tc++] = y;
			
			if (toFormat == 2) {
				to[tc++] = (byte) alpha;
			}
	
		}
	}

	static public void premultiplyBytes(final byte[] source, final int nodeSegment, 
			final byte[] dest, final int dp, final int pixels) {
		final int max = nodeSegment + pixels * 4;
		
		for (int u = nodeSegment, t = dp; u < max;) {
			final int bx = source[u++] & 0xff;
			final int tx = source[u++] & 0xff;
			final int dir = source[u++] & 0xff;
			final int cx = source[u++] & 0xff;
			// Integer division truncates: red 200 with alpha 128 becomes 100, blue 50 becomes 25,
			// and alpha is copied unchanged.
			final int dx = ((bx * cx) / 255);
			final int ux = ((tx * cx) / 255);
			final int block = ((dir * cx) / 255);
	
			dest[t++] = (byte) dx;
			dest[t++] = (byte) ux;
			dest[t++] = (byte) block;
			dest[t++] = (byte) cx;
		}
	}

	static public byte[] toBytes(final int[] nested) {
		final int squares = nested.length;
		final byte[] out = new byte[squares * 4];
		int source = 0;
		for (int i = 0; i < squares; i++) {
			final int nextFV = nested[i];
			// Each int becomes four bytes in RGBA order, so 0x80FF0000 gives FF 00 00 80.
			out[source++] = (byte) (nextFV >> 16 & 0xff);
			out[source++] = (byte) (nextFV >> 8 & 0xff);
			out[source++] = (byte) (nextFV & 0xff);
			out[source++] = (byte) (nextFV >> 24 & 0xff);
		}
		return out;
	}

	public static byte[] toBytesWithFormat(final int[] nested, final int format) {
		final int max = nested.length;
		final byte[] out = new byte[max * bytesPerPixel(format)];
		int length = 0;
		for (int i = 0; i < max; i++) {
			final int nextFV = nested[i];
			
			if (format == 1) {
				out[length++] = (byte) (nextFV >> 24 & 0xff);
			}
			out[length++] = (byte) (nextFV >> 16 & 0xff);
			out[length++] = (byte) (nextFV >> 8 & 0xff);
			out[length++] = (byte) (nextFV & 0xff);
			if (format == 2) {
				out[length++] = (byte) (nextFV >> 24 & 0xff);
			}
			
		}
		return out;
	}

	static final public float[] newFloatBuffer(int cm) {
		return new float[bytesPerPixel(cm)];
	}

	static public int bytesPerPixel(int format) {
		return BYTES_PER_PIXEL[format];
	}

	static public int opaqueSide(int color, int data) {
		// The unsigned shift gives alpha as 0 to 255. Returns 1 when only color is fully opaque, 0
		// when only data is, else 2; color 0xFF000000 with data 0x80000000 gives 1.
		final int ca = color >>> 24;
		final int da = data >>> 24;
		if (ca != da) {
			if (ca == 255) {
				return 1;
			} else if (da == 255) {
				return 0;
			}
		}
		return 2;
	}

	static public int lerpColor(final int a, final int b, final float d) {
		// Starts from 0 and sets all four channels, alpha included. The cast truncates toward
		// zero, so halfway from 0 to 255 gives 127 but from 255 to 0 gives 128.
		int out = 0;
		for (int i = 0; i < 4; i++) {
			final int cInt = getChannel(a, i);
			final int cc = cInt + (int) ((getChannel(b, i) - cInt) * d);
			out = setChannel(out, i, cc);
		}
		return out;
	}

	/**
	 * Mixes a over b with a 0..255 weight for a: 255 gives a, 0 gives b.
	 */
	static public int blend(final int a, final int b, final int weight) {
		return lerpColor(b, a, weight / 255f);
	}

	public static int scaleChannelByte(final int color, final int index, final int sign) {
		// sign acts as a 0 to 255 factor: channel 200 with sign 128 becomes 100.
		return setChannel(color, index, getChannel(color, index) * sign / 255);
	}

	public static void premultiplyArray(int[] source) {
		for (int i = 0; i < source.length; i++) {
			final int currentCharm = source[i];
			final int alpha = currentCharm >> 24 & 0xff;
			source[i] = ColorUtil.pack( 
					(currentCharm >> 16 & 0xff) * alpha / 255,
					(currentCharm >> 8 & 0xff) * alpha / 255, 
					(currentCharm & 0xff) * alpha / 255, 
					alpha);
		}
	}

	public static int channelIndex(int key, int from) {
		// For keys 0, 1 and 2 the result is where colorToBytes puts red, green, blue or alpha
		// (from 0 to 3) in that format, so key 1 with from 3 gives 0. An unmatched from falls into
		// later inner switches that also match nothing, so it gives -1, as does any other key.
		switch (key) {
		case 0 : 
			switch (from) {
			case 0 : return 0;
			case 1 : return 1;
			case 2 : return 2;
			case 3 : return -1;
			}
		case 1 : 
			switch (from) {
			case 0 : return 1;
			case 1 : return 2;
			case 2 : return 3;
			case 3 : return 0;
			}
		case 2 : 
			switch (from) {
			case 0 : return 0;
			case 1 : return 1;
			case 2 : return 2;
			case 3 : return 3;
			}
		}
		return -1;
	}
}
