/*
 * Base 3D renderer that adds camera handling, node slots and 2D drawing on top of the glyph font
 * base. Each frame, renderScene collects scene nodes into nodeSlots through addNode. flushNodes
 * then passes each dirty slot to the subclass's drawSlot, combined with the camera's negated
 * transform when the slot target's mode is nonzero. updateCamera applies a camera only when
 * something changed, and setState forwards to applyState only on a new value, so resetState,
 * resetNodes and flushNodes clear these caches to force reapplication. Rects, lines and sprites
 * are drawn through two-entry rings of prebuilt sprites.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ObjectArray;
import com.nornetor.drawable.sprite.AbstractGlyphFont;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.QuadPainter;
import com.nornetor.render.sprite.ListSprite;
import com.nornetor.render.sprite.RingSprite;
import com.nornetor.render.sprite.TextureSprite;
import com.nornetor.log.Log2;
import com.nornetor.geometry.Rect2D;
import com.nornetor.math.matrix.AbstractMatrix4;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.b.r.transform.DefaultStack;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.ElementFactory;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.b.r.transform.ValueStack;
import com.nornetor.world.entity.SceneNode;

public abstract class Renderer3D extends AbstractGlyphFont {
	protected static final AbstractMatrix4 defaultFormat = RenderDefaults.defaultFormat;
	/**
	 * Number of slots filled this frame; resetNodes sets it to zero and flushNodes reads this many
	 * slots.
	 */
	protected int nodeCount;

	private QuadPainter effect;
	private PerspectiveCamera currentCamera;

	/**
	 * Next entry in quadBuffersA, quadBuffersB, lineBuffers and spriteBuffers respectively; each
	 * wraps at 2, so consecutive draws alternate between the two buffers.
	 */
	private int ringIndexA;
	private int ringIndexB;
	private int ringIndexC;
	private int ringIndexD;
	
	/**
	 * Index 0 is the main camera, which updateMainCamera resizes.
	 */
	private PerspectiveCamera cameras[] = new PerspectiveCamera[1];
	/**
	 * Both are set by setCamera: localTransform holds the camera transform and combinedTransform
	 * holds its negation. Both are reset when no transform is given.
	 */
	protected TransformStack localTransform = new DefaultTarget();
	protected TransformStack combinedTransform = new DefaultTarget();

	/**
	 * Stays true until setCamera runs, which forces the next updateCamera to apply its camera even
	 * when nothing else changed.
	 */
	private boolean cameraDirty = true;
	private TransformStack scratchMatrix = new DefaultTarget();

	/**
	 * Last value passed to applyState; 0 means nothing has been applied, so the next nonzero
	 * setState always applies.
	 */
	private int currentState = 0;
	private float lastFactor = 0.0f;
	private float lastScale = 1.0f;
	private final Rect2D rasterState = new Rect2D();

	private TextureSprite quadBuffersA[] = new TextureSprite[2];
	private TextureSprite quadBuffersB[] = new TextureSprite[2];
	private ListSprite lineBuffers[] = new ListSprite[2];
	private RingSprite spriteBuffers[] = new RingSprite[2];
	// The plain material that lines and rects are drawn with.
	private ParentNode activeTexture;

	/**
	 * Read from the context once; maxSlots caps how many nodes one frame can hold.
	 */
	protected final int maxTextures, maxSlots;
	protected final RenderSlot[] nodeSlots;



	public Renderer3D(RenderState2 context) {
		super(context, 1);
		// activeRect refers to the same Rect2D as rasterState, so setClipRect changes take effect
		// without another assignment.
		activeRect = rasterState;

		maxTextures = context.getNumTextureUnits();
		maxSlots = context.getMaxLights();

		this.nodeSlots = new RenderSlot[maxSlots];

		for (int i = 0; i < maxSlots; i++)
			nodeSlots[i] = new RenderSlot(i);

		GeometryFactory factory = context.getFactory();

		// Without a factory, the cameras, the plain material and the sprite rings all stay null.
		if (factory != null) {

			for (int i = 0; i < cameras.length; i++)
				cameras[i] = factory.createDefaultShader();

			activeTexture = factory.createTexture(0);
			for (int i = 0; i < 2; i++) {
				// Quad buffers
				quadBuffersA[i] = (TextureSprite) factory.newObjectOfType(
						111, new Integer(71));
				quadBuffersB[i] = (TextureSprite) factory.newObjectOfType(
						111, new Integer(69));
				lineBuffers[i] = (ListSprite) factory.newObjectOfType(
						116, new Integer(69));
				spriteBuffers[i] = (RingSprite) factory.newObjectOfType(
						113, new Integer(69));
			}
		}

		// 528 sets flags 16 and 512; flag 16 makes the first refreshState call run resetState.
		addFlags(528);
		// The base implementation only logs that it is unsupported, so construction logs that
		// message unless a subclass overrides it.
		setColorWriteMask(true, true, true);
	}

	/**
	 * Returns the slot index used. There is no bound check, so more than maxSlots calls before
	 * resetNodes throw ArrayIndexOutOfBoundsException in setNodeState.
	 */
	public int addNode(Light target, TransformStack combined) {
		int index = nodeCount++;
		setNodeState(index, target, combined);
		return index;

	}

	@Override
	public void drawRect(float x1, float y1, float x2, float y2) {
		// Incrementing after the read, then taking the modulo, keeps ringIndexC in 0..1, so calls
		// alternate between the two line sprites.
		ListSprite line = lineBuffers[ringIndexC++];
		line.setCorners(x1,y1,x2,y2);

		line.setTexture(0, activeTexture);
		line.render(this, ElementFactory.defaultElement, 255);
		
		ringIndexC %= lineBuffers.length;
	}

	protected void setClipRect(int x, int y, int width, int height) {
		rasterState.set(x, y, width, height);
	}

	/**
	 * For aspect 16/9 on an 800×600 area, 800/600 ≈ 1.333 is narrower, so height becomes
	 * (int)(800/1.778) = 450 and y moves down 75 to centre the band. Wider areas trim width
	 * instead, and aspect 0 keeps the whole area.
	 */
	public final void setViewportScaled(int x, int y, int width, int height,
			float aspect) {
		if (aspect != 0.0f) {
			if ((width / (float) height) < aspect) {
				int finalHeight = (int) (width / aspect);
				y += (height - finalHeight) / 2;
				height = finalHeight;
			}
			else {
				int finalWidth = (int) (height * aspect);
				x += (width - finalWidth) / 2;
				width = finalWidth;
			}

		}


		setClipRect(x, y, width, height);
		
		
	}

	public abstract void applyGeometry(int slot, VtxArray verts, short[] indices);

	/**
	 * A null transform resets the slot buffer; otherwise the transform is combined into the slot's
	 * own buffer.
	 */
	public void setNodeState(int index, Light target, Transform combined) {
		RenderSlot slot = nodeSlots[index];
		slot.target = target;

		if (combined == null)
			slot.buffer.reset();
		else
			slot.buffer.combineWith(combined);

	}

	/**
	 * Clears the previous slots, then walks data by index across every position while i counts
	 * only non-null entries. It stops once getNonNullCount entries are added, skipping null gaps.
	 */
	public void renderScene(ObjectArray scene, SceneNode root) {
		resetNodes();

		if (scene != null) {
			int size = scene.getNonNullCount();

			if (size > 0) {
				int index = 0;

				TransformStack localTransform = this.scratchMatrix;

				Object[] data = scene.getData();
				for (int i = 0; i < size; index++) {
					Light child = (Light) data[index];
					if (child != null) {
						if (root != null) {
							// With a root, each child's transform is taken relative to it; without
							// one, the child's own transform is used. scratchMatrix is reused for
							// every child and passed to addNode straight away.
							child.computeRelativeTransform(root, localTransform);
						} else {
							localTransform.combineWith(child.getTransform());
						}

						addNode(child, localTransform);
						i++;
					}
				}
			}
		}
	}


	@Override
	public void drawRegion(Bitmap2 texture, float x, float y, float width,
			float height, int mask, float u, float v, float uWidth, float vHeight,
			int glyph) {

		// A QuadPainter set through setEffect takes over all region drawing, and null restores the
		// built-in sprite ring.
		if (effect != null)
			effect.paint(texture, x, y, width, height, mask, u, v, uWidth, vHeight,
					glyph);
		else
			drawSpriteQuad(texture, x, y, width, height, mask, u, v, uWidth, vHeight,
					glyph);
	}

	public void setEffect(QuadPainter effect) {
		this.effect = effect;
	}

	public abstract void drawPrimitive(VtxBuffer buffer);

	/**
	 * Uses the camera's projection as the model matrix, makes this camera current, clears its flag
	 * 2 and resets cameraDirty, so updateCamera skips it until something changes.
	 */
	protected void setCamera(PerspectiveCamera camera, TransformStack transform) {
		if ((transform != null) && (!transform.isClean())) {
			localTransform.combineWith(transform);
			combinedTransform.combineWith(transform);
			combinedTransform.negate();
		} else {
			localTransform.reset();
			combinedTransform.reset();
		}

		this.setModelMatrix(camera.findLayer());
		this.currentCamera = camera;

		camera.removeFlags(2);
		cameraDirty = false;
	}

	protected abstract void drawSlot(RenderSlot slot, TransformStack modelTransform);

	public abstract void setRenderState(Transform matrix);

	protected abstract void setModelMatrix(TransformStack matrix);

	public void setColorWriteMask(boolean red, boolean green, boolean blue) {
		Log2.logMessage("Gfx3D", "setColorWriteEnable", "Method is not supported by underlying 3D implementation!");
	}

	@Override
	public void applyTransform(float x, float y, float width, float height) {
		// Uses the same two-entry ring pattern as drawRect, here over quadBuffersA; setTransform
		// does the same over quadBuffersB.
		TextureSprite quad = quadBuffersA[ringIndexA++];
		RenderUtils.renderRect(quad, x, y, width, height);

		quad.setTexture(0, activeTexture);
		quad.render(this, ElementFactory.defaultElement, 255);
		ringIndexA %= quadBuffersA.length;
	}

	protected void drawSpriteQuad(Bitmap2 texture, float x, float y, float width,
			float height, int mask, float u, float v, float uWidth, float vHeight,
			int glyph) {

		RingSprite sprite = spriteBuffers[ringIndexD++];

		sprite.drawBitmap(texture, x, y, width, height, mask, u, v, uWidth, vHeight, glyph);

		sprite.render(this, ElementFactory.defaultElement, 255);
		ringIndexD %= spriteBuffers.length;
		
	}




	/**
	 * setCamera is skipped only when no transform is given, the camera is already current, it has
	 * not raised flag 2 since it was last applied, and cameraDirty is false. A non-null transform
	 * always reapplies the camera.
	 */
	public final void updateCamera(PerspectiveCamera camera,
			TransformStack transform) {
		boolean supportsView = (camera != null)
				&& camera.hasAnyFlag(2);

		if ((transform != null) || (currentCamera != camera) || supportsView
				|| cameraDirty)
			setCamera(camera, transform);

	}

	@Override
	public void setTransform(float x, float y, float width, float height) {
		TextureSprite quad = quadBuffersB[ringIndexB++];
		RenderUtils.renderRect(quad, x, y, width, height);

		quad.setTexture(0, activeTexture);
		quad.render(this, ElementFactory.defaultElement, 255);
		ringIndexB %= quadBuffersB.length;
	}


	

	/**
	 * Flag 16 triggers one resetState and is then cleared until something sets it again.
	 */
	protected void refreshState(int flags) {
		if (this.hasAnyFlag(16)) {
			resetState();
			removeFlags(16);
		}

	}

	@Override
	protected void setClipAndTransform(int x, int y, int width, int height) {
		super.setClipAndTransform(x, y, width, height);

		// Recomputes the main camera from the new clip size and marks it dirty.
		updateMainCamera();
	}

	protected abstract void applyState(int flags);

	/**
	 * Aspect stays 0, meaning the full area, when the projection's X scale is 0 or render bit 16
	 * is set on the camera. Otherwise getEffectiveHeight (the width/height ratio after
	 * setFromPixels, halved for stereo eyes) letterboxes the area. setCamera must have run first
	 * so that currentCamera is set.
	 */
	protected final void setViewportForCamera(int x, int y, int width,
			int height) {
		float aspect = 0.0f;

		final PerspectiveCamera camera = this.currentCamera;

		if (camera.getProjectionScaleX() != 0)
			if (!camera.hasAnyBits(5, 16))
				aspect = camera.getEffectiveHeight();

		setViewportScaled(x, y, width, height, aspect);
	}

	
	
	@Override
	public void setFlags(int rotation) {
		drawFlags(rotation, 3);
	}




	public final PerspectiveCamera getCamera(int camera) {
		return this.cameras[camera];
	}

	

	/**
	 * Forgets all cached applied state, so the next updateCamera and the next nonzero setState
	 * both reapply.
	 */
	protected void resetState() {
		cameraDirty = true;
		currentState = 0;
		lastFactor = 0.0f;
		lastScale = 1.0f;
		
	}

	protected final void setState(int newState) {
		// Only apply changed state

		if (newState != currentState) {
			currentState = newState;
			applyState(newState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the two entries of each sprite ring created in the constructor.
		for (int i = 0; i < 2; i++) {
			quadBuffersA[i].dispose();
			quadBuffersB[i].dispose();
			lineBuffers[i].dispose();
			spriteBuffers[i].dispose();	
		}
	}

	@Override
	protected ValueStack createPipeline() {
		return new DefaultStack(16);
	}

	public final RenderState2 getContext() {
		return (RenderState2) target;
	}

	public final QuadPainter getEffect() {
		return effect;
	}

	public final TransformStack getLocalTransform() {
		return localTransform;
	}

	public final TransformStack getCombinedTransform() {
		return combinedTransform;
	}


	/**
	 * Rebuilds the main camera from the clip size and the state tracker, using the half span as
	 * focal length, the scale as near plane and the far plane as far plane. A StereoCamera also
	 * gets its convergence from the span and its eye separation from the angle value for its view
	 * width. cameraDirty is set even when there is no main camera.
	 */
	public void updateMainCamera() {
		if (cameras[0] != null) {
			final Rect2D rasterState = this.clip;
			final PerspectiveCamera camera = cameras[0];

			final Lens viewState = getContext().getStateTracker();

			camera.setFromPixels(rasterState.width,
					rasterState.height, viewState.getHalfSpan(),viewState.getScale(),
					viewState.getFarPlane());

			if (camera instanceof StereoCamera) {
				StereoCamera stereo = (StereoCamera) camera;
				stereo.setConvergence(viewState.getSpan());
				stereo.setEyeSeparation(viewState.getAngleValue(stereo.getViewWidth()));
			}
		}

		cameraDirty = true;
	}

	public void resetNodes() {
		nodeCount = 0;
		currentState = 0; // Force re-apply
	}

	/**
	 * Draws the first nodeCount slots. Setting currentState to 0 before setState(-1) guarantees
	 * that applyState(-1) runs once per flush.
	 */
	protected final void flushNodes() {
		final int nodeCount = this.nodeCount;
		final TransformStack temporary = this.scratchMatrix;

		final TransformStack inverseTransform = this.combinedTransform;
		
		currentState = 0;
		this.setState(-1);
		
		for (int i = 0; i < nodeCount; i++) {
			final RenderSlot slot = nodeSlots[i];

			if (slot.dirty) {
				// A slot whose target mode is 0 gets a null model transform. The others share
				// scratchMatrix, loaded from combinedTransform with the slot buffer's components
				// copied in at 0.
				TransformStack modelTransform = null;

				// Combine camera inverse with the slot transform
				if (slot.target.mode != 0) {
					temporary.combineWith(inverseTransform);
					temporary.copyComponents(0, slot.buffer);

					modelTransform = temporary;
				}
					

				drawSlot(slot, modelTransform);
			}

		}

	}

	protected final void refreshState() {
		refreshState(getFlags());
	}

}
