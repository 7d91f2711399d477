package com.nornetor.math.scene;

import com.nornetor.b.core.Copyable;
import com.nornetor.flags.FlagHolder;
import com.nornetor.flags.FlagUtil;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.GeometricShape;
import com.nornetor.geometry.GeometricShape3D;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.ShapeUtil;
import com.nornetor.geometry.Sphere;
import com.nornetor.b.r.transform.Transform;

/**
Holds an optional box, a sphere fitted to it and a transformed copy of that
sphere; each is present while its flag bit is set.
 */


public class StateNode extends FlagHolder implements Copyable
{

    protected AxisBox overlay;
    protected Sphere primary;
    protected Sphere secondary;


    public StateNode()
    {
        // 7 sets bits 1, 2 and 4, creating the primary sphere, secondary sphere and box.
        this(7);
    }


    protected StateNode( int flags )
    {
        setFlags( flags );
    }


    /**
     * The three shapes and the flag bits are taken from src.
     */
    public StateNode( StateNode src )
    {
        copyFrom(src);
        addFlags( src.getFlags() );
    }



    /**
    create or drop a shape slot, keeping its flag in step
    @param entity shape
    @param slot whether the slot is wanted
    @param style holder flag
    @param variant shape kind
    @return updated shape
     */

    private GeometricShape ensureSlot( GeometricShape entity,
                                       boolean slot, int style, int variant )
    {
        // An existing shape is kept with its data. The flag bit changes together with the
        // reference, so bit and non-null field agree.
        if ( slot )
        {
            if ( entity == null )
            {
                entity = ShapeUtil.createShape( variant, 4 );
                addFlags( style );
            }
        }
        else if ( entity != null )
        {
            entity = null;
            removeFlags( style );
        }
        return entity;
    }


    /**
    copy the shapes of another node

    @param src  ...
     */
    private void copyFrom( StateNode src )
    {
        primary = (Sphere) GeometricShape.combine( src.primary, primary );
        secondary = (Sphere) GeometricShape.combine( src.secondary, secondary );
        overlay = (AxisBox) GeometricShape.combine( src.overlay, overlay );
    }


    public float evaluate( Ray3D intersector )
    {
        float distance = Float.MAX_VALUE;
        // Float.MAX_VALUE means a miss. The box is only tested after the sphere hits, and its
        // distance is then returned.
        if ( primary != null )
        {
            distance = primary.intersectRay( intersector, null );
            if ( distance != Float.MAX_VALUE  &&  overlay != null )
                distance = overlay.rayIntersect( intersector, null );
        }
        else if ( overlay != null )
            distance = overlay.rayIntersect( intersector, null );
        return distance;
    }


    /**
    slot accessor/factory

    @param  flags   slot flag
    @param  create  ...
    @return  the slot
     */

    protected GeometricShape getOrCreateSlot( int flags,
                                              boolean create )
    {
        GeometricShape3D ret;
        // 4 is the box (kind 1), 2 the secondary sphere, and any other value the primary. With
        // create false the shape is dropped and null returned.
        switch( flags )
        {
            case 4:
                overlay = (AxisBox) ensureSlot( overlay, create,
                        4, 1 );
                ret = overlay;
                break;

            case 2:
                secondary = (Sphere) ensureSlot( secondary, create,
                        2, 0 );
                ret = secondary;
                break;

            default:
                primary = (Sphere) ensureSlot( primary, create, 1,
                        0 );
                ret = primary;
                break;
        }
        return ret;
    }


    public void setFlags( int flags )
    {
        // Each slot follows its own bit in flags. Bits other than 1, 2 and 4 are not stored by
        // this method.
        if ( getFlags() != flags )
        {
            getOrCreateSlot( 1,
                    FlagUtil.hasAllBits( flags, 1 ) );
            getOrCreateSlot( 2,
                    FlagUtil.hasAllBits( flags, 2 ) );
            getOrCreateSlot( 4,
                    FlagUtil.hasAllBits( flags, 4 ) );
        }
    }


    /**
    set or clear the box

    @param  box  ...
     */

    public void setOverlay( AxisBox box )
    {
        AxisBox dest = overlay;
        // Without bit 16, a null box zeroes the existing box in place, so a box must already be
        // present.
        if ( box == null )
        {
            if ( hasAnyFlag( 16 ) )
                getOrCreateSlot( 4, false );
            else
              dest.setZero();
        }
        else
        {
            // With bits 8 and 16 set and bit 1 of the box's outcode set, the box is dropped
            // instead of copied.
            if ( hasAnyFlag( 8 )  &&
                   ( box.getOutcode() & 1 ) != 0  &&  hasAnyFlag( 16 ) )
            {
                getOrCreateSlot( 4, false );
            }
            else
            {
                if ( dest == null )
                    dest = (AxisBox) getOrCreateSlot( 4, true );
                // Values are copied, so the caller's box is not held.
                dest.copyFrom( box );
            }
        }
    }


    protected void applyTo( Sphere base,
                            AxisBox list )
    {
        base.fitBox( list );
    }



    public void updateSecondary( Transform xform )
    {
        // The secondary exists only while the primary does. The transform is applied to the copy
        // and leaves the primary unchanged.
        if ( primary == null )
        {
            if ( secondary != null )
                getOrCreateSlot( 2, false );
        }
        else
        {
            if ( secondary == null )
                getOrCreateSlot( 2, true );
            secondary.copyFrom( primary );
            if ( xform != null )
                secondary.transform( xform );
        }
    }


    /**
    accessor

    @return  sphere   transformed copy of the primary sphere
     */

    public final Sphere getSecondary()
    {
        return secondary;
    }


    /**
    set the box and refit the primary sphere

    @param  shape  ...
     */

    public void addOverlay( AxisBox shape )
    {
        // Refresh afterwards so the primary sphere fits the new box.
        setOverlay( shape );
        refresh();
    }


    /**
    accessor

    @return  shape   ...
     */

    public final AxisBox getOverlay()
    {
        return overlay;
    }


    public void refresh()
    {
        // The primary sphere exists only while a box does and is refit from it.
        if ( overlay == null )
            getOrCreateSlot( 1, false );
        else
        {
            if ( primary == null )
                getOrCreateSlot( 1, true );
            applyTo( primary, overlay );
        }
    }


    @Override
    public Object copy()
    {
        return new StateNode( this );
    }
}
