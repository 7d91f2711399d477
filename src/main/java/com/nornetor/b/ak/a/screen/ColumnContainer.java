/*
 * Lays out a column of optional parts: a node at child 2 pinned to the top, the entity list pinned
 * to the bottom, sub-item 1210 placed by pendingCommand, and child 1 holding the main content,
 * which fills the space left over. onChildSet puts incoming content into child 1 and creates that
 * holder on first use, either as a RangeSlider when flag 33554432 is set or as a plain type-12
 * node otherwise. getMainChild reads the content back through the same flag, so the flag must hold
 * the same value across both calls. onBounds shrinks the content area by the heights of the parts
 * that reserve space above or below it.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.geometry.AxisBox;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.RangeSlider;
import com.nornetor.ui.screen.WidgetScreen;

public class ColumnContainer extends ControllerBase
{
    public ColumnContainer(WidgetScreen screen, int itemId)
    {
        // Uses base type 514 with no extra flags.
        this(screen, 514, 0, itemId);
    }

    protected ColumnContainer(WidgetScreen screen, int baseType, final int extraFlags, final int itemId)
    {
        super(screen, baseType, extraFlags);
        addFlags(0x800000 | itemId);
        getLayer().setMode(7167);
    }

    @Override
    public void onChildSet(SceneNode node)
    {
        // Child 1 is the content holder; it is created by the first call and reused by every later
        // one.
        SceneNode scrollTrack = getChild(1);
        // with this flag the content goes into a slider, otherwise into a plain container
        if (hasAnyFlag(33554432))
        {
            final RangeSlider slider;
            if (scrollTrack == null)
            {
                // The slider is built from this container's own baseType and extraFlags, so those
                // must name a RangeSlider subtype or the cast fails.
                slider = (RangeSlider) getPool().newObjectOfSubtype(baseType, extraFlags);
                slider.clearBits(2, 16);
                slider.setBits(2, 32);
                setChildAt(1, slider);
            }
            else
            {
                slider = (RangeSlider) scrollTrack;
            }
            slider.acceptsChild(node);
        }
        else
        {
            if (scrollTrack == null)
            {
                // Plain path: a single-slot holder of type 12, so each new node replaces whatever
                // sat in its slot 0.
                scrollTrack = (SceneNode) getPool().newObjectOfTypeOnly(12);
                scrollTrack.initChildrenWithMode(1, false);
                scrollTrack.setBits(2, 32);
                setChildAt(1, scrollTrack);
            }
            scrollTrack.setChildAt(0, node);
        }
    }

    @Override
    protected void onBounds(final AxisBox bounds)
    {
        // centerInset collects the height reserved above the content and edgeInset the height
        // reserved below; both shrink the content height at the end.
        float centerInset = 0;
        float edgeInset = 0;

        final SceneNode topChild = getChild(2);

        AxisBox topBounds;
        if ((topChild != null) && ((topBounds = topChild.getBounds()) != null))
        {
            // With flag 4194304 the top node is still placed but overlaps the content instead of
            // pushing it down.
            if (!hasAnyFlag(4194304))
            {
                centerInset += topBounds.getHeight();
            }

            // Centers the node horizontally and aligns its own minY with the top edge of the box.
            topChild.prepareTransform().setTranslation(bounds.centerX(),
                    bounds.minY - topBounds.minY,
                    0);
        }
        final SceneNode bottomChild = getEntityList();
        if (bottomChild != null)
        {
            if (!hasAnyFlag(8388608))
            {
                edgeInset += bottomChild.getBounds().getHeight();
            }

            // Aligns the list's own maxY with bounds.maxY, so it sits flush on the bottom edge.
            bottomChild.prepareTransform().setTranslation(bounds.minX,
                    bounds.maxY - bottomChild.getBounds().getMaxY(),
                    0);
        }
        final SceneNode headerChild = getSubItem(1210);
        if (headerChild != null)
        {
            if (!hasAnyFlag(16777216))
            {
                float headerHeight = headerChild.getBounds().getHeight();
                // Bit 8 of pendingCommand stacks the header above the content. Bit 0x10 puts it
                // below, where only the larger of header and list counts: a 20-high header with a
                // 12-high list reserves 20, not 32.
                if ((pendingCommand & 8) != 0)
                {
                    centerInset += headerHeight;
                }
                else if ((pendingCommand & 0x10) != 0)
                {
                    if (headerHeight > edgeInset)
                    {
                        edgeInset = headerHeight;
                    }
                }
            }
            NodeUtils.applyBounds(headerChild, bounds, pendingCommand);
        }
        final SceneNode sceneNode = getChild(1);
        if (sceneNode != null)
        {
            // Example: a 100-high box with a 10-high top node and a 20-high bottom list puts the
            // content at minY+10 with height 70.
            sceneNode.prepareTransform().setTranslation(bounds.minX, bounds.minY + centerInset, 0);
            RenderUtils.renderRect(sceneNode, 0, 0, bounds.getWidth(), bounds.getHeight() - centerInset - edgeInset);
        }
    }

    @Override
    public SceneNode getMainChild()
    {
        final SceneNode scrollTrack = getChild(1);
        // Requires onChildSet to have run so that child 1 exists.
        return hasAnyFlag(33554432)
                ? ((RangeSlider) scrollTrack).getContent()
                : scrollTrack.getChild(0);
    }
}
