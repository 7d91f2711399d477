package com.nornetor.gl.cache;

import com.nornetor.array.IntArray;
import com.nornetor.gfx.vertex.RenderDefaults;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.sprite.appearance.ColorState;
import com.nornetor.sprite.appearance.StateFactory;

public class ShaderState extends Appearance {
	ShaderProgram program;

	protected ShaderState(final ShaderState copyFrom) {
		super(copyFrom);
	}

	protected ShaderState(final StateFactory factory) {
		super(factory);
	}

	@Override
	public Object copy() {
		return new ShaderState(this);
	}

	/**
	 * Bit 6 + i is set only for unit i that has an attribute and whose bit the guest requested.
	 * Example: unit 1 requested (0x80) yields 0x80. Each accepted unit writes two ints to names.
	 * The loop never runs when names is null, because childCount is then 0.
	 */
	private int applyVertexFlags(final int guestVertexFlags,
			final IntArray names) {
		// --- Set/Accept shader attributes
		int vertexFlags = 0;

		if (childCount > 0) {
			for (int i = 0; i < children.length; i++) {
				final BlendAttribute tx = (BlendAttribute) children[i];
				if (tx == null)
					continue;
				// Texture unit i is flagged by bit 6 + i
				if ((guestVertexFlags & (64 << i)) == 0)
					continue;
				vertexFlags |= 1 << (6 + i);
				tx.writeAttributes(names);
			}
		}

		vertexFlags |= 0x200;

		// Bit 0x100 is passed through
		if ((guestVertexFlags & 0x100) != 0) {
			vertexFlags |= 0x100;
		}
		return vertexFlags;
	}

	private ShaderProgram createProgram(final int vertexFlags,
			final int fragmentFlags) {
		final IntArray names;
		if (childCount == 0)
			names = null;
		else
			names = new IntArray(BlendAttribute.doubleIndex(childCount), 0);
		final int flags = applyVertexFlags(vertexFlags, names);

		// Guest bits outside packedFormat are kept, and packedFormat bits come from the accepted
		// flags.
		final int invFlags = ~RenderDefaults.packedFormat & vertexFlags;
		int format = invFlags | (flags & RenderDefaults.packedFormat);

		final boolean trueLamp;
		if (glow == null)
			trueLamp = false;
		else
			trueLamp = glow == null || (format & 2) != 0;
		int fragmentFormat = 0;
		if (trueLamp)
			fragmentFormat = fragmentFlags;
		else
			// Cancel shader-lighting
			format &= ~2;
		final ColorState colorRef = colorState == null ? Appearance.sharedColor
				: colorState;
		return ((AbstractGlRenderer) getOwnerContext()).getStateTracker2()
				.obtainProgram(
						format, // Guest attributes
						flags, // Accepted vertex attributes
						fragmentFormat, names == null ? null : names.getData(),
						colorRef.isClipped() ? colorRef.getSteps()
								: 7);
	}

	/**
	 * The program is built once and cached, so later flags are ignored. A failed link leaves the
	 * handle at 0 and is not retried, since program is then non-null.
	 */
	ShaderProgram getOrCreateProgram(final GlBatchRenderer renderer,
			final int vertexFlags, final int fragmentFlags) {

		if (program == null) {
			program = createProgram(vertexFlags, fragmentFlags);
			if (program.getValue() == 0)
				program.link(renderer);
		}
		return program;
	}

	@Override
	public void render(final Renderer3D renderer, final int modelFlags) {
		final GlBatchRenderer glr = (GlBatchRenderer) renderer;
		glr.pendingBind = this;
		glr.setProgram((colorState == null) ? Appearance.sharedColor
				: colorState);
		glr.setIndexBuffer(gradient);
		// modelFlags is scaled by 1/255, e.g. 0x80 gives about 0.502.
		glr.setTexture(glow, (float) modelFlags / (float) 0xff);
		glr.setSampler((stroke == null) ? Appearance.sharedStroke : stroke);
		glr.setTextureUnits(children);
	}
}
