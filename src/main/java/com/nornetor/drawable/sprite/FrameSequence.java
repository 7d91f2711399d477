/*
 * Decodes animation sequences packed in a short array. A record starting at offset holds a
 * duration in two words, a mode, a frame rate, a frame count and a loop value, followed by
 * per-frame entries from position 6. readSequences builds one instance per listed record, and all
 * of them share one GlyphTable that draws or measures the frames.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.support.ShortSerialArray;
import com.nornetor.geometry.Rect2D;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.curve.Curve;
import com.nornetor.tags.TagUtil;

public class FrameSequence extends Curve {
	private short[] data;
	private int offset;
	private GlyphTable decoder;
	/**
	 * 1 when each entry is a bare frame index, 2 when each index is followed by its own delay.
	 */
	private int stride;

	public FrameSequence(short[] data, int baseOffset, GlyphTable renderer) {
		int total = 0;

		this.data = data;
		offset = baseOffset;
		setMode(data[offset + 2]);

		int frameCount = getFrameCount();
		int loopMode = getLoopMode();
		initKeys(frameCount);
		decoder = renderer;

		// -2 marks per-frame delays stored next to each frame index
		if (loopMode != -2) {
			stride = 1;
		} else {
			stride = 2;
		}

		// Stride is assigned above because getFrameDelay reads it here. A loop value of 5 over
		// three frames gives key times 0, 5 and 10; a value of -2 with delays 4, 6 and 2 gives 0,
		// 4 and 10.
		for (int i = 0; i < frameCount; i++) {
			keyTimes[i] = total;
			if (loopMode != -2) {
				total += loopMode;
			} else {
				total += getFrameDelay(i);
			}
		}

		setMaxValue(getFrameRate());
		setKind(getDuration());
	}

	public static ShortSerialArray buildTable(short[] refs, short[] frames, short[] glyphRects, short[] seq) {
		ShortSerialArray result = new ShortSerialArray();
		result.addShorts(refs);
		result.addShorts(frames);
		result.addShorts(glyphRects);
		result.addShorts(seq);

		return result;
	}

	/**
	 * Writes base into element 1 of both the slot 0 array and the slot 1 array.
	 */
	public static void setTableOffset(ShortSerialArray array, int base) {
		short[] image0 = array.getShorts(0);
		short[] image1 = array.getShorts(1);

		image0[1] = image1[1] = (short) base;
	}

	/**
	 * seq[0] is the record count and seq[1..n] are record offsets within seq; the GlyphTable
	 * receives slots 2 and 1, in that argument order.
	 */
	public static FrameSequence[] readSequences(ShortSerialArray table) {
		short[] refs = table.getShorts(1);
		short[] frames = table.getShorts(2);
		short[] seq = table.getShorts(3);

		GlyphTable renderer = new GlyphTable(frames, refs);
		FrameSequence[] sequences = new FrameSequence[seq[0]];
		for (int i = 0; i < sequences.length; i++) {
			int offset = seq[i + 1];
			sequences[i] = new FrameSequence(seq, offset, renderer);
		}

		return sequences;
	}

	private int getDuration() {
		return TagUtil.packWords(data[offset + 0], data[offset + 1]);
	}

	private final int getFrameCount() {
		return data[offset + 4];
	}

	private final int getFrameDelay(int index) {
		return data[offset + 6 + 1 + (index * stride)];
	}

	private int getFrameRate() {
		return data[offset + 3];
	}

	private final int getFrameIndex(int index) {
		return data[offset + 6 + (index * stride) + 0];
	}

	private final int getLoopMode() {
		return data[offset + 5];
	}

	public final void fillFrameRects(int frameIndex, Rect2D res) {
		frameIndex = getFrameIndex(frameIndex);
		decoder.fillRects(frameIndex, res);
	}

	public void drawAt(Graphics renderer, ResourceBank loader, int idx, float x, float y) {
		idx = getFrameIndex(idx);
		decoder.drawGlyphs(renderer, loader, idx, x, y);
	}
}
