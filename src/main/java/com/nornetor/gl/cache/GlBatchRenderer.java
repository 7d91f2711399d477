/*
 * Issues the GL calls for batched drawing and caches the last object set for each kind of state,
 * so setting the same thing again sends nothing. setProgram, setSampler, setIndexBuffer and
 * setTexture first compare with the current object. setTextureUnits does the same per unit, and
 * uploadBlocks keeps the last VertexBuffer per attribute in slotArray. Uniforms are fed by the
 * ShaderAttribute updaters in this package, which read and clear this renderer's dirty flags
 * through the static accessors. Before each draw, prepare binds any pending program and flushes
 * state; resetState and refreshState return the caches to a known start.
 */
package com.nornetor.gl.cache;

import com.nornetor.gl.render.GlConstants;
import com.nornetor.flags.FlagUtil;
import com.nornetor.gfx.vertex.Appearance;
import com.nornetor.gfx.vertex.RenderDefaults;
import com.nornetor.gfx.vertex.RenderSlot;
import com.nornetor.gfx.vertex.RenderState;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.gfx.vertex.VtxArray;
import com.nornetor.gfx.vertex.VtxBindings;
import com.nornetor.geometry.Rect2D;
import com.nornetor.gl.egl.PaletteNode;
import com.nornetor.gl.egl.RenderNode;
import com.nornetor.gl.egl.VertexBuffer;
import com.nornetor.math.matrix.AbstractMatrix4;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.b.r.transform.TransformUniformScale;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.sprite.appearance.ColorState;
import com.nornetor.sprite.appearance.Glow;
import com.nornetor.sprite.appearance.Gradient;
import com.nornetor.sprite.appearance.Stroke;

import java.nio.Buffer;

/**
 * Renderer that applies the correct GL methods for rendering drawables to the active GL
 * surface 
 */
public class GlBatchRenderer extends RenderNode {
	/**
	 * Scratch matrix that applyTransform fills and uploads; it is reused on every call, so its
	 * contents matter only until that upload.
	 */
	private static final float[] DEFAULT_NORMAL = Renderer3D.defaultFormat.createIdentity();
	/**
	 * Uploaded by applyTransform when neither the scale nor the target reports dirty flags.
	 */
	private static final float[] DEFAULT_COLOR = AbstractMatrix4.getIdentity();
	/**
	 * Scratch space for converting the clear color to floats in drawFlags.
	 */
	private static final float[] clipRect = ColorUtil.newFloatBuffer(2);
	/**
	 * Mask applied to computeFlags() in prepare before bits 0x200 and 0x100 are added.
	 */
	private static final int stateMask = RenderDefaults.packedFormat | 7;

	protected GLBase gl;
	/**
	 * Consumed and cleared by prepare, which binds its program; null means keep the current
	 * program.
	 */
	ShaderState pendingBind;
	protected ShaderProgram renderTarget;
	/**
	 * currentTexture is the last value given to setTexture, null included. lastTexture is the last
	 * non-null one processed, which lets a return to it pass cached=true to apply.
	 */
	private Glow currentTexture, lastTexture;
	/**
	 * Count of slots turned on by setAttribCount, so each call only touches the difference.
	 */
	private int enabledAttribCount;
	/**
	 * One flag per uniform updater: that updater's prepare sets it, and its enable uploads and
	 * clears it.
	 */
	private boolean dirtyPositions, dirtyTextures, dirtyColors, dirtyIndices;
	/**
	 * tmpMatrixA and tmpMatrixB hold the matrices built by MatrixUpdater and TransformUpdater;
	 * tmpTransform is scratch for applyTransform only.
	 */
	private DefaultTarget tmpMatrixA = new DefaultTarget();
	private DefaultTarget tmpMatrixB = new DefaultTarget();
	private TransformStack tmpTransform = new DefaultTarget();
	/**
	 * vertexData holds 16 floats per slot, written by drawSlot; ambientData holds 20 floats,
	 * filled by setTexture or LightMatrix.reset.
	 */
	private float[] vertexData, ambientData;

