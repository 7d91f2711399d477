/*
 * Shows the progress book one page at a time, with previous and next arrows, a footer label per
 * page and a hint pointer that appears after a quiet spell. getDefaultItem builds the widget tree:
 * the list, the footer label, the hint popup, and a background with two child slots that the
 * arrows are swapped into. onAttach fetches the book from the host's localizer, takes the ArmyView
 * from the layout's tail and calls showPage for the book's current level. acceptsNode turns arrow
 * presses into showPage calls, advanceDepth runs the idle countdown for the hint, and onItemUsed
 * launches the part that was picked.
 */
package com.garlerex.medieval.app;

import com.garlerex.medieval.ArenaUtil;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.SpriteEntity;
import com.garlerex.medieval.arena.UnitGroup;
import com.garlerex.medieval.arena.UvConstants;
import com.garlerex.medieval.ui.ArmyView;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.game.screens.ProgressLevel;
import com.nornetor.game.screens.SkeletonGameCore;
import com.nornetor.engine.level.LevelCounters;
import com.nornetor.engine.level.LevelSetData;
import com.nornetor.game.screens.LevelTracker;
import com.nornetor.b.ai.text.SequenceHolder;
import com.nornetor.b.ai.text.StringArray;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.ChildRenderEntity;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.world.entity.widget.ToggleEntity;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;
import com.nornetor.b.ak.a.screen.SelectableControl;

public class BookScreen extends AppScreen {
    /**
     * Wrapped in a PairList and stored as slot 1 by the constructor; it holds the same pair that
     * getFallbackItem passes to newObjectOfSubtype.
     */
    private static final int[] cursorSpec = { 503, 4 };
    /**
     * Taken from nextId() once when the class loads, so every instance gets the same value as its
     * pending value 0.
     */
    private static final int startPage = nextId();
    /**
     * Slot 0 holds the previous arrow and slot 1 the next arrow; showPage fills each slot with its
     * arrow or with null.
     */
    private ToggleEntity background;
    private SelectableControl prevButton;
    private SelectableControl nextButton;
    private TextLabel pageText;
    private TextLayout pageFrame;
    private float margin;
    private HintPopup hint;
    /**
     * Counts down by each advanceDepth duration. showPage sets it to 5000 and a started hint sets
     * it to 10000, and the hint is only considered once it reaches 0.
     */
    private int idleTimer;
    private KillAchievement book;
    private ArmyView bookState;
    /**
     * 0 means getSoundLevel has not been queried yet; onAttach stores the result, so later
     * attaches skip the query.
     */
    private int initialized = 0;
    private StringBuffer log = new StringBuffer();

    public BookScreen(ScreenHost game, int bankId, int id) {
        super(game, bankId, id);
        setSlot(1, new PairList(cursorSpec));
        setPendingValue(0, startPage);
    }

    /**
     * Sets the slot only when it holds something else, so calling showPage again for the same page
     * leaves attached children untouched.
     */
    private void replaceChild(SceneNode base, SceneNode child, int index) {
        if (base.getChild(index) != child) {
            base.setChildAt(index, child);
        }
    }

    /**
     * Moves every view to page index and decides which arrows to show. With 3 pages: at index 0
     * there is no previous arrow, and the next arrow shows if page 1 is unlocked or ArenaUtil
     * reports everything unlocked; at index 2 only the previous arrow shows.
     */
    private void showPage(int index) {
        boolean displayNext = false;
        book.setCurrentLevel(index);
        bookState.setSelectedIndex(index);
        ControllerBase menu = (ControllerBase) getSelectedItem();
        // the next arrow is shown only when the following page is unlocked
        if (index < book.getLevelSetCount() - 1) {
            // This is read only when a following page exists, so the last page never looks past
            // getLevelSetCount() - 1.
            UnitGroup row = (UnitGroup) book.getLevelSet(index + 1);
            displayNext = ArenaUtil.isAllUnlocked() ? true : row.isUnlocked();
        }
        book.getLevelSet(index);
        replaceChild(background, index > 0 ? prevButton : null, 0);
        replaceChild(background, displayNext ? nextButton : null, 1);
        ((SequenceHolder) menu.getRightChild()).setSize(index);
        pageText.setSize(index);
        // Hides the hint and restarts the idle countdown, so a page change never brings up a
        // pointer straight away.
        hint.setCacheable(false);
        idleTimer = 5000;
    }

    @Override
    protected void advanceDepth(int duration) {
        super.advanceDepth(duration);
        // Math.max stops the countdown at 0: with 10 left and a duration of 16 it becomes 0, not
        // -6. The hint branch runs only on later calls, once the timer is 0, the army view's
        // animation is done and the hint is idle.
        if (idleTimer > 0) {
            idleTimer = Math.max(idleTimer - duration, 0);
        } else if (bookState.isAnimationDone() && hint != null
                && hint.isIdle()) {
            int pageIndex = book.getCurrentLevel();
            SpriteEntity unit = (SpriteEntity) book
                    .getLevel(pageIndex, 0);
            // Only an incomplete first unit gets a pointer. When the unit is complete, idleTimer
            // stays 0 and the check repeats on every call.
            if (!unit.isComplete()) {
                // The pooled box is filled with the first unit's area on this page and given to
                // the hint as the track target. The screen bounds become the hint's anchor for
                // mirroring, and the box goes back to the pool once the track has started.
                AxisBox bounds = AxisBox.obtain();
                bookState.applyChildTexture(pageIndex, 0, bounds);
                hint.removeListener(getBounds());
                hint.playAnimation(UvConstants.centerUv, 4.0f, bounds);
                AxisBox.recycle();
                idleTimer = 10000;
            }
        }
    }

