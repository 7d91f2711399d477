/*
 * Screen that shows a scene node, looked up by nodeId, inside a controller and slides it
 * horizontally across its overflow over time. When the node cannot be created, getDefaultItem
 * pushes an action to targetScreen instead. advanceDepth turns elapsed time into progress: it
 * waits for startDelay, then eases to full progress at endTime, and a sound stream's position can
 * replace endTime. soundHandle is cleared by applyState, and by onExit, which also calls
 * setFocusedItemAt(1) when a handle was held.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;

public class SlidingScrollPanel extends AppScreen {
    private final int nodeId;
    private final int targetScreen;
    private final int targetArg;
    protected static final int STATE_KEY = nextId();
    /**
     * Progress stays at 0 until elapsed reaches startDelay and reaches 1 at endTime; the defaults
     * are 2000 and 8000.
     */
    private int startDelay = 2000;
    private int endTime = 8000;
    /**
     * 0 means no sound level has been fetched yet; a non-zero handle also makes onExit call
     * setFocusedItemAt(1).
     */
    private int soundHandle = 0;

    public SlidingScrollPanel(ScreenHost host, int id, int mode, int nodeId, int targetScreen, int targetArg) {
        super(host, id, mode);
        this.nodeId = nodeId;
        this.targetScreen = targetScreen;
        this.targetArg = targetArg;
        // Slot 0 requires node nodeId of type 523 and item 45, the same type and item that
        // getDefaultItem creates.
        PairList requirements = new PairList(2);
        requirements.addPair(523, this.nodeId);
        requirements.addPair(509, 45);
        this.setSlot(0, requirements);
        this.setPendingValue(0, STATE_KEY);
    }

    @Override
    protected void advanceDepth(int depth) {
        super.advanceDepth(depth);
        if (!this.getHost().hasPendingAction()) {
            // A handle is fetched only for a positive depth while none is held, and only if the
            // renderer's levelCount is not -1.
            if (depth > 0 && this.soundHandle == 0) {
                // Assumes the host renderer is a LevelTracker; anything else throws
                // ClassCastException here.
                LevelTracker levelTracker = (LevelTracker)this.getHostRenderer();
                if (levelTracker.levelCount != -1 && (this.soundHandle = this.getSoundLevel(1, levelTracker.levelCount, false)) != 0) {
                    // The stream position for a non-zero handle becomes the new endTime.
                    this.endTime = this.getStream(1).getPosition(this.soundHandle);
                }
            }
            int end = this.endTime;
            int elapsed = (int) this.getElapsed();
            float progress = 0.0f;
            if (elapsed >= this.startDelay) {
                // With the defaults, elapsed 5000 gives t = 3000 / 6000 = 0.5, which cosineLerp
                // eases between 0 and 1; min keeps t at 1 once elapsed passes endTime.
                progress = MathUtils.cosineLerp(0.0f, 1.0f, Math.min(((float)(elapsed - this.startDelay)) / (end - this.startDelay), 1.0f));
            }
            // Slide the content across its overflow while keeping it centred vertically
            ControllerBase controllerBase = (ControllerBase)this.getSelectedItem();
            SceneNode content = controllerBase.getMainChild();
            AxisBox frame = controllerBase.getBounds();
            AxisBox contentBounds = content.getBounds();
            // When the content is narrower than the frame the overflow is negative, so the slide
            // moves right instead of left.
            float overflow = contentBounds.getWidth() - frame.getWidth();
            float offset = (frame.getHeight() - contentBounds.getHeight()) / 2.0f;
            content.getTransform().setTranslation(progress * -overflow, offset, 0.0f);
        }
    }

    @Override
    public void applyState(ResourceBank scene) {
        super.applyState(scene);
        // Clearing the handle lets the next advanceDepth fetch a new one.
        this.soundHandle = 0;
    }

    @Override
    public void onExit() {
        super.onExit();
        if (this.soundHandle != 0) {
            this.setFocusedItemAt(1);
            this.soundHandle = 0;
        }
    }

    @Override
    protected SceneNode getDefaultItem() {
        WidgetScreen screen = this.getFrameSource();
        ControllerBase controllerBase = (ControllerBase)screen.newObjectOfSubtype(514, 0);
        SceneNode node = (SceneNode)screen.newObjectNoCreate(523, this.nodeId, null);
        if (node == null) {
            // Without the node it pushes targetScreen with targetArg and still returns the empty
            // controller.
            this.getHost().pushAction(this.targetScreen, this.targetArg);
        }
        else {
            controllerBase.onChildSet(node);
            // Item 45 gets its layer tagged with (targetArg, targetScreen).
            controllerBase.createItem(45, 1852143732).getCurrentLayer().setTaggedLayer(this.targetArg, this.targetScreen);
        }
        return controllerBase;
    }

    @Override
    protected SceneNode getFallbackItem() {
        return (SceneNode)this.getFrameSource().newObjectOfType(503, 0);
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }
}