	public GlBatchRenderer(AbstractGlRenderer engine) {
		super(engine);
		slotArray = new VtxArray[maxTextures + 4];
		vertexData = new float[maxSlots * 16];
		ambientData = new float[20];
	}

	/**
	 * These accessors let the updater classes reach this renderer's own and inherited fields;
	 * several names differ from the field reached, e.g. getTmpTransform returns combinedTransform
	 * and getClipRectData returns scratchVector.
	 */
	static void setPendingRedraw(GlBatchRenderer renderer, boolean dirty) {
		renderer.stateDirty = dirty;
	}
	static boolean isPendingRedraw(GlBatchRenderer renderer) {
		return renderer.stateDirty;
	}
	static DefaultTarget getTmpMatrixA(GlBatchRenderer renderer) {
		return renderer.tmpMatrixA;
	}
	static void setPendingFlagB(GlBatchRenderer renderer, boolean dirty) {
		renderer.transformDirty = dirty;
	}
	static TransformStack getTmpTransform(GlBatchRenderer renderer) {
		return renderer.combinedTransform;
	}
	static void setPendingFlagC(GlBatchRenderer renderer, boolean dirty) {
		renderer.hasPendingUpdate = dirty;
	}
	static Transform getRenderTarget(GlBatchRenderer renderer) {
		return renderer.appearance;
	}
	static void setDirtyPositions(GlBatchRenderer renderer, boolean dirty) {
		renderer.dirtyPositions = dirty;
	}
	static TransformUniformScale getTargetState(GlBatchRenderer renderer) {
		return renderer.material;
	}
	static void setDirtyTextures(GlBatchRenderer renderer, boolean dirty) {
		renderer.dirtyTextures = dirty;
	}
	static void setDirtyColors(GlBatchRenderer renderer, boolean dirty) {
		renderer.dirtyColors = dirty;
	}
	static boolean isPendingFlagB(GlBatchRenderer renderer) {
		return renderer.transformDirty;
	}
	static DefaultTarget getTmpMatrixB(GlBatchRenderer renderer) {
		return renderer.tmpMatrixB;
	}
	static void setDirtyIndices(GlBatchRenderer renderer, boolean dirty) {
		renderer.dirtyIndices = dirty;
	}
	static TransformStack getPendingTransform(GlBatchRenderer renderer) {
		return renderer.transformState;
	}
	static boolean isPendingFlagC(GlBatchRenderer renderer) {
		return renderer.hasPendingUpdate;
	}
	static float[] getClipRectData(GlBatchRenderer renderer) {
		return renderer.scratchVector;
	}
	static VtxBindings[] getTextureUnits(GlBatchRenderer renderer) {
		return renderer.attributeArray;
	}
	static boolean isDirtyPositions(GlBatchRenderer renderer) {
		return renderer.dirtyPositions;
	}
	static float[] getVertexData(GlBatchRenderer renderer) {
		return renderer.vertexData;
	}
	static boolean isDirtyTextures(GlBatchRenderer renderer) {
		return renderer.dirtyTextures;
	}
	static float[] getAmbientData(GlBatchRenderer renderer) {
		return renderer.ambientData;
	}
	static boolean isDirtyColors(GlBatchRenderer renderer) {
		return renderer.dirtyColors;
	}
	static ColorState getSampler(GlBatchRenderer renderer) {
		return renderer.slotHolder;
	}
	static boolean isDirtyIndices(GlBatchRenderer renderer) {
		return renderer.dirtyIndices;
	}
	static Gradient getTextureState(GlBatchRenderer renderer) {
		return renderer.indexBuffer;
	}

	protected void setGl(GLBase gl) {
		this.gl = gl;
	}
	void setProgram(ColorState colors) {
		// Only a different ColorState is applied; it is cast to DepthBlendState, so any other
		// ColorState type throws ClassCastException.
		if (colors != slotHolder) {
			((DepthBlendState) colors).applyState(this);
			slotHolder = colors;
		}
	}

