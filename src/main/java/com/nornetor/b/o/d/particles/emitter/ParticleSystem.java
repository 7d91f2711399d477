/*
 * Pools particles in parallel per-slot arrays; a slot is free when its age is Integer.MIN_VALUE,
 * and liveCount counts the live slots. allocate must run first and creates only the arrays whose
 * bits are set in bit group 3. Particles enter through the addParticle methods, and each
 * advanceDepth runs the subclass's updateParticles, which moves, fades or removes them using the
 * protected helpers, before ages grow. Bounds are either grown on each add or recomputed from all
 * live particles. The vertex colour layout is read once from the camera's buffer settings and
 * shared by every instance.
 */
package com.nornetor.b.o.d.particles.emitter;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.ReadyState;
import com.nornetor.geometry.AxisBox;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.Renderable;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.settings.PropertyStore;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;

public abstract class ParticleSystem extends SceneNode implements Renderable,
		ReadyState {
	/**
	 * These statics are filled by the first constructor call, with vertexFormat -1 as the
	 * not-yet-read marker, and are then shared by all systems.
	 */
	protected static boolean alphaPremultiplied = false;
	protected static int vertexFormat = -1;
	protected static int vertexStride = 0;
	protected static int colorOffset = -1;
	protected static byte[] scratchBuffer;
	/**
	 * While this is Integer.MIN_VALUE, advanceDepth skips its periodic bounds refresh.
	 */
	private int emitInterval = Integer.MIN_VALUE;
	protected float[] positions;
	protected float[] velocities;
	protected float[] sizes;
	protected byte[] colors;
	protected byte[] textures;
	protected short[] indices;
	protected byte[] flags;
	// Integer.MIN_VALUE marks a free slot
	protected int[] ages;
	protected int liveCount;
	private int emitTimer;
	private final ParticleType[] emitters;
	protected final int defaultColor;
	/**
	 * The base colour encoded in the vertex format; its alpha byte at colorOffset is the maximum
	 * alpha used by the fades.
	 */
	protected final byte[] vertexData;
	private float timeScale;

	ParticleSystem(GameWorld world, int id, int key, int flags,
			ParticleType[] emitters, int color, int defaultColor) {
		super(world, id, key);
		if (vertexFormat == -1) {
			PropertyStore settings = ((RenderState2) world.getCamera()
					.initEntities()).getBufferStore();
			vertexFormat = settings.getInt("vertexColorFormat");
			vertexStride = ColorUtil.bytesPerPixel(vertexFormat);
			colorOffset = ColorUtil.channelIndex(vertexFormat, 3);
			alphaPremultiplied = settings
					.getBoolean("tex2DAlphaPremultiplyPreferred");
			scratchBuffer = new byte[vertexStride];
		}
		this.emitters = emitters;
		// These become bit group 3, which allocate reads: 0x9 always requests positions and ages,
		// and 32 adds texture indices when there is more than one emitter.
		flags |= (emitters.length > 1 ? 32 : 0) | 0x9;
		setBits(3, flags);
		vertexData = new byte[vertexStride];
		ColorUtil.colorToBytes(color, vertexFormat, vertexData, 0);
		this.defaultColor = defaultColor;
	}

	/**
	 * Returns the live slot with the largest age, or slot 0 if no age exceeds 0; it returns -1
	 * only when nothing is live.
	 */
	private int findOldest() {
		if (liveCount == 0)
			return -1;
		int counted = 0;
		int recorded = 0;
		int longest = 0;
		for (int i = 0; counted < liveCount; i++) {
			if (ages[i] == Integer.MIN_VALUE)
				continue;
			if (ages[i] > longest) {
				recorded = i;
				longest = ages[i];
			}
			counted++;
		}
		return recorded;
	}

	public int addParticle(float priX, float priY, float priZ, float f,
			float g, float h, float aliveTime) {
		return addParticleColored(priX, priY, priZ, f, g, h, aliveTime,
				defaultColor);
	}

	public int addParticleColored(float priX, float priY, float priZ, float f,
			float g, float h, float aliveTime, int initColor) {
		// With no free slot, the oldest particle is evicted only if bit 24 is set; otherwise -1 is
		// returned and nothing is stored.
		int i = ArrayUtils.indexOf(ages, Integer.MIN_VALUE);
		// when full, the oldest particle may be replaced
		if (i == -1 && hasAllFlags(1 << 0x18)) {
			i = findOldest();
			removeParticle(i);
		}
		if (i != -1) {
			int i3 = i * 3;
			positions[i3 + 0] = priX;
			positions[i3 + 1] = priY;
			positions[i3 + 2] = priZ;
			if (velocities != null) {
				velocities[i3 + 0] = f;
				velocities[i3 + 1] = g;
				velocities[i3 + 2] = h;
			}
			// The last argument goes into the size slot, which the bounds code uses as the
			// half-width of the particle's box.
			sizes[i] = aliveTime;
			ages[i] = 0;
			if (colors != null) {
				ColorUtil.colorToBytes(initColor, vertexFormat, scratchBuffer,
						0);
				System.arraycopy(scratchBuffer, 0, colors, i * vertexStride,
						vertexStride);
			}
			liveCount++;
			// Incremental bounds: a cube of half-width aliveTime around the new particle is merged
			// in unless the current bounds already contain it, which containment reports as 2;
			// each obtain is matched by a recycle.
			if (hasAllFlags(0x800000)) {
				AxisBox bounds = getBounds();
				AxisBox extent = AxisBox.obtain();
				extent.setFromCenter(priX, priY, priZ, aliveTime);
				if (bounds == null)
					updateBounds(extent);
				else {
					int c = bounds.containment(extent);
					if (c != 2) {
						extent.includeBox(bounds);
						updateBounds(extent);
					}
				}
				shape.updateSecondary(getTransform());
				AxisBox.recycle();
			}
		}
		return i;
	}

	/**
	 * Each optional array is written only if allocate created it, and the values are narrowed to
	 * byte or short.
	 */
	public int addParticleFull(float priX, float priY, float priZ, float f,
			float g, float h, float aliveTime, int i, int texIndex,
			int attrValue, int userIndex) {
		int particleIndex = addParticleColored(priX, priY, priZ, f, g, h,
				aliveTime, i);
		if (particleIndex != -1) {
			if (textures != null)
				textures[particleIndex] = (byte) texIndex;
			if (indices != null)
				indices[particleIndex] = (short) attrValue;
			if (flags != null)
				flags[particleIndex] = (byte) userIndex;
		}
		return particleIndex;
	}

	@Override
	protected AxisBox applyFilter(AxisBox internal, AxisBox proposed) {
		// The internal box is ignored, and the proposed box is overwritten with bounds computed
		// from the live particles.
		computeBounds(proposed);
		return proposed;
	}

	protected void integrate(float elapsed, float gravity) {
		int pI3 = 0;
		// Like the other scans, this stops once liveCount live slots (read at the start) have been
		// seen; it needs velocities to be allocated.
		for (int counted = 0, i = 0, verts = liveCount; counted < verts; i++, pI3 += 3) {
			if (ages[i] == Integer.MIN_VALUE)
				continue;
			counted++;
			positions[pI3 + 0] += velocities[pI3 + 0] * elapsed;
			positions[pI3 + 1] += velocities[pI3 + 1] * elapsed;
			positions[pI3 + 2] += velocities[pI3 + 2] * elapsed;
			// A particle is dropped once its bottom goes below the timeScale field; with y = 1,
			// size 0.5 and timeScale 0.6 it is removed.
			if (positions[pI3 + 1] - sizes[i] < timeScale) {
				removeParticle(i);
			} else {
				// Gravity changes the vertical velocity only after the position step, so it takes
				// effect on the next call.
				velocities[pI3 + 1] += gravity * elapsed;
			}
		}
	}

	protected void fadeByAge(float elapsed, int start, int end) {
		int counted = 0;
		int ci = colorOffset;
		// With start 1000, end 2000 and maxAlpha 200, age 1500 gives 200 - 500*200/1000 = 100;
		// younger particles get 0xff, not maxAlpha.
		int maxAlpha = (vertexData[colorOffset] & 0xff);
		int delta = end - start;
		for (int i = 0, verts = liveCount; counted < verts; i++, ci += vertexStride) {
			if (ages[i] == Integer.MIN_VALUE)
				continue;
			counted++;
			if (ages[i] >= end)
				removeParticle(i);
			else if (ages[i] >= start)
				colors[ci] = (byte) (maxAlpha - ((ages[i] - start) * maxAlpha / delta));
			else
				colors[ci] = (byte) 0xff;
		}
	}

	protected void updateCounters(float elapsed, int range, boolean keepAlive) {
		for (int counted = 0, i = 0, verts = liveCount; counted < verts; i++) {
			if (ages[i] == Integer.MIN_VALUE)
				continue;
			counted++;
			// The counter is incremented before the check, so with range 4 it goes 1, 2, 3, 4 and
			// then wraps to 0 or is removed; it needs the indices array to be allocated.
			if (++indices[i] == range)
				if (keepAlive)
					indices[i] = 0;
				else
					removeParticle(i);
		}
	}

	@Override
	protected void advanceDepth(int deltaTime) {
		super.advanceDepth(deltaTime);
		// deltaTime is in milliseconds and is passed on in seconds, and updateParticles runs
		// before the ages grow, so it sees the ages from the previous tick.
		if (liveCount > 0)
			updateParticles((float) deltaTime / (float) 1000);
		for (int i = 0, counted = 0; counted < liveCount; i++) {
			if (ages[i] == Integer.MIN_VALUE)
				continue;
			ages[i] += deltaTime;
			counted++;
		}
		if (emitInterval != Integer.MIN_VALUE) {
			emitTimer += deltaTime;
			// Subtracting the interval keeps the overrun, so the refresh period does not drift.
			if (emitTimer >= emitInterval) {
				emitTimer -= emitInterval;
				// When bit 4 of group 2 is set the node is invalidated; otherwise bounds are
				// rebuilt from every live particle.
				if (hasAllBits(2, 4))
					invalidate();
				else {
					AxisBox bounds = AxisBox.obtain();
					computeBounds(bounds);
					updateBounds(bounds);
					AxisBox.recycle();
				}
			}
		}
	}

	protected void computeBounds(AxisBox result) {
		// An empty system reports a zero box instead of an inverted, still-expanding one.
		if (liveCount == 0) {
			result.setZero();
			return;
		}
		result.initExpandToFit();
		expandBounds(result);
	}

	protected void expandBounds(AxisBox result) {
		for (int vi = 0, counted = 0, i = 0; counted < liveCount; i++) {
			// vi still advances for free slots so that it stays three floats per slot index.
			if (ages[i] == Integer.MIN_VALUE) {
				vi += 3;
				continue;
			}
			float x, y, z;
			x = positions[vi++];
			y = positions[vi++];
			z = positions[vi++];
			float size = sizes[i];
			result.includeExtents(x - size, y - size, z - size, x + size, y
					+ size, z + size);
			counted++;
		}
	}

	protected abstract void updateParticles(float time);

	protected void moveParticles(float elapsed) {
		for (int counted = 0, i = 0, pI3 = 0, verts = liveCount; counted < verts; i++, pI3 += 3) {
			if (ages[i] == Integer.MIN_VALUE)
				continue;
			counted++;
			positions[pI3 + 0] += velocities[pI3 + 0] * elapsed;
			positions[pI3 + 1] += velocities[pI3 + 1] * elapsed;
			positions[pI3 + 2] += velocities[pI3 + 2] * elapsed;
		}
	}

	public void allocate(int verts) {
		int fz = verts * 3;
		// Each array is created only when its bit in group 3 is set; calling allocate again
		// discards all existing particles.
		if (hasAllBits(3, 1))
			positions = new float[fz];
		if (hasAllBits(3, 2))
			velocities = new float[fz];
		if (hasAllBits(3, 4))
			sizes = new float[verts];
		if (hasAllBits(3, 8)) {
			ages = new int[verts];
			// Every slot starts free.
			ArrayUtils.fill(ages, Integer.MIN_VALUE, 0, ages.length);
		}
		if (hasAllBits(3, 16)) {
			// Every slot's colour is first set to the default colour.
			colors = new byte[vertexStride * verts];
			ColorUtil.colorToBytes(defaultColor, vertexFormat, scratchBuffer, 0);
			ArrayUtils.tile(colors, scratchBuffer, 0, verts);
		}
		if (hasAllBits(3, 32))
			textures = new byte[verts];
		if (hasAllBits(3, 64))
			indices = new short[verts];
		if (hasAllBits(3, 128))
			flags = new byte[verts];
		// findLayer runs after the reset so the bounds reflect the now-empty system.
		liveCount = 0;
		findLayer();
	}

	public final int getEmitterCount(int emitterIndex) {
		return emitters[emitterIndex].getFrameIndex();
	}

	protected void findLayer() {
		// Unless bit 2048 of group 2 is set, either the node is invalidated or existing bounds are
		// replaced with AxisBox.SHARED.
		if (!hasAllBits(2, 2048))
			if (hasAllBits(2, 4))
				invalidate();
			else if (getBounds() != null)
				updateBounds(AxisBox.SHARED);
	}

	public void setTimeScale(float timeScale) {
		this.timeScale = timeScale;
	}

	public void removeParticle(int index) {
		// The index must be a live slot, because freeing it twice would decrement liveCount twice.
		ages[index] = Integer.MIN_VALUE;
		liveCount--;
		if (liveCount == 0)
			findLayer();
	}

	@Override
	protected int getTypeId() {
		return 4;
	}

	public final int getCapacity() {
		return ages == null ? 0 : ages.length;
	}

	public final int getEmitterTotal() {
		return emitters.length;
	}

	public void removeAll() {
		// Slots are freed in index order until none are live.
		if (liveCount > 0)
			for (int i = 0; liveCount > 0; i++) {
				if (ages[i] == Integer.MIN_VALUE)
					continue;
				removeParticle(i);
			}
	}

	@Override
	public void init() {
		super.init();
		if (liveCount > 0)
			removeAll();
		findLayer();
	}

	@Override
	public final boolean isReady() {
		// Ready when bit 25 of the flags is set or any particle is alive.
		return hasAllFlags(1 << 0x19) || (liveCount > 0);
	}
}
