/*
 * Fixed-function vertex state that draws from GL 1.1 buffer objects. setRange binds a buffer to
 * the array or element-array target and records its id. The upload methods fill the bound buffer.
 * uploadBlocksAt sets client-array pointers as byte offsets into the bound array buffer, and
 * uploadIndices draws with offsets into the bound element buffer. setGl must run first, since
 * every call goes through the cached GL11; slotArray marks enabled client arrays so enable and
 * disable are called only when a slot changes.
 */
package com.nornetor.gl.vbo;

import com.nornetor.gl.egl.VertexBuffer;
import com.nornetor.gl.render.GlRenderState;
import com.nornetor.gl.render.GlTextureRenderer;
import com.nornetor.b.r.transform.TransformUniformScale;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class VboVertexState extends GlRenderState {

	/**
	 * bufferTypeId 0 selects the vertex-data target and 1 the index target.
	 */
	private final static int[] bufferTargets = { GL11.GL_ARRAY_BUFFER,
			GL11.GL_ELEMENT_ARRAY_BUFFER };

	public VboVertexState(final GlTextureRenderer renderer) {
		super(renderer);
	}

	@Override
	public void uploadIndices(int mode, final int count, final int type,
			final short[] stripCounts) {
		// Pending state is flushed before any draw call.
		flushState2();
		if (stripCounts == null)
			gl11.glDrawElements(mode, count, type, 0);
		else {
			final GL11 gl = gl11;
			final int stripCount = stripCounts.length;
			int offset = 0;
			// Offsets are in bytes: 1 per index for unsigned bytes, 2 otherwise; strips {4,3} of
			// shorts draw at offsets 0 and 8, and count is not read on this path.
			final int indexScale = type == GL10.GL_UNSIGNED_BYTE ? 1 : 2;
			for (int i = 0; i < stripCount; i++) {
				final short indexCount = stripCounts[i];
				gl.glDrawElements(mode, indexCount, type, offset);
				offset += indexCount * indexScale;
			}
		}
	}

	/**
	 * Rewinds store and replaces the bound buffer's whole storage with blockSize bytes. The target
	 * must already be bound through setRange.
	 */
	@Override
	protected final void uploadBuffer(final int bufferTypeId,
			final ByteBuffer store, final int blockSize, final int blockCount) {
		gl11.glBufferData(bufferTargets[bufferTypeId], blockSize, store
				.rewind(), GL11.GL_STATIC_DRAW);
	}

	@Override
	protected final void uploadBufferStrided(final int bufferTypeId,
			final ByteBuffer store, final int offset, final int blockSize,
			final int blockCount) {
		// Positioning store at offset makes the data for a sub-range come from the same byte
		// offset it fills in the buffer.
		gl11.glBufferSubData(bufferTargets[bufferTypeId], offset, blockSize,
				store.position(offset));
	}

	private GL11 gl11;

	@Override
	protected void setGl(final GL10 gl) {
		super.setGl(gl);
		// The GL must support GL11, or this cast throws.
		gl11 = (GL11) gl;
	}

	@Override
	protected void uploadBlocksAt(final VertexBuffer[] buffers,
			final TransformUniformScale transform,
			final TransformUniformScale[] bones, final int texSteps) {
		final GL11 gl = gl11;
		final int bufferCount = buffers.length;
		int bi = 0;
		int texIndex = 0;
		// buffers must hold at least one entry; it is read in the order position (1), normal (2),
		// color (3), then one per texture unit, and bi moves on only when a buffer is taken.
		// Formats {1,5} set positions and unit 0 coordinates, and turn off the normal, color and
		// other unit arrays.
		if (buffers[bi].getFormat() == 1) {
			if (slotArray[0] == null)
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			final VertexBuffer vertices = buffers[bi++];
			// texSteps is the stride for every pointer.
			gl.glVertexPointer(vertices.getComponents(),
					vertices.layoutId, texSteps, vertices.offset);
			slotCount = vertices.getCount();
			slotArray[0] = this.uvStore;
		} else {
			if (slotArray[0] != null)
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			slotArray[0] = null;
		}
		if (bi < bufferCount && buffers[bi].getFormat() == 2) {
			if (slotArray[1] == null)
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			final VertexBuffer normals = buffers[bi++];
			gl.glNormalPointer(normals.layoutId, texSteps, normals.offset);
			slotArray[1] = this.uvStore;
		} else {
			if (slotArray[1] != null)
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			slotArray[1] = null;
		}
		if (bi < bufferCount && buffers[bi].getFormat() == 3) {
			if (slotArray[2] == null)
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			final VertexBuffer colors = buffers[bi++];
			gl.glColorPointer(colors.getComponents(), colors.layoutId,
					texSteps, colors.offset);
			slotArray[2] = this.uvStore;
		} else {
			if (slotArray[2] != null)
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			slotArray[2] = null;
		}
		for (texIndex = 0; texIndex < maxTextures; texIndex++) {
			if (bi < bufferCount) {
				// A buffer is consumed per texture unit, used only if it holds texture coordinates
				final VertexBuffer texCoords = buffers[bi++];
				if (texCoords.getFormat() == 5) {
					// Enable and the pointer apply to the active client unit, so the unit is
					// selected first.
					gl.glClientActiveTexture(GL10.GL_TEXTURE0 + texIndex);
					if (slotArray[texIndex + 3] == null)
						gl
								.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glTexCoordPointer(texCoords.getComponents(),
							texCoords.layoutId, texSteps, texCoords.offset);
					slotArray[texIndex + 3] = this.uvStore;
					continue;
				}
			}
			if (slotArray[texIndex + 3] != null) {
				// Disabling also needs the right unit selected.
				gl.glClientActiveTexture(GL10.GL_TEXTURE0 + texIndex);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			slotArray[texIndex + 3] = null;
		}
		setMaterials(transform, bones);
	}

	@Override
	protected final void setRange(int bufferTypeId, int bufferId) {
		// Id 0 binds no buffer object to that target.
		gl11.glBindBuffer(bufferTargets[bufferTypeId], bufferId);
		// Remember the bound buffer
		sizes[bufferTypeId] = bufferId;
	}

	@Override
	protected void resetState() {
		super.resetState();
		// Unbinds both targets after the superclass reset and records 0 for each.
		setRange(0, 0);
		setRange(1, 0);
	}
}
