package com.garlerex.medieval.arena;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.gfx.vertex.Binding;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.SkinnedNode;
import com.nornetor.gfx.vertex.Skeleton;
import com.nornetor.gfx.vertex.Appearance;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.gfx.vertex.VtxArray;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.Spline;
import com.nornetor.world.entity.GameWorld;

/**
 * A Mover that draws a textured strip along its path and scrolls the texture coordinates over time
 * to animate it.
 */
public class Banner extends Mover {
    private int mode = 1;
    private float[] uvs;
    private Bitmap2 texture;

    public Banner(GameWorld gameWorld, int priority, int subtype, Spline transform, Bitmap2 texture) {
        super(gameWorld, priority, subtype, transform);

        // Remember these for later

        this.texture = texture;

        setup();
    }

    /**
     * p holds u,v,u,v for each path point. Starting at 1 with a step of 4 shifts only the two v
     * values of each point and leaves u alone.
     */
    private void scrollUv(float[] p, float offset) {
        for (int i = 1, z = p.length; i < z; i += 4) {
            p[i] += offset;
            p[i + 2] += offset;
        }
    }

    private Skeleton buildMesh() {
        GeometryFactory factory = (GeometryFactory) getArena().getCamera();

        // Get some memory to hold the verts

        int count = transform.getPointCount();
        // Two vertices per path point, one on each side of it.
        int nv = count * 2;

        // xyz reuses the static Mover.position buffer, so after this method it holds the last path
        // point.
        float[] xyz = Mover.position, _xyz = new float[nv * 3],
                uv = new float[nv * 2];

        // Array of indexes with all elements allocated. Each vertex is referred to
        // by an index

        short[] ii = new short[nv];

        // prev starts at 0, so the first point's v is its own height / 20.
        float prev = 0, y = 0;

        // Create the flag polygon

        for (int vi = 0, ti = 0, si = 0, pt = 0; pt < count; ++pt) {
            transform.getPoint(pt, xyz);

            float height = xyz[2];

            // Generate an x,y,z vertex on each side of the path point

            _xyz[vi++] = xyz[0] - 3.0f;
            _xyz[vi++] = xyz[1];
            _xyz[vi++] = height;

            _xyz[vi++] = xyz[0] + 3.0f;
            _xyz[vi++] = xyz[1];
            _xyz[vi++] = height;

            // Advance the texture coordinate with the height change

            y += (height - prev) / 20f;

            // v grows with height: a rise of 10 units moves v by 0.5.
            uv[ti++] = 0.0f;
            uv[ti++] = y;
            uv[ti++] = 1.0f;
            uv[ti++] = y;

            // Form indices into an indexed triangle strip

            ii[si] = (short) (si + 1);
            // Each point writes its right vertex before its left, so the strip reads 1,0,3,2,5,4.
            // There is exactly one index per vertex.
            ++si;
            ii[si] = (short) (si - 1);
            ++si;

            prev = height;
        }

        // Create some vertex attribute buffers

        VtxArray v = factory.createAttributeArrayFromData(1, _xyz, 3);

        // Slot 5 holds the uvs; updateWind re-uploads attribute 5 from the same array, so both
        // must use the same slot.
        VtxArray t = factory.createAttributeArrayFromData(5, uv, 2);

        SkinnedNode strip = factory.createIndexBatch(4, ii, new short[]{(short) ii.length});

        // Bind the texture to the material node

        ParentNode material = (ParentNode) factory.newObjectOfTypeOnly(412);
        Appearance binding = factory.createVertexBinding(texture);
        binding.setParams(0, 1);
        material.setChild(0, binding);

        // Create a mesh with a single batch contained within

        Skeleton mesh = factory.createModel(new Binding(v, null, null, t, strip, material));

        // Kept so updateWind can scroll this same array in place.
        this.uvs = uv;
        return (mesh);
    }

    @Override
    protected void advanceDepth(int f) {
        super.advanceDepth(f);

        // No scrolling when mode is 0, no time has passed, or the game is paused.
        if (mode != 0 && f > 0 && game.rageTimer == 0) {
            Skeleton mesh = (Skeleton) getModel();

            float sc = getRate();

            // Scroll the texture coords of the flag to animate it

            scrollUv(uvs, -((float) f * sc) / 20f / 1000f);

            // Update vertex attribute

            mesh.getBaseMesh().getArray(5)
                    .setFloats(uvs, 0, uvs.length / 2);

            // Randomly flip the scrolling direction now and then

            if (mode == 1) {
                // Flip back more readily while scrolling in reverse

                float v = sc < 0.0f ? 0.02f : 0.01f;

                // The chance scales with elapsed time. At f = 33, reverse flips back 2% of the
                // time and forward flips 1% of the time.
                if (MathUtils.randomFloat() < v * ((float) f / 33f)) {
                    if (sc < 0.0f) {
                        setRate(4.2f);
                    } else {
                        setRate(-6f);
                    }
                }
            }
        }
    }

    /**
     * Mode 0 stops, 3 runs fast at 8.4, and any other value runs at 4.2. Only mode 1 flips
     * direction at random.
     */
    public void setMode(int mode) {
        this.mode = mode;

        if (this.mode == 0) {
            setRate(0f);
        } else if (this.mode == 3) {
            setRate(8.4f);
        } else {
            setRate(4.2f);
        }
    }

    @Override
    public void init() {
        super.init();
        // Runs after super.tick has moved the path to the origin. Rebuilding also restarts the
        // uvs, so any earlier scroll offset is dropped.
        setModel(buildMesh());
    }
}
