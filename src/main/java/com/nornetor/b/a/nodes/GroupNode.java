/*
 * Slot that shows the placements of a PlacementGroup, creating one child slot for each. At depth 1
 * all child slots are attached and laid out in a row. At any other depth one randomly chosen child
 * is shown and advanceDepth rotates to the next whenever the accumulated input reaches the limit.
 * Bounds fit all held children, not only the visible one, with the vertical extent widened by
 * half.
 */
package com.nornetor.b.a.nodes;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdSlot;
import com.nornetor.ads.PlacementGroup;
import com.nornetor.b.core.Disposer;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.ui.screen.WidgetScreen;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.engine.world.layout.LayoutUtils;

public class GroupNode extends AdSlot {
    /**
     * Every slot built from the group, whether attached or not; this node owns and disposes them.
     */
    private final AdSlot[] children2;
    private final int limit;
    /**
     * Stays -1 at depth 1 because selectChild is never called, so advanceDepth never rotates
     * there.
     */
    private int selected = -1;
    private int counter;

    public GroupNode(final AdManager manager, int kind, int depth, final PlacementGroup filter, int limit) {
        super(manager, kind, depth, filter);

        final int length = filter.size();
        final AdSlot[] children2 = new AdSlot[length];

        for (int i = 0; i < length; ++i) {
            children2[i] = filter.getPlacement(i).createSlot();
        }
        this.children2 = children2;
        this.limit = limit;
        this.counter = limit;
        setBits(2, 4);
        if (depth == 1) {
            initChildrenWithMode(children2.length, false);
            setChildren(0, children2);
        } else {
            initChildrenWithMode(1, false);
            selectChild(MathUtils.randomInt(children2.length));
        }
    }

    @Override
    protected void advanceDepth(final int entry) {
        super.advanceDepth(entry);

        // Input is counted only in state 0 and after a child is chosen. With the 20000 limit from
        // CoreFactory and steps of 16, a switch comes after 1250 steps.
        if (state == 0 && this.selected >= 0) {
            this.counter += entry;

            // Cycle to the next child once the limit has elapsed
            if (this.counter >= this.limit) {
                final int t0 = this.selected + 1;

                // Wraps around, so with three children the index goes 2 to 0.
                selectChild(t0 == this.children2.length ? 0 : t0);
            }
        }
    }

    @Override
    protected AxisBox applyFilter(final AxisBox in, AxisBox out) {
        out.initExpandToFit();
        NodeUtils.fitNodes(out, this.children2, this.children2.length);
        // Scaling the fitted Y range by 1.5 turns -10..10 into -15..15.
        out.minY *= 1.5f;
        out.maxY *= 1.5f;
        return out;
    }

    @Override
    protected void onBounds(AxisBox out) {
        if (children != null) {
            final WidgetScreen model0 = ((CoreFactory) getPool()).getModel();

            // Children are placed in a row spaced by 20 times the screen's average scale, with 36
            // passed as the last argument.
            LayoutUtils.layoutRow(children, 0.0f, 0.0f, 0.0f,
                    0,
                    model0.getAverageScale() * 20.0f, 36);
        }
    }


    @Override
    public void onAttach() {
        super.onAttach();

        final AdSlot activeSlot = (AdSlot) getChild(0);

        // Every held slot except the one at child position 0 goes through NodeUtils.dispatchRoot.
        for (int i = 0; i < this.children2.length; ++i) {
            final AdSlot adSlot = this.children2[i];

            if (adSlot != activeSlot) {
                NodeUtils.dispatchRoot(adSlot);
            }
        }
    }

    @Override
    public void dispose() {
        // Children are detached first, then every held slot is disposed, including those not
        // currently shown.
        removeAllChildren();

        Disposer.disposeObjects(this.children2, false);
        super.dispose();
    }

    private void selectChild(int entry) {
        if (this.selected != entry) {
            this.selected = entry;
            setChildAt(0, this.children2[this.selected]);
        }
        // The counter restarts even when the same child is picked again, so each selection gets a
        // full interval.
        this.counter = 0;
    }

}
