/*
 * Mirrors GL ES 1.x fixed-function state on the Java side so that redundant GL calls are skipped.
 * Inherited fields serve as caches: visible records whether GL_COLOR_MATERIAL is on, slotHolder,
 * indexBuffer and vertexArray hold the current shader, fog and polygon state, slotArray the
 * enabled client arrays, dimensions the active texture unit, and needsRebuild whether scissoring
 * is on. setGl must run before any GL work, and resetState then forces GL and most caches to
 * defaults. A draw goes through uploadBlocks for arrays and materials, bindTextures, and
 * applyGeometry, which first calls flushState2 to send pending matrices and color.
 */
package com.nornetor.gl.render;

import com.nornetor.gl.egl.PaletteNode;
import com.nornetor.gl.egl.RenderNode;
import com.nornetor.gl.egl.VertexBuffer;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.gfx.vertex.Appearance;
import com.nornetor.gfx.vertex.Light;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.gfx.vertex.RenderSlot;
import com.nornetor.gfx.vertex.RenderState;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.gfx.vertex.VtxArray;
import com.nornetor.gfx.vertex.VtxBindings;
import com.nornetor.sprite.appearance.ColorState;
import com.nornetor.gl.render.CullState;
import com.nornetor.sprite.appearance.Glow;
import com.nornetor.sprite.appearance.Gradient;
import com.nornetor.sprite.appearance.Stroke;
import com.nornetor.geometry.Rect2D;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.b.r.transform.TransformUniformScale;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.flags.FlagUtil;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class GlRenderState extends RenderNode {
	/**
	 * Static scratch buffers shared by all instances; each matrix, vector or color is written just
	 * before the GL call that reads it.
	 */
	private static final float[] matrixBuffer = Renderer3D.defaultFormat.createIdentity();
	private static final Vec3 tmpVector = new Vec3();
	private static final float[] colorBuffer = ColorUtil.newFloatBuffer(2);

	protected GL10 gl;
	/**
	 * currentMaterial is the material GL lights with, and null means lighting is off. lastMaterial
	 * is the one whose values were last uploaded, and it outlives a null interlude.
	 */
	private Glow currentMaterial;
	private Glow lastMaterial;
	/**
	 * Kept while fog is disabled, so enabling the same fog again skips reapplying its parameters.
	 */
	private Gradient currentFog;
	/**
	 * True once setCamera has pushed the camera modelview; the next setCamera pops it first so the
	 * stack does not grow.
	 */
	private boolean matrixPushed;
	protected int matrixMode = GL10.GL_MODELVIEW;

	/**
	 * Placeholder that refreshState puts into currentMaterial so that it differs from any material
	 * passed in.
	 */
	private final Glow defaultMaterial;

	public GlRenderState(GlTextureRenderer screenRenderer) {
		super(screenRenderer);
		// Three fixed slots for vertices, normals and colors, plus one texture-coordinate slot per
		// texture unit, in the order uploadBlocks fills them.
		slotArray = new VtxArray[maxTextures + 3];
		defaultMaterial = (Glow) screenRenderer.getFactory().newObjectOfTypeOnly(Glow.CODE_GLOW);
	}

	/**
	 * Toggles GL_COLOR_MATERIAL only on a real change and caches the state in visible. While it is
	 * on, the current color drives ambient and diffuse instead of the uploaded material.
	 */
	private void setNormalize(final boolean normalize) {
		if (normalize != visible) {
			visible = normalize;
			if (normalize) {
				gl.glEnable(GL10.GL_COLOR_MATERIAL);
			}
			else {
				gl.glDisable(GL10.GL_COLOR_MATERIAL);
			}
		}
	}

	@Override
	public void drawFlags(int color, int flags) {
		int opts = 0;

		// Bit 1 clears color to the given color and bit 2 clears depth. With neither bit set,
		// glClear gets 0 and clears nothing.
		if ((flags & 1) != 0) {
			ColorUtil.colorToFloats(color, 2, colorBuffer, 0);
			gl.glClearColor(colorBuffer[0], colorBuffer[1], colorBuffer[2], colorBuffer[3]);
			opts |= GL10.GL_COLOR_BUFFER_BIT;
		}
		if ((flags & 2) != 0) {
			opts |= GL10.GL_DEPTH_BUFFER_BIT;
		}
		gl.glClear(opts);
	}

	@Override
	protected void setClipRect(final int x, final int y, final int width, final int height) {
		super.setClipRect(x, y, width, height);
		// Before setGl, the viewport is only recorded by the superclass.
		if (gl != null) {
			gl.glViewport(x, y, width, height);
		}
	}

	@Override
	public void applyGeometry(int primitiveMode, VtxArray indexBuffer, short[] offsets) {
		VertexBuffer vb;
		Buffer buffer;
		int position = 0;

		// Flushing first makes the projection, modelview, texture matrices and color current for
		// this draw.
		flushState2();

		if (sizes[1] != 0) {
			setRange(1, 0);
		}

		primitiveMode = GlConstants.primitiveModes[primitiveMode];
		if (indexBuffer == null) {
			if (offsets == null) {
				// slotCount is the vertex count that uploadBlocks recorded from the last vertex
				// array.
				gl.glDrawArrays(primitiveMode, 0, slotCount);
			}
			else {
				// Each offset is the length of one consecutive run; e.g. offsets {3, 4} draw
				// vertices 0–2, then 3–6.
				int start = 0;
				for (int i = 0, n = offsets.length; i < n; i++) {
					final int nextLength = offsets[i];

					gl.glDrawArrays(primitiveMode, start, nextLength);
					start += nextLength;
				}
			}
		}
		else {
			vb = (VertexBuffer) indexBuffer;
			buffer = vb.data.rewind();
			final int indexType = vb.layoutId;
			if (offsets == null) {
				gl.glDrawElements(primitiveMode, indexBuffer.getCount(), indexType, buffer);
			}
			else {
				// The position advances by the run length times 1 for byte indices or 2 otherwise;
				// e.g. runs {6, 3} of non-byte indices start the second draw at position 12.
				final int increment = (indexType == GL10.GL_UNSIGNED_BYTE) ? 1 : 2;
				for (int i = 0, n = offsets.length; i < n; i++) {
					buffer.position(position);
					final int nextLength = offsets[i];
					gl.glDrawElements(primitiveMode, nextLength, indexType, buffer);
					position += nextLength * increment;
				}
			}
		}
	}

	void setShader(final ColorState shader) {
		// Applies only when a different shader is passed; the cast requires every shader given
		// here to be a DepthBlendState.
		if (shader != slotHolder) {
			((DepthBlendState) shader).apply(this);
			slotHolder = shader;
		}
	}

	void setFog(final Gradient fog) {
		// indexBuffer caches the active fog, with null meaning GL_FOG is off, and GL_FOG is
		// enabled only on the change from null.
		if (fog != indexBuffer) {
			if (fog == null) {
				gl.glDisable(GL10.GL_FOG);
			}
			else {
				if (indexBuffer == null) {
					gl.glEnable(GL10.GL_FOG);
				}
				if (fog != currentFog) {
					((FogState) fog).apply(gl);
					currentFog = fog;
				}
			}
			indexBuffer = fog;
		}
	}

	void setMaterial(final Glow material, float shininess) {
		final GlMaterial m = (GlMaterial) material;
		// setShininess runs first because its result can force an upload of an otherwise unchanged
		// material.
		final boolean changed = (m == null) ? false : m.setShininess(shininess);

		if ((m != currentMaterial) || changed) {
			final boolean wasNull = (currentMaterial == null);

			// Without a material, lighting goes off and color material on, so only the vertex or
			// current color shades.
			if (m == null) {
				if (!wasNull) {
					gl.glDisable(GL10.GL_LIGHTING);
				}
				setNormalize(true);
			}
			else {
				if (wasNull) {
					gl.glEnable(GL10.GL_LIGHTING);
				}

				final boolean sameAsLast = (m == lastMaterial);

				// An upload is needed after lighting was off, on a switch away from the last
				// uploaded material, or on a factor change. An enabled material instead keeps
				// color material on and uploads nothing.
				if (wasNull || (!sameAsLast) || changed) {
					if (m.isEnabled()) {
						setNormalize(true);
					}
					else {
						setNormalize(false);
						// update is true only when the same material returns after a null
						// interlude. Color material then replaced ambient and diffuse in GL, so
						// only those two are sent again.
						m.apply(gl, sameAsLast && !changed);
					}
					lastMaterial = m;
				}
			}
			currentMaterial = m;
		}
	}

	void setPolygonMode(final Stroke vertexState) {
		// A null polygon state restores the CullState defaults instead of applying an object.
		if (vertexState != vertexArray) {
			if (vertexState == null) {
				CullState.applyDefaults(gl);
			}
			else {
				((CullState) vertexState).apply(gl);
			}
			vertexArray = vertexState;
		}
	}

	@Override
	protected void setCamera(PerspectiveCamera camera, TransformStack transform) {
		super.setCamera(camera, transform);
		// Popping the camera matrix pushed earlier keeps the modelview stack at one entry per
		// camera.
		if (matrixPushed) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPopMatrix();
		}
		loadMatrix(gl, GL10.GL_MODELVIEW, combinedTransform, null);
		// The pushed copy is what applyTransform pops back to before each object transform.
		gl.glPushMatrix();
		matrixPushed = true;
	}

	/**
	 * Each render slot drives GL light GL_LIGHT0 plus its slot index, and its target must be a
	 * GlLight.
	 */
	@Override
	protected void drawSlot(RenderSlot slot, TransformStack transform) {
		((GlLight) slot.target).apply(this, gl, transform, GL10.GL_LIGHT0 + slot.index);
	}

	protected void setGl(final GL10 gl) {
		this.gl = gl;
	}

	/**
	 * Replaces the matrix of the given mode with identity when source is null or reports no dirty
	 * flags, and otherwise with source's written matrix. An optional translate and uniform scale
	 * follow. matrixMode caches the GL mode, so glMatrixMode is sent only on a change.
	 */
	void loadMatrix(final GL10 gl, final int mode, final TransformStack source, final TransformUniformScale offset) {
		if (mode != matrixMode) {
			gl.glMatrixMode(mode);
			matrixMode = mode;
		}

		final int flags = (source == null) ? 0 : source.getDirtyFlags();

		if (flags == 0) {
			gl.glLoadIdentity();
		}
		else {
			source.writeMatrix(matrixBuffer, 1);
			gl.glLoadMatrixf(matrixBuffer, 0);
		}
		if (offset != null) {
			gl.glTranslatef(offset.offsetX, offset.offsetY, offset.offsetZ);
			final float scale = offset.scale;

			if (scale != 1f) {
				gl.glScalef(scale, scale, scale);
			}
		}
	}

	/**
	 * Needs a prior setCamera push: the pop and push restore the camera modelview and keep a copy
	 * on the stack. Each object transform therefore multiplies onto the camera matrix rather than
	 * onto the previous object's.
	 */
	void applyTransform(final GL10 gl, final Transform source, final TransformUniformScale offset) {
		if (matrixMode != GL10.GL_MODELVIEW) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			matrixMode = GL10.GL_MODELVIEW;
		}
		gl.glPopMatrix();
		gl.glPushMatrix();

		final int flags = (source == null) ? 0 : source.getDirtyFlags();

		if (flags != 0) {
			// a pure translation is applied without a full matrix
			if (flags == 1) {
				source.getVector(tmpVector);
				gl.glTranslatef(tmpVector.x, tmpVector.y, tmpVector.z);
			}
			else {
				source.writeMatrix(matrixBuffer, 1);
				gl.glMultMatrixf(matrixBuffer, 0);
			}
		}
		if (offset != null) {
			gl.glTranslatef(offset.offsetX, offset.offsetY, offset.offsetZ);
			final float scale = offset.scale;

			if (scale != 1f) {
				gl.glScalef(scale, scale, scale);
			}
		}
	}

	/**
	 * Consumes localArray in a fixed order: vertices (format 1), normals (2), colors (3), then one
	 * entry per texture unit, used when its format is 5. ptr moves past the first three only on a
	 * match, but each texture unit consumes an entry whether or not it matches. localArray[0] is
	 * read without a length check, so the array must not be empty.
	 */
	@Override
	protected void uploadBlocks(VertexBuffer[] localArray, TransformUniformScale appearanceId, TransformUniformScale[] materials) {
		if (sizes[0] != 0) {
			setRange(0, 0);
		}

		VertexBuffer buffer;
		final GL10 gl = this.gl;
		int ptr = 0;

		// vertices
		if (localArray[ptr].getFormat() == 1) {
			// Client states change only on a transition, with slotArray recording which arrays are
			// enabled.
			if (slotArray[0] == null) {
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			}
			buffer = localArray[ptr++];
			gl.glVertexPointer(buffer.getComponents(), buffer.layoutId, 0, buffer.data.rewind());
			slotCount = buffer.getCount();
			slotArray[0] = buffer;
		}
		else {
			if (slotArray[0] != null) {
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			}
			slotArray[0] = null;
		}

		// normals
		if ((ptr < localArray.length) && (localArray[ptr].getFormat() == 2)) {
			if (slotArray[1] == null) {
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			}
			buffer = localArray[ptr++];
			gl.glNormalPointer(buffer.layoutId, 0, buffer.data.rewind());
			slotArray[1] = buffer;
		}
		else {
			if (slotArray[1] != null) {
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			}
			slotArray[1] = null;
		}

		// colors
		if ((ptr < localArray.length) && (localArray[ptr].getFormat() == 3)) {
			if (slotArray[2] == null) {
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			}
			buffer = localArray[ptr++];
			gl.glColorPointer(buffer.getComponents(), buffer.layoutId, 0, buffer.data.rewind());
			slotArray[2] = buffer;
		}
		else {
			if (slotArray[2] != null) {
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			slotArray[2] = null;
		}

		// texture coordinates, one array is consumed per texture unit
		for (int i = 0; i < maxTextures; i++) {
			if (ptr < localArray.length) {
				buffer = localArray[ptr++];
				if (buffer.getFormat() == 5) {
					// The client-active unit is not cached, so it is selected on every match.
					gl.glClientActiveTexture(GL10.GL_TEXTURE0 + i);
					if (slotArray[3 + i] == null) {
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					}
					gl.glTexCoordPointer(buffer.getComponents(), buffer.layoutId, 0, buffer.data.rewind());
					slotArray[3 + i] = buffer;
					continue;
				}
			}
			if (slotArray[3 + i] != null) {
				gl.glClientActiveTexture(GL10.GL_TEXTURE0 + i);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			slotArray[3 + i] = null;
		}
		setMaterials(appearanceId, materials);
	}

	/**
	 * Binds one Appearance per texture unit, and a null array unbinds all units. attributeArray[i]
	 * caches the unit's appearance, texture transform and bound texture. dimensions caches the
	 * active unit, so glActiveTexture is sent only when it moves.
	 */
	public void bindTextures(Appearance[] texture) {
		final GL10 gl = this.gl;

		for (int i = 0; i < maxTextures; i++) {
			final VtxBindings bindings = attributeArray[i];
			final Appearance t = (texture == null) ? null : texture[i];

			if (bindings.arrayObj != t) {
				if (i != dimensions) {
					gl.glActiveTexture(GL10.GL_TEXTURE0 + i);
					dimensions = i;
				}
				if (t == null) {
					gl.glDisable(GL10.GL_TEXTURE_2D);
					bindings.indexBuffer = null;
					bindings.dirty = true;
				}
				else {
					final TransformStack textureTransform = (TransformStack) t.getMaterial();
					// A new texture transform marks the unit dirty, so flushState2 reloads its
					// texture matrix.
					if (bindings.indexBuffer != textureTransform) {
						bindings.indexBuffer = textureTransform;
						bindings.dirty = true;
					}

					if (bindings.arrayObj == null) {
						gl.glEnable(GL10.GL_TEXTURE_2D);
					}
					final RenderState state = t.getState();

					// The GL texture is bound again only when the state changes. States without
					// flag 32 go to context.pinTexture first, and colorIndex serves as the GL
					// texture name.
					if (state != bindings.bufferObj) {
						if (!state.hasAnyFlag(32)) {
							context.pinTexture(state);
						}
						gl.glBindTexture(GL10.GL_TEXTURE_2D, ((PaletteNode) state).colorIndex);
						bindings.bufferObj = state;
					}
					((TextureEnvState) t).apply(gl);
				}
				bindings.arrayObj = t;
			}
		}
	}

	@Override
	protected void refreshState(int reason) {
		super.refreshState(reason);

		// Non-null caches are swapped for placeholder objects, so the next comparison with a real
		// object sees a change, while null entries keep recording disabled state.
		if (currentMaterial != null) {
			currentMaterial = defaultMaterial;
		}
		if (vertexArray != null) {
			vertexArray = vertexStore;
		}
		if (slotHolder != null) {
			slotHolder = colorStore;
		}
		if (indexBuffer != null) {
			indexBuffer = normalStore;
		}
		for (int i = 0; i < slotArray.length; i++) {
			if (slotArray[i] != null) {
				slotArray[i] = uvStore;
			}
		}
	}

	@Override
	public void clipRect(float x, float y, float width, float height) {

		final Rect2D r = clip;

		// A clip with the full width and height turns scissoring off, and only the size is
		// compared, not x or y. needsRebuild records whether GL_SCISSOR_TEST is on.
		if ((width == r.width) && (height == r.height)) {
			if (needsRebuild) {
				gl.glDisable(GL10.GL_SCISSOR_TEST);
				needsRebuild = false;
			}
		}
		else {
			// The GL scissor origin is bottom-left, so y is flipped: with clip height 480, y 10
			// and height 100, the scissor starts at 370.
			final float sy = (y + height);
			final float ry = r.height - sy;
			if (!needsRebuild) {
				gl.glEnable(GL10.GL_SCISSOR_TEST);
				needsRebuild = true;
			}
			gl.glScissor((int) x, (int) ry, (int) width, (int) height);
		}
	}

	@Override
	protected void applyState(int state) {
		// set lights
		for (int i = 0, size = nodeSlots.length; i < size; i++) {
			final RenderSlot s = nodeSlots[i];
			final Light l = s.target;
			// A light is on only within nodeCount, with a non-null target passing hasAnyBits(4,
			// state) and hasAnyFlag(1024). s.dirty records the GL enable state, so only changes
			// are sent.
			boolean enabled = (i < nodeCount) && (l != null) && l.hasAnyBits(4, state) && l.hasAnyFlag(1024);

			if (enabled != s.dirty) {
				s.dirty = enabled;

				if (enabled) {
					gl.glEnable(GL10.GL_LIGHT0 + i);
				}
				else {
					gl.glDisable(GL10.GL_LIGHT0 + i);
				}
			}
		}
	}

	@Override
	protected void resetState() {
		super.resetState();

		final int flags = getFlags();
		final GL10 gl = this.gl;

		gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, ORIGIN_VECTOR, 0);

		if (FlagUtil.hasAnyBits(flags, 64)) {
			gl.glEnable(GL10.GL_DITHER);
		}
		else {
			gl.glDisable(GL10.GL_DITHER);
		}

		// scissor
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		needsRebuild = false;

		// lighting
		gl.glEnable(GL10.GL_LIGHTING);

		// normals
		gl.glDisable(GL10.GL_NORMALIZE);
		gl.glEnable(GL10.GL_RESCALE_NORMAL);

		// lights
		for (int i = 0; i < maxSlots; i++) {
			gl.glDisable(GL10.GL_LIGHT0 + i);
			nodeSlots[i].clear();
		}

		// material
		gl.glDisable(GL10.GL_LIGHTING);
		this.flags = 0xFF000000;
		storeFlags(-1);
		// visible must match the GL_COLOR_MATERIAL enable below, because setNormalize compares
		// against it.
		visible = true;
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		// Clearing both material caches makes the next setMaterial treat lighting as off, which
		// matches the GL_LIGHTING disable above.
		currentMaterial = null;
		lastMaterial = null;
		GlMaterial.applyDefault(gl);

		// depth blend state
		slotHolder = null;
		DepthBlendState.restoreDefaults(gl);

		// fog
		indexBuffer = null;
		// Clearing currentFog too makes the next fog set reapply its parameters.
		currentFog = null;
		FogState.resetFog(gl);

		// vertex array
		vertexArray = null;
		CullState.applyDefaults(gl);

		// matrix mode
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		matrixMode = GL10.GL_MODELVIEW;

		// slot arrays
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// texture
		for (int i = maxTextures - 1; i >= 0; i--) {
			// Walking the units downward leaves unit 0 active for both server and client texture
			// state, which matches dimensions = 0 below.
			final int unit = GL10.GL_TEXTURE0 + i;
			final VtxBindings bindings = attributeArray[i];

			gl.glActiveTexture(unit);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glClientActiveTexture(unit);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			bindings.reset();
		}
		dimensions = 0;

		// stencil
		gl.glDisable(GL10.GL_STENCIL_TEST);
	}

	/**
	 * Sends state that the setters deferred, before a draw. It loads the projection when
	 * transformDirty and the object transform through applyTransform when stateDirty. It then
	 * loads the matrix of each bound unit whose texture transform changed, and finally the pending
	 * color.
	 */
	protected void flushState2() {
		flushPending();

		final GL10 gl = this.gl;

		// projection matrix
		if (transformDirty) {
			loadMatrix(gl, GL10.GL_PROJECTION, transformState, null);
			transformDirty = false;
		}
		if (stateDirty) {
			applyTransform(gl, appearance, material);
			stateDirty = false;
		}

		// set texture matrices
		for (int i = 0; i < maxTextures; i++) {
			final VtxBindings bindings = attributeArray[i];
			if ((bindings.arrayObj != null) && bindings.dirty) {
				if (i != dimensions) {
					gl.glActiveTexture(GL10.GL_TEXTURE0 + i);
					dimensions = i;
				}
				loadMatrix(gl, GL10.GL_TEXTURE, bindings.indexBuffer, bindings.colorBuffer);
				bindings.dirty = false;
			}
		}

		if (hasPendingUpdate) {
			// The pending color reaches GL only while GL_COLOR_MATERIAL is on; otherwise it is
			// dropped, because the flag is cleared either way.
			if (visible) {
				gl.glColor4f(scratchVector[0], scratchVector[1], scratchVector[2], scratchVector[3]);
			}
			hasPendingUpdate = false;
		}
	}
}
