/*
 * Image widget that takes its renderer from node 7 of the screen. It lays its children out in one
 * row using the factory's padding and scale, without using the given bounds.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.engine.world.layout.LayoutUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.ui.screen.NamedItemFactory;

public class ImageWidget extends NamedItemFactory
{
    public ImageWidget(GameScreen screen, int baseType, int extraFlags, int renderMode, float scale)
    {
        super(screen, baseType, extraFlags, renderMode, scale);
        addFlags(16);
        setBits(2, 128);
        setRenderer(screen.getNode(7));
    }

    @Override
    protected void onBounds(final AxisBox bounds)
    {
        if (children != null)
        {
            LayoutUtils.layoutRow(children,
                    0, 0,
                    0, this.padding, scale,
                    -1);
        }
    }
}
