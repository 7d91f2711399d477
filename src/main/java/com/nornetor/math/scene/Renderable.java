/*
 * Objects that can be reset, rendered with a ray into a holder, and given clip bounds.
 */
package com.nornetor.math.scene;

import com.nornetor.b.core.Holder;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Ray3D;

public interface Renderable
{
    void reset();

    void render( Ray3D intersector, Holder bin );

    void updateBounds( AxisBox clip );
}
