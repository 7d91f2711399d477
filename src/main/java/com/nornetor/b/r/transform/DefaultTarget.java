package com.nornetor.b.r.transform;

import com.nornetor.b.r.math.Quaternion;
import com.nornetor.render.vecmath.Vec3;

/**
 * The default transform element: a full 4x4 matrix, stored row-major with the translation in
 * entries 3, 7 and 11 (writeMatrix mode 0). Dirty bits: 1 translation, 2 scale, 4 rotation,
 * 8 projection; no bit set means identity. Rotations come as type 0 (quaternion x, y, z, w),
 * type 1 (angles about x, y, z, applied in that order) or type 2 (angle, then axis x, y, z);
 * angles are in radians.
 */
public class DefaultTarget extends TransformStack {
	/**
	 * Stack of temporaries for obtainTemp, handed out last-in-first-out; one per thread, since the
	 * loader, engine and render threads all take them. tempCount[0] is its depth.
	 */
	private static final ThreadLocal<DefaultTarget[]> temps = ThreadLocal.withInitial(() -> new DefaultTarget[16]);
	private static final ThreadLocal<int[]> tempCount = ThreadLocal.withInitial(() -> new int[1]);
	private static final DefaultTarget[] shared = new DefaultTarget[4];
	private static final ThreadLocal<float[]> scratchA = ThreadLocal.withInitial(() -> new float[16]);
	private static final ThreadLocal<float[]> scratchB = ThreadLocal.withInitial(() -> new float[16]);
	private static final ThreadLocal<float[]> scratchQ = ThreadLocal.withInitial(() -> new float[4]);
	private static final ThreadLocal<Vec3> scratchS = ThreadLocal.withInitial(() -> new Vec3());
	private static final ThreadLocal<Vec3> scratchT = ThreadLocal.withInitial(() -> new Vec3());

	final float[] m = new float[16];

	public DefaultTarget() {
		super(3);
		identity(m);
	}

	public DefaultTarget(DefaultTarget src) {
		super(src);
		System.arraycopy(src.m, 0, m, 0, 16);
	}

	/**
	 * Takes the next temporary; flag 1 resets it to identity. Each call pairs with releaseTemp.
	 */
	public static DefaultTarget obtainTemp(int flags) {
		DefaultTarget[] stack = temps.get();
		int[] count = tempCount.get();
		if (stack[count[0]] == null) {
			stack[count[0]] = new DefaultTarget();
		}
		DefaultTarget t = stack[count[0]++];
		if ((flags & 1) != 0) {
			t.reset();
		}
		return t;
	}

	/**
	 * Gives back the given number of temporaries, the last taken first.
	 */
	public static void releaseTemp(int count) {
		tempCount.get()[0] -= count;
	}

	public static DefaultTarget obtainShared(int slot) {
		if (shared[slot] == null) {
			shared[slot] = new DefaultTarget();
		}
		return shared[slot];
	}

	public static void releaseShared(int slot) {
		shared[slot].reset();
	}

	/**
	 * out = a * b, so b applies first; out may be a or b.
	 */
	public static void multiply(DefaultTarget a, DefaultTarget b, DefaultTarget out) {
		mul(a.m, b.m, out.m);
		out.dirtyFlags = (short) (a.dirtyFlags | b.dirtyFlags);
	}

