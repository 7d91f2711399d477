/*
 * Draws live particles as textured quads through one MeshBuffer batch, created in the constructor
 * and sized in allocate. render sets an x/y basis from the renderer's transform, then either
 * rotates it by the accumulated system rotation or replaces it with per-particle angles, and adds
 * one quad and its color data per live particle. The static scratch vectors and transform are
 * shared by every instance, so each render overwrites them. init reseeds frame indices and angles
 * after the base init.
 */
package com.nornetor.b.o.d.particles.emitter;

import com.nornetor.array.ArrayUtils;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.Graphics;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.MeshBuffer;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.GlyphRegion;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.world.entity.GameWorld;

public abstract class ParticleSystem2 extends ParticleSystem {
	// scratch objects shared by all instances
	private static final Vec3 tempDirA = new Vec3();
	private static final Vec3 tempDirB = new Vec3();
	private static final Vec3 tempBasis = new Vec3();
	private static final TransformStack tempTransform = new DefaultTarget();
	
	/**
	 * Basis rotated by theta in the x/y plane: theta 0 gives dirA (1,0,0) and dirB (0,1,0).
	 */
	protected static void setAxes(float theta, Vec3 dirA, Vec3 dirB) {
		float c = (float) Math.cos(theta);
		float s = (float) Math.sin(theta);
		dirA.x = c;
		dirA.y = s;
		dirA.z = 0f;
		dirB.x = -s;
		dirB.y = c;
		dirB.z = 0;
	}
	
	/**
	 * Copies the renderer's combined transform, combines the copy with it, puts trans in slot 0
	 * and applies tempDirA and tempDirB as its basis, then releases the combined transform.
	 */
	protected static void beginTransform(Renderer3D gfx, Transform trans,
			Vec3 dirA, Vec3 dirB) {
		Transform combined = gfx.getCombinedTransform();
		DefaultTarget local = (DefaultTarget) combined.obtainCopy();
		local.combineWith(combined);
		local.setTransform(0, trans);
		applyBasis(local, tempDirA, tempDirB);
		combined.releaseAll();
	}

	protected static void applyBasis(DefaultTarget trans, Vec3 dirA, Vec3 dirB) {
		trans.setBasis(dirA, dirB, null, 1, true);
	}

	/**
	 * Rotates both vectors by theta about their cross product, the normal of the plane they span.
	 */
	protected static void rotateBasis(float theta, Vec3 dirA, Vec3 dirB) {
		tempBasis.setCross(dirA, dirB);
		tempTransform.setRotationAll(theta, tempBasis.x, tempBasis.y, tempBasis.z);
		tempTransform.accumulateInto(dirA, 0);
		tempTransform.accumulateInto(dirB, 0);
	}
	
	private float rotation;
	private float rotationSpeed;

	protected float[] particleAngles;
	protected float[] particleSpins;
	
	private final ParticleFrame[] frames;
	protected final Bitmap2 texture;
	private MeshBuffer batch;
	
	protected ParticleSystem2(GameWorld world,
			int particleCount, int duration, int reviveTime,
			Bitmap2 tex, int width, int height,
			int pos, int col) {
		this(world, particleCount, duration, reviveTime,
				new ParticleFrame[] { new ParticleFrame(1f, 1, tex, width, height) }, tex, pos, col);
	}
	
	protected ParticleSystem2(GameWorld world,
			int particleCount, int duration, int reviveTime,
			ParticleFrame[] types, Bitmap2 tex,
			int pos, int col) {
		super(world, particleCount, duration, reviveTime, types, pos, col);
		this.frames = types;
		this.texture = tex;
		
		GeometryFactory cam = (GeometryFactory) world.getCamera();
		if (hasAllBits(3, 16)) {
			batch = cam.createBatch(68);
			batch.addFlags(40);
		}
		else {
			batch = cam.createBatch(64);
			batch.addFlags(8);
		}
		// Flag 16 is added when getEmitterTotal or getEmitterCount(0) exceeds one; allocate then
		// skips filling one fixed region into all quads.
		if (getEmitterTotal() > 1 || getEmitterCount(0) > 1)
			batch.addFlags(16);
		// createState is overridable and runs during construction, so texture must already be
		// assigned for overrides that apply it.
		ParentNode node = createState(cam);
		cam.load(node);
		batch.setCache(node);
		batch.setMaterial(tex, types[0].region.getLayoutFlag());
	}

	protected ParentNode createState(GeometryFactory geo) {
		return (ParentNode) geo.newObjectOfTypeOnly(412);
	}
	
	@Override
	protected void advanceDepth(int time) {
		// Speed π/6 with time 500 adds π/12.
		rotation += time * rotationSpeed / 1000f;
		super.advanceDepth(time);
	}
	
