/*
 * Base for quad-based vertex buffers that fill position, colour and optional per-vertex extra
 * arrays on the CPU and then upload them into a vertex set from the owner. setVertexCount must run
 * before quads are added: it rebuilds the vertex set with room for six vertices per quad and,
 * through refreshBuffers, sizes the arrays and resets offsets. Subclasses write data through
 * addQuad and addVertex, setMaterial keeps child 0 of the cache bound to the texture, and draw
 * uploads the extra bytes and issues one draw using the number of positions written. Flag bits
 * 0x08/0x10/0x20 request offset resets, and 0x40/0x80/0x100 mark data to be uploaded.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.b.support.ArrayTypes;

public abstract class MeshBuffer extends RenderBase {
	/**
	 * Set once, by the first constructor that finds colorScratch null, and shared by every
	 * instance afterwards.
	 */
	private static int	colorFormatIndex;
	private static int	colorSize;
	private static byte colorScratch[]		= null;
	protected static final int	permutations[][]	= {
		{0, 2, 3, 1},
		{2, 3, 1, 0},
		{3, 1, 0, 2},
		{1, 0, 2, 3},
		{2, 0, 1, 3},
		{3, 2, 0, 1},
		{1, 3, 2, 0},
		{0, 1, 3, 2},
	};

	private Bitmap2 material;
	/**
	 * Starts at -1 so that the first setVertexCount call, even with 0, always creates a vertex
	 * set.
	 */
	private int   count = -1;
	protected int   positionOffset;
	protected int   colorOffset;
	protected int   extraOffset;
	protected Object positionBuffer;
	protected Object colorBuffer;
	protected byte    extraBuffer[];
	protected final short positionAttr;
	protected final short colorAttr;
	protected final short extraAttr;

	public MeshBuffer(MeshBuffer source) {
		super(source);
		count = source.count;
		positionOffset = source.positionOffset;
		colorOffset = source.colorOffset;
		extraOffset = source.extraOffset;
		positionBuffer = ArrayUtils.convertTo(source.positionBuffer, positionBuffer);
		positionAttr = source.positionAttr;
		colorBuffer = ArrayUtils.convertTo(source.colorBuffer, colorBuffer);
		colorAttr = source.colorAttr;
		extraBuffer = ArrayUtils.copyOf(source.extraBuffer, extraBuffer);
		extraAttr = source.extraAttr;
	}

	public MeshBuffer(GeometryFactory owner, int positionAttr, int colorAttr, int extraAttr) {
		super(owner, 4);
	
		if (colorScratch == null) {
			colorFormatIndex = owner.getRenderer3().getBufferStore().getInt("vertexColorFormat");
			colorSize = ColorUtil.bytesPerPixel(colorFormatIndex);
			colorScratch = new byte[colorSize];
		}
	
		this.positionAttr = (short)positionAttr;
		this.colorAttr = (short)colorAttr; 
		this.extraAttr = (short)extraAttr;
	
		addFlags(64);
	
		// Colour and extra arrays are optional; -1 means the attribute is absent, so neither its
		// array nor its flag is set up.
		if (colorAttr != -1) {
			addFlags(128);
		}
		if (extraAttr != -1) {
			addFlags(256);
		}
	}

	public abstract void addQuad(float cx, float cy, float cz, float radius, float z, Vec3 right, Vec3 up);

	public void addTransformedQuad(float cx, float cy, float cz, float offsetX, float offsetY, Vec3 right, Vec3 up, int anchor, float l, float t, float r, float b, int transform) {
		// Centred (hcenter | vcenter) and untransformed quads need no layout
		if (anchor == 36 && transform == 0) {
			addQuad(cx, cy, cz, offsetX, offsetY, right, up);
		} else {
			// Lays out a rectangle of the full size (twice each half-size) around the origin using
			// the anchor and transform, then recentres it: x and y are the centre of the laid-out
			// box, with y negated, and that centre is moved along the right and up vectors from
			// (cx, cy, cz).
			GeometryUtils.layoutRect(0.0f, 0.0f, 0.0f, 2.0f * offsetX, 2.0f * offsetY, 0.0f, anchor, transform, sharedCache);
			float a = sharedCache.getWidth() * 0.5f;
			float b1 = sharedCache.getHeight() * 0.5f;
			float x = sharedCache.minX + a;
			float y = -(sharedCache.minY + b1);
			float px = right.x * x + cx + up.x * y;
			float py = right.y * x + cy + up.y * y;
			float pz = x * right.z + cz;
			addQuad(px, py, y * up.z + pz, a, b1, right, up);
		}
		addVertex(l, t, r, b, transform);
	}

	/**
	 * Every quad gets the same texture coordinates and colour, and 0x80 marks the colour data for
	 * upload.
	 */
	public void fillQuads(float x1, float y1, float x2, float y2, int color) {
		colorOffset = 0;
		for (int i = 0; i < count; ++i) {
			addVertex(x1, y1, x2, y2, color);
		}
		flags |= 0x80;
	}

	public void setMaterial(Bitmap2 texture, int filterMode) {
		material = texture;
	
		Appearance child = cache.getChild(0);
		if (child == null) {
			// The first call creates the binding; later calls only retarget it when the texture
			// changes, so its other settings survive.
			Appearance node = owner.createVertexBinding(material);
	
			if (autoRefresh) {
				node.resetParams();
			}
	
			cache.setChild(0, node);
		} else if (child.getTarget() != texture) {
			child.setTarget(texture);
		}
	}

	public void draw(Renderer3D renderer, Transform transform, int filterMode) {
		// Positions hold three floats per vertex, so this counts vertices written: an offset of 18
		// means 6 vertices, and nothing is drawn when none were written.
		int	tCount = positionOffset / 3;
		if (tCount <= 0) return;

		cache.render(renderer, filterMode);

		uploadExtra(tCount);
		renderer.setRenderState(transform);
		renderer.drawPrimitive(this.transform);
		// The single-element scratch array is static, so every instance shares it for passing the
		// vertex count.
		indexScratch[0] = (short)tCount;
		renderer.applyGeometry(kind, null, indexScratch);
	}

	protected abstract void addVertex(float s1, float t1, float s2, float t2, int transform);

	public final void setVertexCount(int value) {
		// The vertex set is rebuilt only when the count changes, while refreshBuffers runs on
		// every call.
		if (value != count) {
			count = value;
	
			if (transform != null) {
				transform.dispose();
			}
			transform = owner.createVertexSetOfType(64);
	
			if (count > 0) {
				// Six vertices are reserved per quad: for 10 quads, 60 vertices, which
				// ensureBuffers matches with 180 position entries, 120 colour entries and 60 times
				// colorSize extra bytes.
				int	sourceCount = count * 6;
				buildGeometry(sourceCount);
			}
		}
		refreshBuffers();
	}

	public void refreshBuffers() {
		// Each of bits 0x08, 0x10 and 0x20 rewinds its array's write offset and marks that array
		// for upload again.
		if ((flags & 0x08) != 0) {
			positionOffset = 0;
			flags |= 0x40;
		}
	
		if ((flags & 0x10) != 0) {
			colorOffset = 0;
			flags |= 0x80;
		}
	
		if ((flags & 0x20) != 0) {
			extraOffset = 0;
			flags |= 0x100;
		}
		ensureBuffers(count);
	}

	protected void buildGeometry(int vertexCount) {
		transform.reset();
		transform.setArray(1, owner.createAttributeArray(1, positionAttr, 3, vertexCount));
	
		if (colorAttr != -1) {
			transform.setArrayAt(5, 0, owner.createAttributeArray(5, colorAttr, 2, vertexCount));
		}
	
		if (extraAttr != -1) {
			transform.setArray(3, owner.createAttributeArray(3, extraAttr, colorSize, vertexCount));
		}
	}
	
	public void setExtraData(byte data[]) {
		// Repeats the data through ArrayUtils.tile for count*6 entries and then sets the offset to
		// the end, so uploadExtra sends the whole buffer.
		int	tCount = this.count * 6;
		ArrayUtils.tile(this.extraBuffer, data, 0, tCount);
		extraOffset = tCount * colorSize;
		flags |= 0x100;
	}

	public final Bitmap2 getMaterial() {
		return material;
	}

	public void writeExtraQuad(byte bytes[], int offset) {
		byte dest[] = extraBuffer;
	
		// After the first quad, the value is written twice more before the quad's four copies, so
		// the first quad takes four slots and each later one takes six.
		if (extraOffset > 0) {
			System.arraycopy(bytes, offset, dest, extraOffset, colorSize);
			extraOffset += colorSize;
			System.arraycopy(bytes, offset, dest, extraOffset, colorSize);
			extraOffset += colorSize;
		}
	
		System.arraycopy(bytes, offset, dest, extraOffset, colorSize);
		extraOffset += colorSize;
		System.arraycopy(bytes, offset, dest, extraOffset, colorSize);
		extraOffset += colorSize;
		System.arraycopy(bytes, offset, dest, extraOffset, colorSize);
		extraOffset += colorSize;
		System.arraycopy(bytes, offset, dest, extraOffset, colorSize);
		extraOffset += colorSize;
	}
	
	protected void ensureBuffers(int tCount) {
		int newSize = tCount * 3 * 6;
		// An array is reallocated only when its length differs, and only then is its offset reset
		// to 0.
		if (positionBuffer == null || ArrayTypes.lengthOf(positionBuffer) != newSize) {
			positionBuffer = ArrayTypes.newArray(positionAttr, newSize);
			positionOffset = 0;
		}
	
		if (colorAttr != -1) {
			newSize = tCount * 2 * 6;
			if (colorBuffer == null || ArrayTypes.lengthOf(colorBuffer) != newSize) {
				colorBuffer = ArrayTypes.newArray(colorAttr, newSize);
				colorOffset = 0;
			}
		}
		if (extraAttr != -1) {
			newSize = tCount * colorSize * 6;
			if (extraBuffer == null || extraBuffer.length != newSize) {
				extraBuffer = new byte[newSize];
				extraOffset = 0;
			}
		}
	}
	
	public void setColor(int color) {
		ColorUtil.colorToBytes(color, colorFormatIndex, colorScratch, 0);
		setExtraData(colorScratch);
	}
	
	protected void uploadExtra(int tCount) {
		if ((flags & 0x100) != 0) {
			// Sends extraOffset/colorSize entries, which is the number of vertices written.
			transform.getArrayAt(3, 0).setBytes(extraBuffer, 0, extraOffset / colorSize);
			flags &= ~0x100;
	
			// Without bit 0x20 the extras are not rewritten each refresh, so the CPU copy is
			// dropped after one upload.
			if ((flags & 0x20) == 0) {
				extraBuffer = null;
			}
		}
	}

	static short indexScratch[] = new short[1];
}
