package com.nornetor.math.scene;

import com.nornetor.b.core.Holder;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.QuadBatch;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.VertexBatch;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.render.vecmath.Vec3;

public class RenderUtils
{

    /**
     * Used as a stack by renderWithState. Slot 0 holds the outermost ray, and nesting is bounded
     * by the 16 entries.
     */
    private static final Ray3D[] nodePool;
    private static int poolTop;
    private static final TransformStack scratchState;
    private static final float[] scratchValues;

    static
    {
        nodePool = new Ray3D[16];
        poolTop = 0;
        scratchState = new DefaultTarget();
        scratchValues = new float[4];
        for ( int i = 0; i < 16; ++i )
            nodePool[i] = new Ray3D();
    }


    public static void renderRect( Renderable obj, float x, float y, float sx,
                                   float sy )
    {
        AxisBox cut = AxisBox.obtain();
        // a size of Float.MAX_VALUE leaves that side unbounded
        float sy2 = sy == Float.MAX_VALUE ? Float.MAX_VALUE : y + sy;
        float sx2 = sx == Float.MAX_VALUE ? Float.MAX_VALUE : x + sx;
        cut.setFromXY( x, y, sx2, sy2 );
        obj.updateBounds( cut );
        // Paired with obtain above.
        AxisBox.recycle();
    }


    /**
     Renders with a ray brought into the space of a transform.
     @param drawing what to render
     @param xform   the transform, may be null
     @param base    the ray
     @param surface the target
     */


    public static void renderWithState( Renderable drawing, Transform xform,
                                        Ray3D base, Holder surface )
    {
        boolean skipTransform = xform == null || xform.isClean();
        boolean skipState = false;
        // Only the outermost call copies base into slot 0. Nested calls start from slot 0 and do
        // not read their own base.
        if ( poolTop == 0 )
        {
            nodePool[0].set( base );
            ++poolTop;
            skipState = true;
        }

        // either reuse base or transform it
        Ray3D newFrame;

        if ( skipTransform )
            newFrame = nodePool[0];
        else
        {
            newFrame = nodePool[poolTop++];
            newFrame.set( nodePool[0] );

            // One shared scratch object, reused by every call.
            Transform temporal = scratchState;
            temporal.combineWith( xform );

            temporal.negate();
            newFrame.transform( temporal );
        }
        drawing.render( newFrame, surface );
        // Pops in reverse order of the pushes, so poolTop returns to its value on entry.
        if ( !skipTransform )
            --poolTop;
        if ( skipState )
            --poolTop;
    }

    /**
     Hands a renderable to a target, with extra values for vertex batches.
     @param scroll the renderable
     @param alpha vector whose values follow the first one for quad batches
     @param nodeVecs first value passed to a vertex batch
     @param bin       the target
     @param flags  unused
     */

    public static void renderWithAlpha( Renderable scroll, Vec3 alpha,
                                        float nodeVecs, Holder bin, int flags )
    {
        if ( bin instanceof VertexBatch )
        {
            // Shared scratch array: slot 0 holds nodeVecs, and from slot 1 the vector is copied,
            // only for quad batches. Other holders get the renderable through store.
            float[] tmp1 = scratchValues;

            tmp1[0] = nodeVecs;
            if ( bin instanceof QuadBatch )
            {
                alpha.writeTo( tmp1, 1 );
            }
            VertexBatch fastSlog = (VertexBatch) bin;
            fastSlog.addVertex( scroll, tmp1 );
        }
        else
            bin.store( scroll );
    }


}
