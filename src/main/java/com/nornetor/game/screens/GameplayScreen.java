/*
 * Abstract base for in-game screens that share one SaveGame. applyState takes the save from the
 * host's ProgressLevel and makes sure a level is attached. It must run before onAttach, onShow,
 * onHide, getFallbackItem or onExit, because each of them dereferences progress. Every
 * advanceDepth calls checkPhase, which watches the level for completion and queues the next
 * screen. onHide and onShow pause and resume the level. onExit detaches the HUD renderer, then
 * either leaves the world or pauses the level.
 */
package com.nornetor.game.screens;

import com.nornetor.world.entity.ChildRenderEntity;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.world.entity.RenderEntity;
import com.nornetor.flags.FlagArray;
import com.nornetor.engine.level.GameLevel;
import com.nornetor.level.SaveGame;
import com.nornetor.engine.level.view.GameView;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.BaseScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;

public abstract class GameplayScreen extends AppScreen {

	/**
	 * Both ids are drawn from nextId when the class is initialised, so their values depend on
	 * which classes called nextId earlier.
	 */
	protected static final int primaryTag;
	protected static final int secondaryTag;

	static {
		primaryTag = nextId();
		secondaryTag = nextId();
	}

	/**
	 * Two id/value pairs, shared by every instance and installed into slot 0 by the constructor.
	 */
	private static final PairList hudLayout = new PairList(new int[] {
			0x1fd, 4,
			0x20c, 0
	});
	private SaveGame progress;

	public GameplayScreen(final ScreenHost parent, final int key, final int status) {
		super(parent, key, status);
		setBits(3, 0x94);
		setSlot(0, hudLayout);
	}

	protected SceneNode getContent() {
		return getSelectedItem().getMainChild().getChild(0);
	}

	public final SaveGame getProgress() {
		return progress;
	}

	// Once the level reports completion, moves on to the selection or the countdown screen
	protected void checkPhase() {
		final BaseScreen host = getHost();
		// While the host has an action pending nothing is checked. This stops a second screen from
		// being queued before the first one is taken.
		if (!host.hasPendingAction()) {
			final GameLevel state = progress.getGame();
			// The level is updated only if it is not already complete. The check that follows then
			// sees the result of that update within the same frame.
			if (!state.hasAnyFlag(33554432)) {
				state.updateState();
			}
			if (state.hasAnyFlag(33554432)) {
				// Reset is skipped when the level also has the 8388608 flag.
				if (!state.hasAnyFlag(8388608)) {
					state.reset();
				}
				final int nextId;
				// Stage 5 reinitialises the save and goes to 2018 (SelectionScreen). Any other
				// stage, for example 3, goes to 2038 (CountdownScreen).
				if (state.getStage() == 5) {
					getProgress().initialize();
					nextId = 2018;
				}
				else {
					nextId = 2038;
				}
				host.queueFlag(nextId);
			}
		}
	}

	@Override
	protected void advanceDepth(final int depth) {
		super.advanceDepth(depth);
		checkPhase();
	}

	@Override
	public void attach(final ResourceBank provider) {
		super.attach(provider);
	}

	protected void addFooterEntries(final ControllerBase menu) {
		final SceneNode back = menu.createItem(4, 1885435251);
		back.getCurrentLayer().setTaggedLayer(1, 2015);
	}

	@Override
	public void applyState(final ResourceBank provider) {
		getFrameSource().clearFocus();
		final ProgressLevel holder = (ProgressLevel)getHost().getLocalizer();
		progress = holder.getProgress();
		FlagArray state = progress.getGame();
		// A level carrying flag 67108864 is released and replaced. A missing level is attached
		// with argument 0.
		if (state != null && state.hasAnyFlag(67108864)) {
			progress.releaseGame();
			state = null;
		}
		if (state == null) {
			progress.attachGame(0);
		}
		// The base applyState runs only after progress and its level are in place, so anything it
		// triggers can read them.
		super.applyState(provider);
	}

	@Override
	public void onExit() {
		if (progress.getGame() != null) {
			// The HUD node is found at 22, -2 under the root. Its renderer is cleared before
			// super.onExit, and only while a level exists.
			final RenderEntity hud = (RenderEntity)NodeUtils.findAt(getRootNode(), 22, -2);
			if (hud != null && hud.getRenderer() != null) {
				hud.setRenderer(null);
			}
		}
		super.onExit();
		// The level is read again after super.onExit. Flag 8388608 skips both exit actions.
		// Otherwise 16777216 leaves the world, and without 4194304 the level is paused.
		final GameLevel level = progress.getGame();
		if (level != null && !level.hasAnyFlag(8388608)) {
			if (level.hasAnyFlag(16777216)) {
				final SkeletonGameCore host = (SkeletonGameCore)getHost();
				host.leaveWorld();
			}
			else if (!level.hasAnyFlag(4194304)) {
				level.requestPause();
			}
		}
	}

	@Override
	protected SceneNode getDefaultItem() {
		final WidgetScreen gui = getFrameSource();
		final ControllerBase result = (ControllerBase)gui.addFrameItem(0x202, 0);
		result.onChildSet(gui.spawnEntity(2, false));
		addFooterEntries(result);
		result.addFlags(16777216);
		return result;
	}

	protected void setContent(final SceneNode content) {
		getSelectedItem().getMainChild().setChildAt(0, content);
	}

	@Override
	protected SceneNode getFallbackItem() {
		final WidgetScreen gui = getFrameSource();
		final SceneNode result = (SceneNode) gui.newObjectOfTypeOnly(0x14);
		final ChildRenderEntity sprite = (ChildRenderEntity)result;
		sprite.attachActor(progress.getGame(), progress.getOwner().getRenderer());
		return result;
	}

	@Override
	public void onAttach() {
		final GameLevel level = progress.getGame();
		// A level in state 0 is finished. Any other state is unpaused.
		if (level.getState() == 0) {
			level.finish();
		}
		else {
			level.clearPause();
		}
		// Either way the level's track plays; a track already playing keeps its voice.
		level.initLevelIndex();
		super.onAttach();
		// The state is updated after the base onAttach, then the content view is refreshed if it
		// is a GameView.
		level.updateState();
		final SceneNode game = getContent();
		if (game instanceof GameView) {
			((GameView)game).update();
		}
	}

	@Override
	protected void onHide() {
		super.onHide();
		progress.getGame().requestPause();
	}

	@Override
	protected void onShow() {
		super.onShow();
		progress.getGame().clearPause();
	}
}