	void setIndexBuffer(Gradient indices) {
		if (indices != indexBuffer) {
			indexBuffer = indices;
		}
	}
	void setTexture(Glow texture, float zScale) {
		LightMatrix texture2 = (LightMatrix) texture;
		boolean highResScale;
		if (texture2 == null) highResScale = false;
		else highResScale = texture2.setScale(zScale);
		// The texture is looked at again when it differs from currentTexture or when
		// setScale(zScale) returned true; a null texture just sets ready.
		if (texture2 != currentTexture || highResScale) {
			boolean initial = currentTexture == null;
			if (texture2 == null) setReady(true);
			else {
				boolean cached = texture2 == lastTexture;
				// apply runs on the first texture after a null or reset, on a texture other than
				// lastTexture, or on a setScale request. Sequence A, null, A applies A again with
				// cached=true; A, B, A applies it with cached=false. A dirty texture sets ready
				// instead of applying.
				if (initial || !cached || highResScale) {
					if (texture2.isDirty()) setReady(true);
					else {
						setReady(false);
						texture2.apply(ambientData, cached);
						// Setting the flag makes AmbientUpdater upload the new ambientData on its
						// next enable.
						dirtyTextures = true;
					}
					lastTexture = texture2;
				}
			}
			currentTexture = texture2;
		}
	}

	void setSampler(Stroke cullMode) {
		if (cullMode != vertexArray) {
			// A null Stroke restores the CullState defaults; any other Stroke must be a CullState.
			if (cullMode == null) CullState.applyDefaults(gl);
			else ((CullState) cullMode).apply(gl);
			vertexArray = cullMode;
		}
	}

	@Override
	protected void drawSlot(RenderSlot slot, TransformStack targetState) {
		CopyableTransform transform = (CopyableTransform) slot.target;
		// Each slot owns 16 floats starting at slot.index * 16, so slot 2 writes entries 32 to 47.
		transform.writeVertex(targetState, vertexData, slot.index * 16);
		dirtyPositions = true;
	}

	@Override
	protected void uploadBlocks(VertexBuffer[] components, TransformUniformScale targetState, TransformUniformScale[] lightMaterials) {
		// Range 0 is put back to 0 before attributes are pointed at component data buffers; the
		// buffered subclass skips this reset.
		if (sizes[0] != 0) setRange(0, 0);
		int[] indices = renderTarget.attributeIndices, attribSizes = renderTarget.attributeSizes;
		slotCount = components[0].getCount();
		int srcIndex = 0, dstIndex = 0;
		// The inner scan skips components until one matches the attribute, so components must
		// follow the order of attributeSizes.
		while (srcIndex < indices.length) {
			while (attribSizes[srcIndex] != components[dstIndex].getAttribIndex()) dstIndex++;
			int index = indices[srcIndex];
			VertexBuffer component = components[dstIndex];

			// An unchanged component is not sent again; refreshState clears slotArray so that the
			// next call sends every attribute.
			if (component != slotArray[index]) {
				gl.vertexAttribPointerBuffer(index, component.getComponents(), component.layoutId,
						component.hasAnyFlag(32), component.stride, component.data.rewind());
				slotArray[index] = component;
			}
			srcIndex++;
			dstIndex++;
		}
		setMaterials(targetState, lightMaterials);
	}