    /**
     * Ignores parts from any page other than the current one. The part's pairs are built for the
     * book's difficulty and filtered against the layout cache and the localizer buffer; a null
     * result takes the pushAction branch, anything else is queued with the filtered details.
     */
    public void onItemUsed(int groupIndex, int groupPart) {
        if (groupIndex == book.getCurrentLevel()) {
            book.setCurrentStage(groupPart);
            getLayout().getCenter().setChildAt(1, null);
            SpriteEntity part = (SpriteEntity) book.getLevel(
                    book.getCurrentLevel(), groupPart);
            SkeletonGameCore core = (SkeletonGameCore) getHost();
            PairList details = part.filterCells(part.createPairs(book
                    .getDifficulty()), core.getLayout().getCache(), core
                    .getLocalizer().getBuffer());
            if (details == null) {
                core.pushAction(2014, 2);
            } else {
                core.queueAction(1195463765, 2, details);
            }
        }
    }

    @Override
    protected void onBounds(AxisBox bounds) {
        // centerY is the vertical middle of the background, for example minY 0 and maxY 100 give
        // 50. Translating by -minX puts the previous arrow's left edge at x 0, the next arrow's
        // right edge lines up with the background's maxX, and the footer sits at the top-right
        // corner of the screen bounds, inset by margin.
        AxisBox buttonBounds = background.getBounds();
        float centerY = (buttonBounds.minY + buttonBounds.maxY - 0.0f) / 2.0f;
        prevButton.prepareTransform().setTranslation(
                -prevButton.getBounds().minX, centerY, 0.0f);
        nextButton.prepareTransform().setTranslation(
                buttonBounds.getMaxX() - nextButton.getBounds().maxX,
                centerY, 0.0f);
        pageText.prepareTransform().setTranslation(bounds.maxX - margin,
                bounds.maxY - margin, 0.0f);
    }

    @Override
    protected boolean acceptsNode(SceneNode control) {
        boolean result = true;
        int page = book.getCurrentLevel();
        if (control == prevButton) {
            if (page > 0) {
                showPage(page - 1);
                return result;
            }
        } else if (control == nextButton
                && page < book.getLevelSetCount() - 1) {
            showPage(page + 1);
            return result;
        }
        return false;
    }

    @Override
    public void applyState(ResourceBank holder) {
        super.applyState(holder);
        // Makes onAttach query getSoundLevel again.
        initialized = 0;
    }

    @Override
    public void onExit() {
        // Clears the view's selection while the screen is away; showPage selects the page again on
        // the next attach.
        super.onExit();
        bookState.setSelectedIndex(-1);
    }

    @Override
    protected SceneNode getDefaultItem() {
        WidgetScreen scene = getFrameSource();
        int saveFlags = scene.getSlots().getInt("itemFrameFlags")
                & 0xfdffffff;
        ControllerBase list = (ControllerBase) scene.addFrame(
                514, 0, saveFlags);
        int pageCount = book.getLevelSetCount();
        LevelCounters writer = new LevelCounters(null);
        StringArray headers = new StringArray(pageCount);
        StringArray footers = new StringArray(pageCount);
        String slashMarker = getStringAt(1935896434) + '\n';
        for (int groupIndex = 0; groupIndex < pageCount; groupIndex++) {
            LevelSetData group = book.getLevelSet(groupIndex);
            writer.reset();
            group.accumulate(writer);
            headers.setAt(groupIndex, group.getName());
            footers.setAt(groupIndex, slashMarker
                    + Integer.toString(writer.scoreTotal));
        }
        list.process(headers);
        pageText = scene.createTextShape();
        pageText.setFontRendererSize(footers, scene.getNode(0), 18);
        hint = (HintPopup) scene.newObjectOfSubtype(531, 1);
        hint.setFadeTimes(2000, 1000);
        list.setExtraChild(hint);
        pageFrame = scene.getNode(1);
        margin = pageFrame.getLineSpacing() * 0.1f;
        SceneNode region = (SceneNode) scene.newObjectOfTypeOnly(12);
        region.initChildrenWithMode(1, false);
        background = (ToggleEntity) scene.newObjectOfTypeOnly(26);
        background.initChildrenWithMode(2, false);
        background.setScale(margin, margin);
        region.setChildAt(0, background);
        prevButton = (SelectableControl) scene.newObjectOfSubtype(508, 46);
        prevButton.getCurrentLayer().setTaggedLayer(0x80000000, 589505315);
        prevButton.getCurrentLayer().setMode(65538);
        nextButton = (SelectableControl) scene.newObjectOfSubtype(508, 47);
        nextButton.getCurrentLayer().setTaggedLayer(0x80000000, 589505315);
        nextButton.getCurrentLayer().setMode(65539);
        list.setExtraChild(pageText);
        list.onChildSet(region);
        list.createItem(0, 1650549611);
        return list;
    }

    @Override
    protected SceneNode getFallbackItem() {
        WidgetScreen screen = getFrameSource();
        return (SceneNode) screen.newObjectOfSubtype(503, 4);
    }

    @Override
    public void onAttach() {
        book = (KillAchievement) ((ProgressLevel) getHost()
                .getLocalizer()).getProgress();
        super.onAttach();
        if (initialized == 0) {
            initialized = getSoundLevel(1, ((LevelTracker) getHostRenderer())
                    .currentLevel, true);
        }
        ChildRenderEntity doublePlayer = (ChildRenderEntity) getLayout().getTail();
        bookState = (ArmyView) doublePlayer.getRootNode();
        showPage(book.getCurrentLevel());
    }
}
