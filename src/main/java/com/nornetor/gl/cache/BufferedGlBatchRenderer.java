/*
 * Variant of GlBatchRenderer whose attribute setup passes each component's offset and a
 * caller-given stride instead of its data buffer. It sends uploads and bindings to one of two
 * targets, picked by index into bufferTargets. setRange records each target's current value in
 * sizes, and resetState puts both back to 0.
 */
package com.nornetor.gl.cache;

import com.nornetor.gl.egl.VertexBuffer;
import com.nornetor.b.r.transform.TransformUniformScale;

import java.nio.ByteBuffer;

public class BufferedGlBatchRenderer extends GlBatchRenderer {
	private static final int [] bufferTargets = {
		34962, 
		34963,
	};

	public BufferedGlBatchRenderer(SwitchedGlRenderer engine) {
		super(engine);
	}
	@Override
	public void uploadIndices(int mode, int indexType, int indexLayout, short[] counts) {
		int i = 0;
		prepare();
		// With no counts, indexType is passed as the count in a single call at offset 0.
		if (counts == null) gl.setViewport(mode, indexType, indexLayout, 0);
		else {
			GLBase target = gl;
			int last = counts.length;
			// A layout of 5121 advances one byte per index, any other two; counts {3, 6} give
			// offsets 0 and 3 with 5121, and 0 and 6 otherwise.
			int stride = indexLayout == 5121 ? 1 : 2;
			int offset = 0;
			for (; i < last; i++) {
				short size = counts[i];
				target.setViewport(mode, size, indexLayout, offset);
				offset += size * stride;
			}
		}
	}
	@Override
	protected final void uploadBuffer(int type, ByteBuffer data, int offset, int size) {
		gl.bufferDataWithUsage(bufferTargets[type], offset, data.rewind(), 35044, size);
	}
	@Override
	protected final void uploadBufferStrided(int type, ByteBuffer source, int offset, int stride, int size) {
		gl.bufferSubData(bufferTargets[type], offset, stride, source.position(offset), size);
	}
	@Override
	protected void uploadBlocksAt(VertexBuffer[] components, TransformUniformScale targetState, TransformUniformScale[] lightMaterials, int stride) {
		int srcIndex = 0, dstIndex = 0;
		ShaderProgram shader = renderTarget;
		int[] indices = shader.attributeIndices, attribSizes = shader.attributeSizes;
		slotCount = components[0].getCount();
		// The inner scan skips components until one matches the attribute, so components must come
		// in the same order as attributeSizes and include every one.
		while (srcIndex < indices.length) {
			while (attribSizes[srcIndex] != components[dstIndex].getAttribIndex()) dstIndex++;
			int index = indices[srcIndex++];
			
			VertexBuffer component = components[dstIndex++];
			gl.vertexAttribPointer(index, component.getComponents(), component.layoutId, 
					component.hasAnyFlag(32), stride, component.offset);
		}
		setMaterials(targetState, lightMaterials);
	}
	@Override
	protected final void setRange(int systemIndex, int arrayIndex) {
		// Recording the value in sizes lets GlBatchRenderer test sizes[0] and sizes[1] before its
		// own draws and reset them only when they are non-zero.
		gl.blendFunc(bufferTargets[systemIndex], arrayIndex);
		sizes[systemIndex] = arrayIndex;
	}
	@Override
	protected void resetState() {
		super.resetState();
		setRange(0, 0);
		setRange(1, 0);
	}
}