	/**
	 * A null textures array clears every unit; otherwise the array needs at least maxTextures
	 * entries.
	 */
	public void setTextureUnits(Appearance[] textures) {
		for (int i = 0; i < maxTextures; i++) {
			VtxBindings unit = attributeArray[i];
			Appearance texture = textures == null ? null : textures[i];
			if (unit.arrayObj != texture) {
				if (texture == null) {
					unit.indexBuffer = null;
					unit.dirty = true;
				}
				else {
					TransformStack newScale = (TransformStack) texture.getMaterial();
					if (unit.indexBuffer != newScale) {
						unit.indexBuffer = newScale;
						unit.dirty = true;
					}
					// dimensions holds the active unit index, so the switch call is made only when
					// a different unit needs binding.
					if (i != dimensions) {
						gl.activeTexture(33984 + i);
						dimensions = i;
					}
					RenderState image = texture.getState();
					if (image != unit.bufferObj) {
						// Images without flag 32 go to context.pinTexture before they are bound.
						if (!image.hasAnyFlag(32)) context.pinTexture(image);
						gl.bindTexture(3553, ((PaletteNode) image).colorIndex);
						unit.bufferObj = image;
					}
				}
				unit.arrayObj = texture;
			}
		}
	}
	@Override
	protected void refreshState(int flags) {
		super.refreshState(flags);
		// After the superclass refresh, each non-null cached state is replaced by vertexStore,
		// colorStore or normalStore, and slotArray is emptied.
		if (vertexArray != null) vertexArray = vertexStore;
		if (slotHolder != null) slotHolder = colorStore;
		if (indexBuffer != null) indexBuffer = normalStore;
		for (int i = 0; i < slotArray.length; i++) slotArray[i] = null;
	}
	@Override
	public void drawFlags(int mask, int format) {
		int bits = 0;
		// Bit 1 of format sets the clear color from mask and adds 16384; bit 2 adds 0x100. Format
		// 3 therefore passes 16640 in one call.
		if ((format & 1) != 0) {
			ColorUtil.colorToFloats(mask, 2, clipRect, 0);
			gl.clearColor(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
			bits = 16384;
		}
		if ((format & 2) != 0) bits |= 0x100;
		gl.enableVertexAttribArray(bits);
	}

	@Override
	protected void setClipRect(int x, int y, int width, int height) {
		super.setClipRect(x, y, width, height);
		gl.blendColor(x, y, width, height);
	}
	@Override
	public void applyGeometry(int mode, VtxArray buffer, short[] counts) {
		int i = 0;
		prepare();
		// Range 1 is put back to 0 whenever it is non-zero before drawing.
		if (this.sizes[1] != 0) setRange(1, 0);
		int bufferType = GlConstants.primitiveModes[mode];
		if (buffer == null) {
			// With no buffer and no counts, one call covers slotCount from 0; with counts, each
			// run starts where the last ended, so {4, 6} uses offsets 0 and 4.
			if (counts == null) gl.texParameteri(bufferType, 0, slotCount);
			else {
				GLBase target = gl;
				int last = counts.length, offset = 0;
				for (; i < last; i++) {
					short size = counts[i];
					target.texParameteri(bufferType, offset, size);
					offset += size;
				}
			}
		}
		else {
			VertexBuffer block = (VertexBuffer) buffer;
			Buffer data = block.data.rewind();
			int type = block.layoutId;
			if (counts == null) gl.bufferData(bufferType, buffer.getCount(), type, data);
			else {
				int last = counts.length;
				// Positions advance in bytes: one per index for layout 5121, two otherwise. Counts
				// {3, 3} with the latter read from positions 0 and 6; i is still 0 here.
				int stride = type == 5121 ? 1 : 2;
				for (int j = 0; j < last; j++) {
					data.position(i);
					int part = counts[j];
					gl.bufferData(bufferType, part, type, data);
					i += part * stride;
				}
			}
		}
	}
	/**
	 * Uploads one matrix to id. When scale has dirty flags, target combined with scale's offset
	 * and factor is sent, or scale alone if target is null. Otherwise target is sent if it is
	 * dirty, else DEFAULT_COLOR.
	 */
	void applyTransform(int id, TransformStack target, TransformUniformScale scale) {
		if (scale != null) {
			int bits = scale.getDirtyFlags();
			if (bits != 0) {
				if (target == null) scale.writeMatrix(DEFAULT_NORMAL, 1);
				else {
					tmpTransform.combineWith(target);
					// Bit 1 of the dirty flags adds the offset; a factor of 1 is skipped.
					if ((bits & 1) != 0)
						tmpTransform.addComponents(0, scale.offsetX, scale.offsetY, scale.offsetZ);
					if (scale.scale != 1) tmpTransform.scaleComponents(0, scale.scale, scale.scale, scale.scale);
					tmpTransform.writeMatrix(DEFAULT_NORMAL, 1);
				}
				gl.uniform1fv(id, DEFAULT_NORMAL);
				return;
			}
		}
		if (target != null && target.getDirtyFlags() != 0) {
			target.writeMatrix(DEFAULT_NORMAL, 1);
			gl.uniform1fv(id, DEFAULT_NORMAL);
		}
		else gl.uniform1fv(id, DEFAULT_COLOR);
	}
	@Override
	public void clipRect(float x, float y, float width, float height) {
		Rect2D viewRect = clip; 
		// A clip matching the full view size disables 3089, and any other size enables it and sets
		// the rectangle; needsRebuild records the state so each toggle is sent once.
		if (width == viewRect.width && height == viewRect.height) {
			if (needsRebuild) {
				gl.disable(3089);
				needsRebuild = false;
			}
		}
		else {
			// y is measured from the bottom: with view height 600, y 100 and height 200, the call
			// gets 600 - 300 = 300.
			float glY = y + height;
			glY = viewRect.height - glY;
			if (!needsRebuild) {
				gl.enable(3089);
				needsRebuild = true;
			}
			gl.scissor((int) x, (int) glY, (int) width, (int) height);
		}
	}
	@Override
	protected void applyState(int extraFlags) {
		RenderSlot[] slots = nodeSlots;
		int last = slots.length;
		// Every node slot is marked dirty, whatever extraFlags holds.
		for (int i = 0; i < last; i++) slots[i].dirty = true;
	}
	@Override
	protected void resetState() {
		super.resetState();
		int flags = getFlags();
		GLBase gl = this.gl;
		// Flag 64 decides whether 3024 is enabled or disabled.
		if (FlagUtil.hasAnyBits(flags, 64)) gl.enable(3024);
		else gl.disable(3024);
		gl.disable(3089);
		needsRebuild = false;
		storeFlags(-1);
		setReady(true);
		// Clearing both references makes the next setTexture count as initial; resetting
		// ambientData and setting the dirty flags forces fresh uploads.
		currentTexture = lastTexture = null;
		LightMatrix.reset(ambientData);
		dirtyTextures = true;
		slotHolder = null;
		DepthBlendState.applyDefaults(gl);
		vertexArray = null;
		CullState.applyDefaults(gl);
		indexBuffer = null;
		dirtyIndices = true;
		// Units are reset from the last one down, then unit 0 is made active to match dimensions =
		// 0.
		for (int i = maxTextures - 1; i >= 0; i--) attributeArray[i].reset();
		gl.activeTexture(33984);
		dimensions = 0;
		gl.disable(2960);
	}
	protected void setAttribCount(int target) {
		// Moving from 5 to 2 calls disableFeature for 2, 3 and 4; moving from 2 to 5 calls
		// clearBits for 2, 3 and 4.
		if (target < enabledAttribCount)
			for (int i = target; i < enabledAttribCount; i++) gl.disableFeature(i);
		else for (int i = enabledAttribCount; i < target; i++) gl.clearBits(i);
		enabledAttribCount = target;
	}
	protected void prepare() {
		if (pendingBind != null) {
			ShaderState state = pendingBind;
			pendingBind = null;
			ShaderProgram cached = state.program;
			// A program cached on the ShaderState is reused; otherwise getOrCreateProgram gets
			// flags from computeFlags masked by stateMask, plus 0x200 when visible and 0x100 when
			// a gradient is set.
			if (cached == null) {
				int flags = computeFlags();
				flags &= stateMask;
				if (visible) flags |= 0x200;
				if (state.getGradient() != null) flags |= 0x100;
				cached = state.getOrCreateProgram(this, flags, nodeCount);
			}
			setRenderTarget(cached);
		}
		// Pending state is flushed and attributes enabled on every call, even with nothing
		// pending, so renderTarget must already be non-null.
		flushPending();
		renderTarget.enableAttributes();
	}
	private void setReady(boolean ready) {
		visible = ready;
	}
	protected void setRenderTarget(ShaderProgram activeShader) {
		// use is called only on a change to a non-null program; passing null just clears
		// renderTarget.
		if (activeShader != renderTarget) {
			renderTarget = activeShader;
			if (renderTarget != null) activeShader.use(this);
		}
	}
}
