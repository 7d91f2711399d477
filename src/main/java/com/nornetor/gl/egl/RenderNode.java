/*
 * Abstract Renderer3D for the EGL path in which setters mostly record state and raise dirty flags.
 * drawPrimitive only queues a VertexBufferSet, and flushPending later applies it. The upload hooks
 * (uploadIndices, uploadBuffer, setRange and the block uploads) have empty bodies here and are
 * what ByteBufferNode calls during render. The constructor builds stroke, color and gradient
 * stores plus one VtxBindings per texture unit, and onDestroy disposes the stores.
 */
package com.nornetor.gl.egl;

import com.nornetor.render.anim.ColorUtil;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.gfx.vertex.VtxArray;
import com.nornetor.gfx.vertex.VtxBindings;
import com.nornetor.gfx.vertex.VtxBuffer;
import com.nornetor.sprite.appearance.ColorState;
import com.nornetor.sprite.appearance.Gradient;
import com.nornetor.sprite.appearance.StateFactory;
import com.nornetor.sprite.appearance.Stroke;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.b.r.transform.TransformUniformScale;

import java.nio.ByteBuffer;

public abstract class RenderNode extends Renderer3D
{
	/**
	 * Origin in homogeneous form, w = 1.
	 */
	protected static final float[] ORIGIN_VECTOR = {0, 0, 0, 1};

	private VtxArray primaryTexture;
	private VtxArray secondaryTexture;
	private VtxArray tertiaryTexture;
	private VtxArray[] textureArray;
	private TransformUniformScale primaryMaterial;
	private TransformUniformScale[] materialArray;

	protected boolean needsRebuild;
	protected TransformStack transformState;
	/**
	 * Set when the model matrix is replaced.
	 */
	protected boolean transformDirty;
	protected Transform appearance;
	protected TransformUniformScale material;
	protected boolean stateDirty;
	protected Stroke vertexArray;
	protected ColorState slotHolder;
	protected Gradient indexBuffer;
	protected int dimensions;
	protected boolean visible;
	/**
	 * Set whenever setRenderOrder is called.
	 */
	protected boolean hasPendingUpdate;
	public boolean writeRed;
	public boolean writeGreen;
	public boolean writeBlue;
	protected VtxArray[] slotArray;
	protected int slotCount;
	protected VertexBufferSet currentState;
	protected VertexBufferSet pendingState;

	/**
	 * Receives the float colour components in storeFlags.
	 */
	protected final float[] scratchVector = ColorUtil.newFloatBuffer(2);

	/**
	 * ByteBufferNode compares index 1 with its own buffer id to skip binding it again.
	 */
	protected int[] sizes = new int[2];
	protected final EglRenderer context;
	protected final Stroke vertexStore;
	protected final ColorState colorStore;
	protected final Gradient normalStore;
	/**
	 * One binding per texture unit, maxTextures in all.
	 */
	protected final VtxBindings[] attributeArray;
	protected final VtxArray uvStore;

	protected RenderNode(EglRenderer ctx)
	{
		super(ctx);
		context = ctx;
		StateFactory intFactory = (StateFactory) ctx.getFactory();
		vertexStore = (Stroke) intFactory.newObjectOfTypeOnly(Stroke.CODE_STROKE);
		colorStore = (ColorState) intFactory.newObjectOfTypeOnly(ColorState.CODE_COLOR_STATE);
		normalStore = (Gradient) intFactory.newObjectOfTypeOnly(Gradient.CODE_GRADIENT);
		attributeArray = new VtxBindings[maxTextures];
		for (int i = 0; i < maxTextures; i++)
		{
			attributeArray[i] = new VtxBindings();
		}
		uvStore = intFactory.createAttributeArray(1, 4, 1, 1);
	}

	public void uploadIndices(int slotIndex, int limit, int indexIndex, short[] indexArray) {
		EglRenderer.ignore();
	}

	protected void uploadBuffer(int slotIndex, ByteBuffer byteBuffer, int numBytes, int indexIndex) {
		EglRenderer.ignore();
	}

	protected void uploadBufferStrided(int slotIndex, ByteBuffer byteBuffer, int numBytes, int indexIndex, int stride) {
		EglRenderer.ignore();
	}

