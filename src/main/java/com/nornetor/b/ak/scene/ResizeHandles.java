/*
 * Gives a frame four corner handles and turns pointer drags on them into resizes of the parent
 * layer. onEvent passes qualifying pointer events to handlePointer with the handle's tag, or -2
 * for the frame. onBounds lays each handle out as a corner box, and render reruns it when the
 * bounds differ from lastBounds. layoutPaint hands -2 to the base class, and otherwise grows or
 * shrinks the layer's box around the dragged corner, optionally locking its aspect ratio.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.b.core.Holder;
import com.nornetor.engine.event.Event;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.ShapeUtil;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.NodeUtils;

public class ResizeHandles extends LayerNode
{
    // One handle id per corner of the frame
    private static final int[] CORNER_IDS =
    {
        4,
        5,
        6,
        7,
    };

    private AxisBox clipBounds;
    /**
     * Bounds of the last onBounds layout; render compares against it to skip relayout when nothing
     * moved.
     */
    private AxisBox lastBounds = new AxisBox();
    /**
     * Height over width to hold while resizing, with 0 turning the lock off; for a 100x50 frame it
     * is 0.5.
     */
    private float aspectRatio = 0;

    public ResizeHandles(GameWorld world, int type) {

        super(world, type);

        int handleCount = CORNER_IDS.length;

        for (int i = 0; i < handleCount; i++) {

            SceneNode handle = (SceneNode) world.newObjectOfSubtype(10, 4);

            handle.setKind(CORNER_IDS[i]);
            handle.setListener(this);
            handle.addFlags(7088);

            this.appendChild(handle);

        }

    }

    public ResizeHandles(ResizeHandles template) {

        // Copies the last layout and the aspect lock; clipBounds is not copied, so a copy starts
        // without one.
        super(template);

        lastBounds.copyFrom(template.lastBounds);
        aspectRatio = template.aspectRatio;

    }

    @Override
    public void setParentNode(com.nornetor.world.entity.SceneNode parent) {

        super.setParentNode(parent);

        int handleCount = this.getChildCount();

        for (int i = 0; i < handleCount; i++) {

            SceneNode handle = (SceneNode) this.getChild(i);

            handle.setParentNode(this);
            handle.setEnabled(false);

        }

    }

    @Override
    public void onEvent(Event event, SceneNode from) {

        super.onEvent(event, from);

        // Only unconsumed events inside the 0x1bf0 mask are handled, and the cast assumes each of
        // them is a PointerEvent.
        if (!event.consumed && (event.type & 0x1bf0) != 0) {

            Pointer pointer = ((PointerEvent) event).getPointer();

            if ((event.type & 0xb0) != 0) {

                // -2 marks a drag on the frame itself rather than on a handle
                if (event.type == 128 && this.hasAllFlags(8388608)) {
                    handlePointer(pointer, from == this ? -2 : from.getTag());
                }

                // Events in the 0xb0 subset are consumed here whether or not they started a drag.
                event.consume(from);

            }

        }

    }

    @Override
    protected void onBounds(AxisBox bounds) {

        AxisBox coords = AxisBox.obtain();
        float w = bounds.getWidth(), h = bounds.getHeight();
        // Each handle spans 20% of the frame on each axis: a 100x50 frame gives tag 4 the box
        // (0,0)-(20,10) and tag 7 the box (80,40)-(100,50).
        float hpad = 0.2f * w, vpad = 0.2f * h;
        int handleCount = this.getChildCount();

        for (int i = 0; i < handleCount; i++) {

            SceneNode handle = (SceneNode) this.getChild(i);

            switch (handle.getTag()) {

                case 4:
                    coords.setFromXY(bounds.minX,
                            bounds.minY,
                            bounds.minX + hpad,
                            bounds.minY + vpad);
                    handle.updateBounds(coords);
                    break;

                case 5:
                    coords.setFromXY(bounds.maxX - hpad,
                            bounds.minY,
                            bounds.maxX,
                            bounds.minY + vpad);
                    handle.updateBounds(coords);
                    break;

                case 6:
                    coords.setFromXY(bounds.minX,
                            bounds.maxY - vpad,
                            bounds.minX + hpad,
                            bounds.maxY);
                    handle.updateBounds(coords);
                    break;

                case 7:
                    coords.setFromXY(bounds.maxX - hpad,
                            bounds.maxY - vpad,
                            bounds.maxX,
                            bounds.maxY);
                    handle.updateBounds(coords);
                    break;

            }

        }

        AxisBox.recycle();
        lastBounds.copyFrom(bounds);

    }

    @Override
    public void render(Ray3D ray, Holder hits) {

        AxisBox bounds = this.getBounds();

        if (hasAllFlags(8388608)) {

            if (!bounds.equalsBox(lastBounds)) {
                onBounds(bounds);
            }

        }

        super.render(ray, hits);

    }

    @Override
    protected void layoutPaint(Vec3 delta, int which) {

        com.nornetor.world.entity.SceneNode layer = this.getParentNode();

        // A drag of -2, meaning the frame itself, or a layer lacking both bits, goes to the base
        // layout instead of resizing.
        if (which == -2 || !layer.hasAllBits(2, 16384)) {

            super.layoutPaint(delta, which);

        } else {

            float factorX = delta.x, factorY = delta.y;
            AxisBox currentSize = layer.getBounds();
            AxisBox newSize = AxisBox.obtain();

            newSize.copyFrom(currentSize);

            // A row or column of 1 leaves that axis unsized; otherwise the axis changes by the
            // full delta split across both edges, with the sign flipped for 0.
            int effectLeft = ShapeUtil.getColumn(which);
            int effectTop = ShapeUtil.getRow(which);
            float shiftX = 0, shiftY = 0;

            if (effectLeft != 1) {

                // Example: delta.x 10 at column 2 gives factorX 5, minX -5 and maxX +5, so the
                // width grows by 10; at column 0 it shrinks by 10.
                factorX *= 0.5f;
                shiftX = factorX;

                if (effectLeft == 0) {
                    shiftX = -shiftX;
                }

            }

            if (effectTop != 1) {

                factorY *= 0.5f;
                shiftY = factorY;

                if (effectTop == 0) {

                    shiftY = -shiftY;
                }

            }

            if (shiftX != 0 || shiftY != 0) {

                if (shiftX != 0.0f) {
                    newSize.minX -= shiftX;
                    newSize.maxX += shiftX;
                }

                if (shiftY != 0.0f) {
                    newSize.minY -= shiftY;
                    newSize.maxY += shiftY;
                }

                if (this.clipBounds != null) {
                    newSize.includeBox(this.clipBounds);
                }

                // With the lock on, the axis dragged less follows the other: a mostly vertical
                // drag sets width to height/aspectRatio, otherwise height becomes
                // width*aspectRatio.
                if (this.aspectRatio != 0.0f) {

                    if (Math.abs(factorX) < Math.abs(factorY)) {

                        newSize.resizeAxis(0, newSize.getHeight() / this.aspectRatio);

                    } else {

                        newSize.resizeAxis(1, newSize.getWidth() * this.aspectRatio);

                    }

                }

                // The new box is applied only when getOutcode() is 0; otherwise the layer keeps
                // its size and only the transform step below runs.
                if (newSize.getOutcode() == 0) {

                    NodeUtils.setFlagsDownward(layer, 2, 1);
                    onBounds(newSize);
                    layer.updateBounds(newSize);

                    AxisBox actualSize = layer.getBounds();

                    // If the layer did not take the requested width or height, that axis's factor
                    // is zeroed so the transform step below does not shift it.
                    if (actualSize.getWidth() != newSize.getWidth()) {
                        factorX = 0;
                    }

                    if (actualSize.getHeight() != newSize.getHeight()) {
                        factorY = 0;
                    }

                }

            }

            AxisBox.recycle();

            // Runs on every resize path, even when no box was applied; a column-1 or row-1 handle
            // passes its whole delta on that axis.
            layer.prepareTransform().addComponents(1, factorX, factorY, 0);

        }

    }

    @Override
    public Object copy() {
        return new ResizeHandles(this);
    }

    @Override
    public void reapplyState(int flags) {

        super.reapplyState(flags);

        // With bit 2 clear, bit 1 shows or hides all handles.
        if ((flags & 2) == 0) {
            NodeUtils.setAllVisible(this.getChildren(), (flags & 1) != 0);
        }

    }

}