	private static void identity(float[] d) {
		for (int i = 0; i < 16; i++) {
			d[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	private static void mul(float[] a, float[] b, float[] out) {
		float[] scratch = scratchA.get();
		float[] r = scratch == out ? scratchB.get() : scratch;
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				r[row * 4 + col] = a[row * 4] * b[col] + a[row * 4 + 1] * b[4 + col]
						+ a[row * 4 + 2] * b[8 + col] + a[row * 4 + 3] * b[12 + col];
			}
		}
		System.arraycopy(r, 0, out, 0, 16);
	}

	/**
	 * Writes the rotation of the given type as a row-major matrix into d (translation 0).
	 */
	private static void rotationMatrix(float[] rot, int type, float[] d) {
		identity(d);
		if (type == 1) {
			float cx = (float) Math.cos(rot[0]), sx = (float) Math.sin(rot[0]);
			float cy = (float) Math.cos(rot[1]), sy = (float) Math.sin(rot[1]);
			float cz = (float) Math.cos(rot[2]), sz = (float) Math.sin(rot[2]);
			d[0] = cy * cz; d[1] = sx * sy * cz - cx * sz; d[2] = cx * sy * cz + sx * sz;
			d[4] = cy * sz; d[5] = sx * sy * sz + cx * cz; d[6] = cx * sy * sz - sx * cz;
			d[8] = -sy; d[9] = sx * cy; d[10] = cx * cy;
			return;
		}
		float[] q = scratchQ.get();
		if (type == 2) {
			float len = Vec3.lengthOf(rot[1], rot[2], rot[3]);
			if (len == 0) {
				return;
			}
			Quaternion.setAxisAngle(q, rot[0], rot[1] / len, rot[2] / len, rot[3] / len);
		} else {
			System.arraycopy(rot, 0, q, 0, 4);
			Quaternion.normalize(q);
		}
		float x = q[0], y = q[1], z = q[2], w = q[3];
		d[0] = 1 - 2 * (y * y + z * z); d[1] = 2 * (x * y - z * w); d[2] = 2 * (x * z + y * w);
		d[4] = 2 * (x * y + z * w); d[5] = 1 - 2 * (x * x + z * z); d[6] = 2 * (y * z - x * w);
		d[8] = 2 * (x * z - y * w); d[9] = 2 * (y * z + x * w); d[10] = 1 - 2 * (x * x + y * y);
	}

	/**
	 * Writes the rotation part (scale divided out) as a quaternion x, y, z, w.
	 */
	public void writeQuaternion(float[] q) {
		float sx = getScale(0), sy = getScale(1), sz = getScale(2);
		float r00 = m[0] / sx, r11 = m[5] / sy, r22 = m[10] / sz;
		float r01 = m[1] / sy, r02 = m[2] / sz, r10 = m[4] / sx;
		float r12 = m[6] / sz, r20 = m[8] / sx, r21 = m[9] / sy;
		float tr = r00 + r11 + r22;
		if (tr > 0) {
			float s = (float) Math.sqrt(tr + 1) * 2;
			q[3] = 0.25f * s; q[0] = (r21 - r12) / s; q[1] = (r02 - r20) / s; q[2] = (r10 - r01) / s;
		} else if (r00 > r11 && r00 > r22) {
			float s = (float) Math.sqrt(1 + r00 - r11 - r22) * 2;
			q[3] = (r21 - r12) / s; q[0] = 0.25f * s; q[1] = (r01 + r10) / s; q[2] = (r02 + r20) / s;
		} else if (r11 > r22) {
			float s = (float) Math.sqrt(1 + r11 - r00 - r22) * 2;
			q[3] = (r02 - r20) / s; q[0] = (r01 + r10) / s; q[1] = 0.25f * s; q[2] = (r12 + r21) / s;
		} else {
			float s = (float) Math.sqrt(1 + r22 - r00 - r11) * 2;
			q[3] = (r10 - r01) / s; q[0] = (r02 + r20) / s; q[1] = (r12 + r21) / s; q[2] = 0.25f * s;
		}
	}

	/**
	 * Writes the rotation part as angles about x, y and z (rotation type 1).
	 */
	public void writeAngles(float[] a) {
		float sx = getScale(0), sy = getScale(1), sz = getScale(2);
		float r20 = m[8] / sx;
		if (Math.abs(r20) < 0.99999f) {
			a[0] = (float) Math.atan2(m[9] / sy, m[10] / sz);
			a[1] = (float) Math.asin(-r20);
			a[2] = (float) Math.atan2(m[4] / sx, m[0] / sx);
		} else {
			a[0] = (float) Math.atan2(-m[6] / sz, m[5] / sy);
			a[1] = r20 < 0 ? 1.5707964f : -1.5707964f;
			a[2] = 0;
		}
	}

	/**
	 * Writes the rotation as angle and axis (rotation type 2).
	 */
	public void getOrientation(float[] angleAxis) {
		float[] q = scratchQ.get();
		writeQuaternion(q);
		Quaternion.toAxisAngle(q, angleAxis);
	}

	/**
	 * Any of the outputs may be null. The rotation is written in rotationType form; normalize
	 * makes the translation unit length.
	 */
	public void decompose(float[] rotation, Vec3 scale, Vec3 translation, int rotationType, boolean normalize) {
		if (rotation != null) {
			if (rotationType == 0) {
				writeQuaternion(rotation);
			} else if (rotationType == 1) {
				writeAngles(rotation);
			} else {
				getOrientation(rotation);
			}
		}
		if (scale != null) {
			fillDefaultVector(scale);
		}
		if (translation != null) {
			getVector(translation);
			if (normalize) {
				translation.normalize();
			}
		}
	}

	/**
	 * Loads a row-major matrix; cls holds the classification bits of Matrix2.computeFlags
	 * (8 translation, 4 rotation, 2 scale, 1 perspective).
	 */
	public void setMatrix(float[] values, int cls) {
		System.arraycopy(values, 0, m, 0, 16);
		dirtyFlags = (short) (((cls & 8) != 0 ? 1 : 0) | (cls & 6) | ((cls & 1) != 0 ? 8 : 0));
	}

	/**
	 * Loads a row-major matrix with the given dirty bits.
	 */
	public void loadMatrix(float[] values, int flags) {
		System.arraycopy(values, 0, m, 0, 16);
		dirtyFlags = (short) flags;
	}

	public void loadTranslation(float tx, float ty, float tz) {
		loadScaleTranslation(1, 1, 1, tx, ty, tz);
		dirtyFlags = 1;
	}

	public void loadScale(float sx, float sy, float sz) {
		loadScaleTranslation(sx, sy, sz, 0, 0, 0);
		dirtyFlags = 2;
	}

	public void loadScaleTranslation(float sx, float sy, float sz, float tx, float ty, float tz) {
		identity(m);
		m[0] = sx;
		m[5] = sy;
		m[10] = sz;
		m[3] = tx;
		m[7] = ty;
		m[11] = tz;
		dirtyFlags = 3;
	}

	public void loadRotationTranslation(float[] rotation, int rotationType, float tx, float ty, float tz) {
		rotationMatrix(rotation, rotationType, m);
		m[3] = tx;
		m[7] = ty;
		m[11] = tz;
		dirtyFlags = 5;
	}

	/**
	 * Loads translation * rotation * scale; a part is taken only when its bit is in flags.
	 */
	@Override
	public void setSRT(float sx, float sy, float sz, float[] rotation, int rotationType,
			float tx, float ty, float tz, int flags) {
		if ((flags & 4) != 0) {
			rotationMatrix(rotation, rotationType, m);
		} else {
			identity(m);
		}
		if ((flags & 2) != 0) {
			for (int r = 0; r < 3; r++) {
				m[r * 4] *= sx;
				m[r * 4 + 1] *= sy;
				m[r * 4 + 2] *= sz;
			}
		}
		if ((flags & 1) != 0) {
			m[3] = tx;
			m[7] = ty;
			m[11] = tz;
		}
		dirtyFlags = (short) (flags & 7);
	}

	/**
	 * Replaces this by a pure rotation.
	 */
	public void setAxisAngle(float angle, float x, float y, float z) {
		setRotationAll(angle, x, y, z);
	}

	@Override
	public void setRotationAll(float angle, float vx, float vy, float vz) {
		float[] q = scratchQ.get();
		q[0] = angle;
		q[1] = vx;
		q[2] = vy;
		q[3] = vz;
		rotationMatrix(q, 2, m);
		dirtyFlags = 4;
	}

	/**
	 * Turns this to look along direction with up roughly up (as setLookAt from the origin).
	 */
	public void setFromVectors(Vec3 direction, Vec3 up) {
		setFromVectors(Vec3.zero, direction, up);
	}

	/**
	 * Turns this as setLookAt does, an eye at from looking at target with up roughly up, keeping
	 * the translation: scene nodes and cameras orient their -z axis this way.
	 */
	public void setFromVectors(Vec3 from, Vec3 target, Vec3 up) {
		float tx = m[3], ty = m[7], tz = m[11];
		setLookAt(from, target, up);
		m[3] = tx; m[7] = ty; m[11] = tz;
	}

	/**
	 * Sets the 3x3 part to the axes (z defaults to x cross y). space 0 multiplies them in on the
	 * right; any other space replaces rotation and scale. keepTranslation false clears the
	 * translation.
	 */
	public void setBasis(Vec3 x, Vec3 y, Vec3 z, int space, boolean keepTranslation) {
		if (z == null) {
			z = scratchS.get();
			z.setCross(x, y);
		}
		float[] b = scratchB.get();
		identity(b);
		b[0] = x.x; b[4] = x.y; b[8] = x.z;
		b[1] = y.x; b[5] = y.y; b[9] = y.z;
		b[2] = z.x; b[6] = z.y; b[10] = z.z;
		if (space == 0) {
			mul(m, b, m);
		} else {
			for (int r = 0; r < 3; r++) {
				System.arraycopy(b, r * 4, m, r * 4, 3);
			}
		}
		if (!keepTranslation) {
			zero();
		}
		dirtyFlags |= 6;
	}

	/**
	 * Multiplies t in: index 0 on the right (in local space), any other index on the left.
	 */
	public void setTransform(int index, Transform t) {
		float[] b = scratchB.get();
		t.writeMatrix(b, 0);
		if (index == 0) {
			mul(m, b, m);
		} else {
			mul(b, m, m);
		}
		dirtyFlags |= t.dirtyFlags;
	}

	/**
	 * Places an eye at eye looking at target with up roughly up; the eye looks down its -z axis.
	 */
	public void setLookAt(Vec3 eye, Vec3 target, Vec3 up) {
		Vec3 z = scratchT.get(), x = scratchS.get();
		z.setValues(eye.x - target.x, eye.y - target.y, eye.z - target.z);
		z.normalize();
		x.setCross(up, z);
		x.normalize();
		identity(m);
		m[0] = x.x; m[4] = x.y; m[8] = x.z;
		m[1] = z.y * x.z - z.z * x.y; m[5] = z.z * x.x - z.x * x.z; m[9] = z.x * x.y - z.y * x.x;
		m[2] = z.x; m[6] = z.y; m[10] = z.z;
		m[3] = eye.x; m[7] = eye.y; m[11] = eye.z;
		dirtyFlags = 5;
	}

	/**
	 * Perspective projection looking down -z: fovy is the full vertical angle, aspect width over
	 * height.
	 */
	public void setPerspectiveProjection(float fovy, float aspect, float near, float far) {
		setFrustumWithOffset(fovy, aspect, near, far, 1, 0);
	}

	/**
	 * Parallel projection of a width by height window between near and far.
	 */
	public void setOrthoProjection(float width, float height, float near, float far) {
		identity(m);
		m[0] = 2 / width;
		m[5] = 2 / height;
		m[10] = -2 / (far - near);
		m[11] = -(far + near) / (far - near);
		dirtyFlags = 11;
	}

	/**
	 * Perspective projection for an eye shifted sideways by eyeOffset whose view converges at the
	 * given distance, as stereo cameras use.
	 */
	public void setFrustumWithOffset(float fovy, float aspect, float near, float far,
			float convergence, float eyeOffset) {
		float top = near * (float) Math.tan(0.5f * fovy);
		float right = top * aspect;
		float shift = eyeOffset * near / convergence;
		float l = -right - shift, r = right - shift;
		identity(m);
		m[0] = 2 * near / (r - l);
		m[2] = (r + l) / (r - l);
		m[5] = near / top;
		m[10] = (far + near) / (near - far);
		m[11] = 2 * far * near / (near - far);
		m[14] = -1;
		m[15] = 0;
		dirtyFlags = 15;
	}

	@Override
	public int fetch(Vec3 scale, float[] s, Vec3 t) {
		fillDefaultVector(scale);
		getOrientation(s);
		getVector(t);
		return 2;
	}

	@Override
	public void setTranslation(float x, float y, float z) {
		m[3] = x;
		m[7] = y;
		m[11] = z;
		dirtyFlags |= 1;
	}

	@Override
	public void setComponent(int index, float value) {
		m[index == 1 || index == 2 ? index * 4 + 3 : 3] = value;
		dirtyFlags |= 1;
	}

	/**
	 * Index 0 moves along the local (rotated and scaled) axes, any other index in the parent.
	 */
	@Override
	public void addComponents(int index, float x, float y, float z) {
		for (int r = 0; r < 3; r++) {
			m[r * 4 + 3] += index == 0 ? m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z
					: (r == 0 ? x : r == 1 ? y : z);
		}
		dirtyFlags |= 1;
	}

	/**
	 * Turns by angle about the axis: index 0 in local space, any other index in the parent.
	 */
	@Override
	public void setComponents(int index, float angle, float x, float y, float z) {
		float[] q = scratchQ.get(), b = scratchB.get();
		q[0] = angle;
		q[1] = x;
		q[2] = y;
		q[3] = z;
		rotationMatrix(q, 2, b);
		if (index == 0) {
			mul(m, b, m);
		} else {
			mul(b, m, m);
		}
		dirtyFlags |= 4;
	}

	/**
	 * Index 0 scales the local axes; any other index scales in the parent, translation too.
	 */
	@Override
	public void scaleComponents(int index, float x, float y, float z) {
		for (int r = 0; r < 3; r++) {
			if (index == 0) {
				m[r * 4] *= x;
				m[r * 4 + 1] *= y;
				m[r * 4 + 2] *= z;
			} else {
				float f = r == 0 ? x : r == 1 ? y : z;
				for (int c = 0; c < 4; c++) {
					m[r * 4 + c] *= f;
				}
			}
		}
		dirtyFlags |= 2;
	}

	@Override
	public void scaleBy(float sx, float sy, float sz) {
		scaleComponent(0, sx);
		scaleComponent(1, sy);
		scaleComponent(2, sz);
	}

	/**
	 * Sets the length of one local axis.
	 */
	@Override
	public void scaleComponent(int c, float f) {
		float len = getScale(c);
		if (len != 0) {
			for (int r = 0; r < 3; r++) {
				m[r * 4 + c] *= f / len;
			}
		}
		dirtyFlags |= 2;
	}

	@Override
	public void setHomogeneous(float angle, float x, float y, float z) {
		Vec3 s = scratchS.get(), t = scratchT.get();
		float[] q = scratchQ.get();
		decompose(null, s, t, 0, false);
		q[0] = angle;
		q[1] = x;
		q[2] = y;
		q[3] = z;
		setSRT(s.x, s.y, s.z, q, 2, t.x, t.y, t.z, dirtyFlags | 4);
	}

	@Override
	public void multiplyComponents(float x, float y, float z, float w) {
		Vec3 s = scratchS.get(), t = scratchT.get();
		decompose(null, s, t, 0, false);
		float[] q = { x, y, z, w };
		setSRT(s.x, s.y, s.z, q, 0, t.x, t.y, t.z, dirtyFlags | 4);
	}

	@Override
	public void blendVectors(Vec3 src, Vec3 dst) {
		setFromVectors(src, dst);
	}

	@Override
	public void blendThreeVectors(Vec3 y1, Vec3 y2, Vec3 y3) {
		setFromVectors(y1, y2, y3);
	}

	@Override
	protected void copyFrom(Transform src) {
		if (src instanceof DefaultTarget) {
			System.arraycopy(((DefaultTarget) src).m, 0, m, 0, 16);
		} else {
			src.writeMatrix(m, 0);
		}
		dirtyFlags = src.dirtyFlags;
	}

	@Override
	protected void loadFrom(DefaultTarget src) {
		copyFrom(src);
	}

	@Override
	protected DefaultTarget getAltSource() {
		return this;
	}

	/**
	 * Type 1 moves a point, type 0 turns a direction; other types leave v as it is.
	 */
	@Override
	public void accumulateInto(Vec3 v, int type) {
		if (type == 0 || type == 1) {
			float x = v.x, y = v.y, z = v.z;
			v.x = m[0] * x + m[1] * y + m[2] * z + type * m[3];
			v.y = m[4] * x + m[5] * y + m[6] * z + type * m[7];
			v.z = m[8] * x + m[9] * y + m[10] * z + type * m[11];
		}
	}

	@Override
	public void zero() {
		m[3] = 0;
		m[7] = 0;
		m[11] = 0;
		dirtyFlags &= ~1;
	}

	/**
	 * Mode 0 writes row-major, any other mode column-major (as GL takes it).
	 */
	@Override
	public void writeMatrix(float[] t, int mode) {
		for (int i = 0; i < 16; i++) {
			t[i] = mode == 0 ? m[i] : m[(i % 4) * 4 + i / 4];
		}
	}

	@Override
	public Object copy() {
		return new DefaultTarget(this);
	}

	/**
	 * Transforms count x, y, z, w vectors, stride floats apart.
	 */
	@Override
	public void transformFloats(float[] s, int start, int count, int stride) {
		for (int i = 0; i < count; i++, start += stride) {
			float x = s[start], y = s[start + 1], z = s[start + 2], w = s[start + 3];
			for (int r = 0; r < 4; r++) {
				s[start + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
			}
		}
	}

	/**
	 * Offset 1 moves count x, y points in the xy plane, stride floats apart.
	 */
	@Override
	public void transformFloatsStrided(float[] s, int start, int count, int offset, int stride) {
		if (offset == 1) {
			for (int i = 0; i < count; i++, start += stride) {
				float x = s[start], y = s[start + 1];
				s[start] = m[0] * x + m[1] * y + m[3];
				s[start + 1] = m[4] * x + m[5] * y + m[7];
			}
		}
	}

	/**
	 * itemSize 1 moves x, y, z points, itemSize 0 turns x, y, z directions.
	 */
	@Override
	public void transformBatch(float[] s, int start, int count, int itemSize, int stride) {
		if (itemSize == 0 || itemSize == 1) {
			for (int i = 0; i < count; i++, start += stride) {
				float x = s[start], y = s[start + 1], z = s[start + 2];
				for (int r = 0; r < 3; r++) {
					s[start + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + itemSize * m[r * 4 + 3];
				}
			}
		}
	}

	@Override
	public float getComponent(int part) {
		return m[part == 1 || part == 2 ? part * 4 + 3 : 3];
	}

	@Override
	public float getComponent2(int index) {
		return m[index];
	}

	@Override
	public int getKind() {
		return 3;
	}

	@Override
	public void getVector(Vec3 v) {
		v.x = m[3];
		v.y = m[7];
		v.z = m[11];
	}

	/**
	 * The length of local axis component.
	 */
	@Override
	public float getScale(int component) {
		return Vec3.lengthOf(m[component], m[4 + component], m[8 + component]);
	}

	@Override
	public void fillDefaultVector(Vec3 dest) {
		dest.x = getScale(0);
		dest.y = getScale(1);
		dest.z = getScale(2);
	}

	@Override
	public void loadDefaultVector(float[] dest) {
		writeQuaternion(dest);
	}

	@Override
	public void loadIdentity(float[] q) {
		getOrientation(q);
	}

	/**
	 * Turns half extents x, y, z into the half extents of the transformed box.
	 */
	@Override
	public void getVectorInto(Vec3 out) {
		float x = out.x, y = out.y, z = out.z;
		out.x = Math.abs(m[0]) * x + Math.abs(m[1]) * y + Math.abs(m[2]) * z;
		out.y = Math.abs(m[4]) * x + Math.abs(m[5]) * y + Math.abs(m[6]) * z;
		out.z = Math.abs(m[8]) * x + Math.abs(m[9]) * y + Math.abs(m[10]) * z;
	}

	/**
	 * Inverts the matrix in place (Gauss-Jordan with partial pivoting); a singular matrix is
	 * left as it is.
	 */
	@Override
	public void negate() {
		float[] a = scratchA.get(), inv = scratchB.get();
		System.arraycopy(m, 0, a, 0, 16);
		identity(inv);
		for (int c = 0; c < 4; c++) {
			int p = c;
			for (int r = c + 1; r < 4; r++) {
				if (Math.abs(a[r * 4 + c]) > Math.abs(a[p * 4 + c])) {
					p = r;
				}
			}
			if (a[p * 4 + c] == 0) {
				return;
			}
			for (int k = 0; k < 4; k++) {
				float t = a[c * 4 + k]; a[c * 4 + k] = a[p * 4 + k]; a[p * 4 + k] = t;
				t = inv[c * 4 + k]; inv[c * 4 + k] = inv[p * 4 + k]; inv[p * 4 + k] = t;
			}
			float d = a[c * 4 + c];
			for (int k = 0; k < 4; k++) {
				a[c * 4 + k] /= d;
				inv[c * 4 + k] /= d;
			}
			for (int r = 0; r < 4; r++) {
				float f = a[r * 4 + c];
				if (r != c && f != 0) {
					for (int k = 0; k < 4; k++) {
						a[r * 4 + k] -= f * a[c * 4 + k];
						inv[r * 4 + k] -= f * inv[c * 4 + k];
					}
				}
			}
		}
		System.arraycopy(inv, 0, m, 0, 16);
	}

	/**
	 * Transposes the matrix; after negate this gives the inverse transpose that planes are
	 * carried by.
	 */
	public void finish() {
		for (int r = 0; r < 4; r++) {
			for (int c = r + 1; c < 4; c++) {
				float t = m[r * 4 + c];
				m[r * 4 + c] = m[c * 4 + r];
				m[c * 4 + r] = t;
			}
		}
		dirtyFlags |= 8;
	}

	/**
	 * A temporary holding a copy of this; give it back with release.
	 */
	@Override
	public Transform obtain(int flags) {
		DefaultTarget t = obtainTemp(0);
		t.copyFrom(this);
		return t;
	}

	@Override
	public void release(int flags) {
		releaseTemp(1);
	}

	@Override
	public void reset() {
		identity(m);
		dirtyFlags = 0;
	}
}
