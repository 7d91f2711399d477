/*
 * Scene node that is its own input listener and effect matcher, and carries a Painter. The painter
 * is pushed into Receiver children as they are attached and into the nodes collected by
 * ViewHelper.applySelection. Event types 16, 32 and 128 on this node are consumed while flag
 * 8388608 is set. Type 128 also lays out the host: the painter paints it with the clip vector, or,
 * with no painter, the vector is written into the host's transform. Either way the host's parent
 * is then invalidated.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.engine.event.Event;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.ui.screen.ItemMatcher;
import com.nornetor.engine.ui.input.InputListener;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.array.ObjectArray;

public class LayerNode extends SceneNode implements ItemMatcher, InputListener, Receiver
{
    private final Vec3 paintBounds =
        new Vec3();

    private final Vec3 clipBounds =
        new Vec3();

    private Painter painter;

    /**
     * Registering as listener makes SceneNode.handleEvent call onEvent. The copy constructor
     * repeats this because SceneNode's copy constructor clears the listener, and it also shares
     * the source's painter.
     */
    public LayerNode(GameWorld gameState, int id)
    {
        super(gameState, id);
        setListener(this);
    }

    public LayerNode(LayerNode source)
    {
        super(source);
        setListener(this);
        painter = source.painter;
    }

    /**
     * As an effect, this makes SceneNode.resolveEffect return 1 for every direction, since accepts
     * is always true, so hasEffect holds for any node hosted here.
     */
    @Override
    public int computeIndex(com.nornetor.world.entity.SceneNode node, int index)
    { return 1; }

    @Override
    public com.nornetor.world.entity.SceneNode setChildAt(int index, com.nornetor.world.entity.SceneNode child)
    {
        if (child instanceof Receiver)
            ((Receiver) child).process(painter);

        return super.setChildAt(
            index, child);
    }

    /**
     * After the host's transforms are adopted, flag 4194304, which SceneNode.handleEvent tests, is
     * set through setEnabled.
     */
    @Override
    public void setParentNode(com.nornetor.world.entity.SceneNode node)
    {
        super.setParentNode(node);
        setEnabled(node != null);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected final void handlePointer(Pointer pointer, int dirN)
    {
        Vec3 paintBounds = this.paintBounds;
        Vec3 clipBounds = this.clipBounds;

        // Layout happens only when the root node's canInteract check passes; both scratch vectors
        // go to that check, and clipBounds is used afterwards.
        if (!getRootNode().canInteract(
                pointer, paintBounds, clipBounds))
            return;

        layoutPaint(clipBounds, dirN);
    }

    @Override
    public boolean accepts(int dirN)
    { return true; }

    @Override
    public void process(Painter painter)
    {
        this.painter = painter;

        ObjectArray list =
            new ObjectArray();

        ViewHelper.applySelection(this, list);

        int n =
            list.getSize();

        for (int i = 0; i < n; i++)
        {
            com.nornetor.world.entity.SceneNode node =
                (com.nornetor.world.entity.SceneNode)
                    list.get(i);

            // Every collected node other than this one is cast to Receiver, so the selection must
            // hold only Receivers.
            if (node != this)
                ((Receiver) node).process(painter);
        }
    }

    @Override
    public void onEvent(Event event, SceneNode node)
    {
        // Consuming an event here stops SceneNode.handleEvent from passing it on to the host node.
        if (node != this)
            return;

        switch (event.type)
        {
            default:
                break;

            case 32:

                if (hasAllFlags(8388608))
                {
                    event.consume(this);
                }

                break;

            case 128:

                if (hasAllFlags(8388608))
                {
                    Pointer pointer =
                        ((PointerEvent) event)
                            .getPointer();

                    handlePointer(pointer, -2);
                    event.consume(this);
                }

                break;

            case 16:

                if (hasAllFlags(8388608))
                {
                    event.consume(this);
                    ((PointerEvent) event).getPointer().cancel();
                }
                break;

            case 256:

                // savedId is the pointer tag that SceneNode.handleEvent recorded on type 16, so
                // this branch runs when the releasing pointer's tag differs from it.
                if (getSavedId() !=
                    ((PointerEvent) event)
                        .getPointer()
                            .getTag())
                {
                    if (painter != null)
                        painter.accepts(
                            getParentNode());
                }

                break;
        }
    }

    protected void layoutPaint(Vec3 clipBounds, int index)
    {
        com.nornetor.world.entity.SceneNode parentNode =
            getParentNode();

        // The host and the host's parent are both dereferenced, so both must be set.
        if (painter != null)
             painter.paint(parentNode, clipBounds);
        else parentNode.prepareTransform()
            .setComponentVector(1, clipBounds);

        parentNode.getParent().invalidate();
    }

    @Override
    public Object copy()
    { return new LayerNode(this); }
}
