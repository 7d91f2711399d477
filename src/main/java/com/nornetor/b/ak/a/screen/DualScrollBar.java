/*
 * Scroll pane with a content holder at child 0 and two ScrollThumb bars at children 1 and 2, each
 * tied to its own Scroller handle on axis 0 or 1. onBounds compares view size with content size on
 * each axis, decides which bars are needed, passes changed sizes to the Scrollers, then sizes and
 * places the bars along the bottom and right edges. drawSegment moves the content by the scroll
 * offset. acceptsChild and getContent both work through slot 0 of the holder.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.geometry.AxisBox;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.render.anim.Scroller;
import com.nornetor.ui.screen.RangeSlider;
import com.nornetor.ui.screen.WidgetScreen;

public class DualScrollBar extends RangeSlider
{
    public DualScrollBar(WidgetScreen screen, int flags)
    {
        super(screen, 502, flags);
        setBits(2, 276);
        // Three slots, filled in order by appendChild: the holder first, then the two bars.
        initChildrenWithMode(3, true);
        SceneNode container = (SceneNode) screen.newObjectOfTypeOnly(23);
        container.setBits(2, 32);
        container.initChildrenWithMode(1, false);
        appendChild(container);
        // i serves as both the handle index and the thumb's axis index, so child 1 works on axis 0
        // and child 2 on axis 1.
        for (int i = 0; i < 2; i++)
        {
            final Scroller scroller = this.createHandle();
            setHandle(i, scroller);
            ScrollThumb thumb = (ScrollThumb) screen.newObjectOfTypeOnly(500);
            thumb.setSliderModel(scroller);
            thumb.setBits(2, 32);
            thumb.setAxisIndex(i);
            appendChild(thumb);
        }
    }

    @Override
    protected AxisBox applyFilter(final AxisBox bounds, final AxisBox transitionBounds)
    {
        final SceneNode contentChild = getChild(0);
        contentChild.updateBounds(bounds);
        // When outcode bit 2 is set, the pane adopts the content's bounds instead of the given
        // ones.
        return ((bounds.getOutcode() & 2) != 0) ? contentChild.getBounds() : bounds;
    }

    @Override
    protected void drawSegment(AxisBox bounds, float dx, float dy)
    {
        final SceneNode contentChild = getChild(0);
        final AxisBox contentBounds = contentChild.getBounds();
        if (contentBounds == null)
        {
            dx = dy = 0;
        }
        else
        {
            // Puts the content's own min corner at the box's min corner plus the offset:
            // bounds.minX 10, content minX -5 and dx -30 give a translation of -15.
            dx = bounds.minX - contentBounds.minX + dx;
            dy = bounds.minY - contentBounds.minY + dy;
        }
        contentChild.prepareTransform().setTranslation(dx, dy, 0);
    }

    @Override
    protected void onBounds(final AxisBox bounds)
    {
        final float length = bounds.maxX - bounds.minX;
        final float width = bounds.maxY - bounds.minY;
        final SceneNode contentChild = getChild(0);
        final ScrollThumb horizontalScroller = (ScrollThumb) getChild(1);
        final ScrollThumb verticalScroller = (ScrollThumb) getChild(2);
        // Bar thickness; ScrollThumb always returns 5.
        final float track = horizontalScroller.refreshChildren();

        boolean hasVertical, hasHorizontal;
        if ((length > 0) && (width > 0))
        {
            AxisBox contentBounds = contentChild.getBounds();
            float contentLength, contentWidth;
            if (contentBounds == null)
            {
                contentLength = contentWidth = 0f;
            }
            else
            {
                contentLength = contentBounds.maxX - contentBounds.minX;
                contentWidth = contentBounds.maxY - contentBounds.minY;
            }

            // Overflow on one axis makes that bar necessary. The bar then takes track space from
            // the other axis, so each second check retests against the view minus the thickness.
            // Example: view 100x100, content 97x150 and track 5: the y overflow adds the right
            // bar, and 97 > 95 adds the bottom bar too.
            hasVertical = contentLength > length;
            hasHorizontal = contentWidth > width;
            if (!hasVertical && hasHorizontal && (contentLength > length - track))
            {
                hasVertical = true;
            }
            if (!hasHorizontal && hasVertical && (contentWidth > width - track))
            {
                hasHorizontal = true;
            }
            Scroller horizontalScrollTarget = horizontalScroller.findLayer();
            Scroller verticalScrollTarget = verticalScroller.findLayer();
            // A Scroller is updated only when its view or content size changed; the value it
            // returns becomes the start or end offset.
            if ((horizontalScrollTarget.getViewSize() != length) ||
                    (horizontalScrollTarget.getContentSize() != contentLength))
            {
                setStartOffset(horizontalScrollTarget.setViewAndContent(length, contentLength,
                        getLength()));
            }
            if ((verticalScrollTarget.getViewSize() != width) ||
                    (verticalScrollTarget.getContentSize() != contentWidth))
            {
                setEndOffset(verticalScrollTarget.setViewAndContent(width, contentWidth, getLength()));
            }
            drawHandles(bounds, true);
        }
        else
        {
            hasVertical = hasHorizontal = false;
        }
        // The x-overflow flag sets the height of child 1 and the y-overflow flag sets the width of
        // child 2; a bar that is not needed gets zero thickness.
        final float horizontalBarSize = hasVertical ? track : 0f;
        final float verticalBarSize = hasHorizontal ? track : 0f;

        // The bottom bar spans the width minus the right bar, and the right bar spans the height
        // minus the bottom bar, so they never share the corner.
        RenderUtils.renderRect(horizontalScroller, 0, 0, (bounds.maxX - bounds.minX) - verticalBarSize, horizontalBarSize);
        horizontalScroller.prepareTransform().setTranslation(bounds.minX, bounds.minY +
                (bounds.maxY - bounds.minY) - horizontalBarSize, 0);
        RenderUtils.renderRect(verticalScroller, 0, 0, verticalBarSize, (bounds.maxY - bounds.minY) - horizontalBarSize);
        verticalScroller.prepareTransform()
                .setTranslation(bounds.minX +
                        (bounds.maxX - bounds.minX) - verticalBarSize, bounds.minY, 0);
    }

    @Override
    public boolean acceptsChild(final SceneNode child)
    {
        final SceneNode firstChild = getChild(0);
        // Always accepts; the child replaces whatever sat in the holder's slot 0.
        firstChild.setChildAt(0, child);
        invalidate();
        return true;
    }

    @Override
    public final SceneNode getContent()
    {
        return getChild(0).getChild(0);
    }
}
