/*
 * Drop-down widget whose child 0 is an item and whose child 1 is a center node. The center node
 * holds the display node in slot 0 and the selected inner container in slot 1. Bits in flag word 3
 * drive its lifecycle: bit 4 makes init call refresh, refresh builds the children and trades bit 4
 * for bit 2, release tears them down and clears bit 2, and dismiss releases only when bit 1 is
 * set. Activation of the optional arrow child reaches dispatch and closes the box. The navigator
 * controller is found by searching under the head node, and actions and visits are passed on to
 * it.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;
import com.nornetor.world.entity.EntityVisitor;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.engine.entity.group.ContainerEntity;
import com.nornetor.geometry.AxisBox;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.drawable.sprite.AbstractSpriteFont;
import com.nornetor.drawable.sprite.GlyphRegion;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.ItemMatcher;
import com.nornetor.ui.screen.LayoutHost;
import com.nornetor.ui.screen.WidgetScreen;

public class DropdownBox extends LayoutHost implements EntityVisitor, Handler2, ItemMatcher
{
    protected static int defaultTextColor = ColorUtil.pack(144, 155, 163, 255);
    protected static int highlightColor = -16711936;

    protected static int iconPadding = 9;
    protected static int iconSize = 9;

    private AxisBox contentBounds;
    private AxisBox labelTexture;

    private SceneNode arrowChild;

    private int itemTypeId = 503;
    private int itemFlags = 2;
    private Sequence pressAction = Sequence.EMPTY;

    public DropdownBox(WidgetScreen screen, int baseType, int extraFlags)
    {
        super(screen, baseType, extraFlags);

        setBits(2, 256);
        setBits(3, 12);
        initChildrenWithMode(2, false);
        com.nornetor.b.ak.scene.SceneNode layer = getLayer();
        layer.setMode(7152);
        layer.setEnabled(true);
        layer.deselect();
    }

    /**
     * Reads one slot of the center node and returns null while child 1 has not been built yet.
     */
    private final SceneNode getChildAt(int index)
    {
        final SceneNode inner = getCenter();
        return inner != null ? inner.getChild(index) : null;
    }

    /**
     * Sends pressAction, Sequence.EMPTY unless changed, to the navigator; does nothing when no
     * navigator is found under the head.
     */
    protected void applyActionState()
    {
        ControllerBase controller = getNavigator();
        if (controller != null)
        {
            controller.process(pressAction);
        }
    }

    @Override
    public int computeIndex(SceneNode parent, int animMask)
    {
        return 1;
    }

    @Override
    protected AxisBox applyFilter(final AxisBox bounds, final AxisBox transitionState)
    {
        // Delegates to layoutInto with contentBounds as the layout box; when that box is null the
        // incoming bounds are copied unchanged.
        return layoutInto(bounds, transitionState, contentBounds);
    }

    protected AxisBox layoutInto(final AxisBox baseBounds, final AxisBox currentBounds, final AxisBox layoutBounds)
    {
        if (layoutBounds == null)
        {
            currentBounds.copyFrom(baseBounds);
        }
        else
        {
            // With a layout box the result is set from both boxes. If the tail is a sprite font,
            // the height is then reset to width times glyph ascent around the old center: width
            // 100 and ascent 0.2 give a 20-high box.
            currentBounds.setLerpBoxes(baseBounds, layoutBounds);

            SceneNode primary = getTail();
            if (primary instanceof AbstractSpriteFont)
            {
                GlyphRegion region = ((AbstractSpriteFont) primary).refreshChildren();
                float height = currentBounds.getWidth() * region.getAscent();
                float y = currentBounds.centerY();
                currentBounds.minY = y - height / 2f;
                currentBounds.maxY = y + height / 2f;
            }
        }
        return currentBounds;
    }

    @Override
    protected void onBounds(final AxisBox bounds)
    {
        super.onBounds(bounds);
        final SceneNode textNode = getTail();
        if (textNode != null)
        {
            // The tail node (child 0) is anchored at the top-left corner.
            textNode.prepareTransform().setTranslation(bounds.minX, bounds.minY, 0);
        }
        final SceneNode arrowChild = this.arrowChild;
        if (arrowChild != null)
        {
            // Pins the arrow to the top-right: its own maxX meets bounds.maxX and its own minY
            // meets bounds.minY.
            arrowChild.prepareTransform()
                    .setTranslation(bounds.getMaxX() - arrowChild.getBounds().getMaxX(),
                            bounds.getMinY() - arrowChild.getBounds().getMinY(), 0);
        }
    }

    protected boolean onChildActivated(SceneNode child)
    {
        // Only the arrow counts as activation and closes the box; any other child reports false.
        boolean activated;
        if (child == this.arrowChild)
        {
            dismiss();
            activated = true;
        }
        else
        {
            activated = false;
        }
        return activated;
    }

    @Override
    public final boolean allow(final Tag key, final int event, final int subEvent)
    {
        return true;
    }

    @Override
    public void setFirst(final SceneNode sceneNode)
    {
        setChildAt(0, sceneNode);
    }

    @Override
    public final void dispatch(final Tag from, final int event, final int subEvent)
    {
        // Only sub-event 2 is handled, and from is cast to SceneNode, so every listener source
        // here must be a node.
        if (subEvent == 2)
        {
            onChildActivated((SceneNode) from);
        }
    }

    @Override
    public void setSecond(final SceneNode newChild)
    {
        // Requires refresh to have built the center node; the new child goes into slot 0 of the
        // display node in its slot 0.
        final SceneNode column = this.getChildAt(0);
        if (newChild != null)
        {
            newChild.setBits(2, 16);
        }
        column.setChildAt(0, newChild);

        SceneNode target = getSecondChild();
        if (target != null)
        {
            // Sets slot 1 to null and back so that it is reassigned even when target is already
            // the node held there.
            setSelectedChild(null);
            setSelectedChild(target);
        }
    }

    @Override
    public void visit(final SceneNode node)
    {
        // Requires a navigator under the head, since its main child receives the visit.
        getOuterChild().visit(node);
    }

    @Override
    public boolean accepts(final int childType)
    {
        return true;
    }

    @Override
    protected int getTypeId()
    {
        return 4;
    }

    protected SceneNode createDefaultChild()
    {
        return null;
    }

    @Override
    public void refresh()
    {
        // Bit 2 marks children already built, so a repeated refresh releases the old ones first.
        if (hasAllBits(3, 2))
        {
            release();
        }
        if (hasAllBits(3, 8))
        {
            // Bit 8 asks for a fresh item at child 0, built from itemTypeId 503 with itemFlags 2.
            setFirst(createFromType());
        }
        GameWorld world = getRootWidget();
        // Child 1 must be set before setSecond and setSelectedChild, because both write into it.
        SceneNode content = world.spawnEntity(2, false);
        SceneNode itemContent = buildDisplayChild();
        content.setBits(2, 16);
        content.setChildAt(0, itemContent);
        setChildAt(1, content);
        setSecond(createDefaultChild());
        SceneNode innerContainer = world.spawnEntity(4, true);
        attachArrowChild(innerContainer);
        setSelectedChild(innerContainer);
        // Runs once the head exists, because the navigator search starts from the head.
        applyActionState();
        // init builds children only while flag 4 is set. release later clears flag 2 with the same
        // setMask call.
        clearBits(3, 4);
        setBits(3, 2);
    }

    protected void attachArrowChild(SceneNode innerContainer)
    {
        WidgetScreen screen = getRootWidget();
        // The arrow is created only when bit 16 of word 3 is set. It registers this box as its
        // listener, so its events come back through dispatch.
        if (hasAllBits(3, 16))
        {
            SceneNode arrowChild = (SceneNode) screen.newObjectNoCreate(22, 1667329635, null);
            arrowChild.addListener(this);
            this.arrowChild = arrowChild;
            innerContainer.appendChild(arrowChild);
        }
    }

    @Override
    public void release()
    {
        // The old item is detached first and then passed to onFocusChanged.
        SceneNode oldChild = getTail();
        if (oldChild != null)
        {
            setFirst(null);
            getRootWidget().onFocusChanged(oldChild);
        }
        final SceneNode column = getCenter();
        // Empties both slots of the center node; the center node itself remains as child 1.
        column.destroyChild(0);
        column.destroyChild(1);
        clearBits(3, 2);
    }

    protected void setSelectedChild(SceneNode selectedChild)
    {
        getCenter().setChildAt(1, selectedChild);
    }

    @Override
    public void init()
    {
        super.init();
        // Children are built during init only when bit 4 of word 3 is set; state 2 is set either
        // way.
        if (hasAllBits(3, 4))
        {
            refresh();
        }
        setState(2);
    }

    @Override
    public SceneNode getCenter()
    {
        return getChild(1);
    }

    @Override
    public final SceneNode getTail()
    {
        return getChild(0);
    }

    @Override
    public final SceneNode getHead()
    {
        SceneNode first = getChildAt(0);
        return (first != null) ? first.getChild(0) : null;
    }

    @Override
    public final ControllerBase getNavigator()
    {
        final SceneNode primary = getHead();
        // Searches from the head for a type-514 node, the base type ColumnContainer uses; returns
        // null when there is no head.
        return (primary != null)
                ? (ControllerBase) NodeUtils.findAt(primary, 514, -2)
                : null;
    }

    protected final WidgetScreen getRootWidget()
    {
        return (WidgetScreen) getPool();
    }

    public void resetAnimation()
    {
        com.nornetor.b.ak.scene.SceneNode layer = getCurrentLayer();
        layer.refreshParent();
        layer.notifyLayer();
    }

    public void dismiss()
    {
        // Focus is released first. release runs only when bit 1 of word 3 is set, and state then
        // becomes 0, which isInactive reports.
        stopAnimation();
        if (hasAllBits(3, 1))
        {
            release();
        }
        setState(0);
    }

    protected void stopAnimation()
    {
        getCurrentLayer().releaseFocus();
    }

    public final boolean isInactive()
    {
        return state == 0;
    }

    protected SceneNode createFromType()
    {
        return (SceneNode) getRootWidget().newObjectOfSubtype(itemTypeId, itemFlags);
    }

    protected SceneNode buildDisplayChild()
    {
        SceneNode itemContent;
        WidgetScreen screen = getRootWidget();
        // Without labelTexture this spawns a plain entity; otherwise it builds a single-slot
        // type-27 container bounded by labelTexture.
        if (labelTexture == null)
        {
            itemContent = screen.spawnEntity(1, false);
        }
        else
        {
            ContainerEntity container = (ContainerEntity) screen.newObjectOfTypeOnly(27);
            itemContent = container;
            itemContent.initChildrenWithMode(1, false);
            container.setBounds(labelTexture);
        }
        itemContent.setBits(2, 16);
        return itemContent;
    }

    protected final SceneNode getSecondChild()
    {
        return getChildAt(1);
    }

    protected final SceneNode getOuterChild()
    {
        final ControllerBase controller = getNavigator();
        return (controller != null)
                ? controller.getMainChild()
                : null;
    }
}