	@Override
	public void render(Graphics gfx, Transform trans, int alpha) {
		if (liveCount <= 0)
			return;
		Renderer3D gfx3 = (Renderer3D) gfx;
		beginTransform(gfx3, trans, tempDirA, tempDirB);
		if (rotation != 0f)
			rotateBasis(rotation, tempDirA, tempDirB);
		
		float[] pos = positions;
		float[] dimensions = sizes;
		byte[] argb = colors;
		boolean premultiply = alphaPremultiplied;
		GlyphRegion def = frames[0].region;
		boolean varying;
		float defaultHeight;
		// One frame with one cell lets every quad use addQuad with a shared height ratio;
		// otherwise each particle picks its own region, cell and image.
		if (frames.length == 1 && def.cellCount == 1) {
			varying = false;
			defaultHeight = def.getAscent();
		}
		else {
			varying = true;
			defaultHeight = 0;
		}
		
		batch.refreshBuffers();
		// frame and image keep their last value between particles when indices or flags is null.
		short frame = 0;
		byte image = 0;
		// born indexes slots, i their xyz positions and k their color bytes; slots with age
		// Integer.MIN_VALUE are free and skipped.
		for (int born = 0, ageCounter = 0, i = 0, k = 0;
				ageCounter < liveCount;
				born++, i += 3, k += vertexStride) {
			if (ages[born] != Integer.MIN_VALUE) {
				if (particleAngles != null)
					setAxes(particleAngles[born], tempDirA, tempDirB);
				float size = dimensions[born];
				float x = pos[i+0], y = pos[i+1], z = pos[i+2];
				if (varying) {
					GlyphRegion region = textures == null ? def : frames[textures[born]].region;
					if (indices != null)
						frame = indices[born];
					if (flags != null)
						image = flags[born];
					batch.addTransformedQuad(x, y, z, size, 
							region.getAscent() * size,
							tempDirA, tempDirB,
							36,
							region.cellLeft(frame),
							region.cellTop(frame),
							region.u, region.v, image);
				}
				else {
					batch.addQuad(x, y, z, size, size * defaultHeight, tempDirA, tempDirB);
				}
				if (argb != null) {
					if (premultiply) {
						// Premultiplies into scratchBuffer and writes that instead of the stored
						// bytes.
						ColorUtil.premultiplyBytes(argb, k, scratchBuffer, 0, 1);
						batch.writeExtraQuad(scratchBuffer, 0);
					}
					else
						batch.writeExtraQuad(argb, k);
				}
				ageCounter++;
			}
		}
		
		if (argb == null)
			gfx3.storeFlags(defaultColor);
		batch.draw(gfx3, trans, alpha);
	}

	/**
	 * The loop is bounded by particleAngles, so particleSpins must be at least as long; with -2π
	 * and 2π the range is 4π.
	 */
	protected void randomizeAngularSpeeds(float min, float max) {
		float range = max - min;
		for (int i = 0; i < particleAngles.length; i++) {
			particleSpins[i] = min  + range * MathUtils.randomFloat();
		}
	}

	@Override
	protected void expandBounds(AxisBox b) {
		float[] pos = positions;
		float[] sizes = this.sizes;
		int i = 0;
		for (int k = 0, ageCounter = 0; ageCounter < liveCount; k++) {
			if (ages[k] != Integer.MIN_VALUE) {
				float x = pos[i+0], y = pos[i+1], z = pos[i+2];
				float r = sizes[k];
				// Each particle adds a square of half-size r in x and y at its own z.
				b.includeExtents(x - r, y - r, z, x + r, y + r, z);
				ageCounter++;
			}
			i += 3;
		}
	}
	
	@Override
	public void allocate(int particleCount) {
		super.allocate(particleCount);
		// Angle and spin arrays exist only when their flag bits are set; later code tests them for
		// null.
		if (hasAllBits(3, 256))
			particleAngles = new float[particleCount];
		if (hasAllBits(3, 512))
			particleSpins = new float[particleCount];
		batch.getMaterial();
		batch.setVertexCount(particleCount);
		if (!batch.hasFlag(16)) {	//copy fixed region
			GlyphRegion region = frames[0].region;
			batch.fillQuads(region.cellX(0), region.cellY(0),
					region.u, region.v, 0);
		}
		if (hasAllBits(3, 16)) {
			batch.setColor(defaultColor);
		}
	}
	
	public void setRotationSpeed(float theta) {
		this.rotationSpeed = theta;
	}
	
	public final GlyphRegion getRegion(int i) {
		return frames[i].region;
	}
	
	public final float getFrameSize(int i) {
		return getRegion(i).getAscent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		batch.dispose();
	}

	protected void findOldest() {
		// With this flag each particle gets a random start frame bounded by its type's emitter
		// count, type 0 when textures is null; otherwise all indices are reset to 0.
		if (hasAllFlags(16777216)) {
			if (textures == null) {
				int n = getEmitterCount(0);
				for (int i = 0; i < indices.length; i++)
					indices[i] = (short) MathUtils.randomInt(n);
			}
			else {
				for (int i = 0; i < indices.length; i++) {
					int n = getEmitterCount(textures[i]);
					indices[i] = (short) MathUtils.randomInt(n);
				}
			}
		}
		else
			ArrayUtils.fill(indices, (short) 0, 0, indices.length);
	}
	
	@Override
	public void init() {
		super.init();
		// Reseeding runs after the base init and only for arrays that exist.
		if (indices != null)
			findOldest();
		if (particleAngles != null)
			randomizeRotations();
	}

	protected void randomizeRotations() {
		randomizeAngles();
		if (particleSpins != null)
			randomizeAngularSpeeds(-(float) Math.PI * 2, (float) Math.PI * 2);
	}

	protected void randomizeAngles() {
		for (int i = 0; i < particleAngles.length; i++) {
			particleAngles[i] = (float) Math.PI * 2 * MathUtils.randomFloat();
		}
	}
}