	@Override
	public final void drawPrimitive(VtxBuffer arrayBufferObject) {
		// Only queues the set; the cast requires a VertexBufferSet.
		pendingState = (VertexBufferSet)arrayBufferObject;
	}

	@Override
	protected void setCamera(PerspectiveCamera camera, TransformStack modelMatrix) {
		super.setCamera(camera, modelMatrix);
		stateDirty = true;
	}

	@Override
	public void setRenderState(Transform transform) {
		appearance = transform;
		stateDirty = true;
	}

	/**
	 * Flags rise only when a reference actually changes; a null texenvState clears every unit, and
	 * a non-null one needs at least maxTextures entries.
	 */
	protected final void setMaterials(TransformUniformScale material, TransformUniformScale[] texenvState) {
		if(material != this.material) {
			this.material = material;
			stateDirty = true;
		}

		for(int i = 0; i < maxTextures; i++) {
			VtxBindings attributeState = attributeArray[i];
			TransformUniformScale textureState;
			if (texenvState == null) {
				textureState = null;
			} else {
				textureState = texenvState[i];
			}
			if(textureState != attributeState.colorBuffer) {
				attributeState.colorBuffer = textureState;
				attributeState.dirty = true;
			}
		}
	}

	@Override
	protected void setModelMatrix(TransformStack matrix) {
		transformState = matrix;
		transformDirty = true;
	}

	@Override
	public void setColorWriteMask(boolean diffuseFlag, boolean colorFlag, boolean flag_2) {
		this.writeRed = diffuseFlag;
		this.writeGreen = colorFlag;
		this.writeBlue = flag_2;
		// Besides the three write flags, the active colour slot becomes colorStore.
		slotHolder = colorStore;
	}

	protected void uploadBlocks(VertexBuffer[] buffers, TransformUniformScale primary, TransformUniformScale[] secondary) {
		EglRenderer.ignore();
	}

	protected void uploadBlocksAt(VertexBuffer[] textureBuffers, TransformUniformScale primaryTexState, TransformUniformScale[] texStates, int drawIndex) {
		EglRenderer.ignore();
	}

	@Override
	public void storeFlags(int newDimensions) {
		// Colour floats are converted only for a changed value, but hasPendingUpdate is set on
		// every call.
		if (newDimensions != flags)
		{
			ColorUtil.colorToFloats(newDimensions, 2, scratchVector, 0);
			super.storeFlags(newDimensions);
		}

		hasPendingUpdate = true;
	}

	protected void setRange(int slot, int bufferIndex)
	{
		EglRenderer.ignore();
	}

	/****
	 * Applies the pending buffer set, or uploads the gathered texture arrays
	 */
	protected void flushPending() {
		if (pendingState != null)
		{
			// A pending set equal to the current one is not applied again and stays pending.
			if (pendingState != currentState)
			{
				pendingState.apply(this);
				currentState = pendingState;
				pendingState = null;
			}
		}
		else if (primaryTexture != null)
		{
			uploadBlocks(VertexBufferSet.gather(
				primaryTexture, secondaryTexture, tertiaryTexture, textureArray), primaryMaterial, materialArray);
			primaryTexture = null;
		}
	}

	/**
	 * With no primary texture, flag 1 of the pending set, or else of the current set, is returned,
	 * so one of them must exist. Otherwise the result starts at 1 and ORs 2, 4 and 0x40 for the
	 * secondary texture, tertiary texture and array; primary plus tertiary gives 5.
	 */
	protected final int computeFlags() {
		int flags = 1;
		if(primaryTexture == null) {
			if(pendingState != null) {
				flags = pendingState.getFlagAt(1);
			} else {
				flags = currentState.getFlagAt(1);
			}
		} else {
			if(primaryTexture == null) {
				flags = 0;
			}
			if(secondaryTexture != null) {
				flags |= 2;
			}
			if(tertiaryTexture != null) {
				flags |= 4;
			}
			if(textureArray != null) {
				flags |= 0x40;
			}
		}
		return flags;
	}

	@Override
	protected void onDestroy()
	{
		// Disposes the four stores made in the constructor.
		super.onDestroy();
		vertexStore.dispose();
		colorStore.dispose();
		normalStore.dispose();
		uvStore.dispose();
	}
}
