/*
 * Runs one screen as a scene entity around a LayoutHost kept in child slot 0. That layout supplies
 * the focused (tail), active (head), centre and navigator nodes that rendering, sizing and
 * selection go through. onAttach builds the layout through refreshSlots unless group-3 bit 2
 * already marks it built, wires ads, graphics and sound per other group-3 bits, then sets state 2.
 * onExit undoes those steps and sets state 0, and dispose releases a layout that is still built.
 * applyState merges the two PairList slots into the frame source and feeds the pending values into
 * mixer streams 0 and 1.
 */
package com.nornetor.app.screen;

import com.nornetor.ads.AdController;
import com.nornetor.audio.AudioController;
import com.nornetor.audio.AudioEngine;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.AudioStream;
import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;
import com.nornetor.engine.event.Event;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.pool.BaseNode;
import com.nornetor.b.records.PairList;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.AnimatorProvider;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Painter;
import com.nornetor.render.anim.Renderable;
import com.nornetor.render.anim.curve.ValueCache;
import com.nornetor.render.anim.Surface2;
import com.nornetor.b.o.text.FontFactory;
import com.nornetor.b.resource.BankAttachable;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.tags.TagUtil;
import com.nornetor.b.ak.scene.LayerNode;
import com.nornetor.b.ak.scene.TouchGroup;
import com.nornetor.ui.screen.ChildContainer;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.EntityGroup;
import com.nornetor.ui.screen.LayoutHost;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;
import com.nornetor.b.ak.b.buffer.AbstractBuffer;
import com.nornetor.b.ak.b.event.TypedEvent;
import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

/**
 * Screen entity that manages its own layout, sound slots and rendering.
 */
public class AppScreen extends ActorEntity implements BankAttachable, Handler2, Surface2, Renderable {
	private static int nextId = 1;
	/**
	 * Set on each onAttach from findRenderer and returned by getPainter; null before the first
	 * attach.
	 */
	private Painter renderer;
	private int currentIndex;
	/**
	 * Two lists, indexed 0 and 1, each created lazily by setSlot and merged together in
	 * applyState.
	 */
	private PairList[] slotData = new PairList[2];

	private int count = 0;
	protected int activeSlot = -1;
	private int frameDelay = 20;
	/**
	 * -1 tells setSound to leave mixer stream 0 alone, 0 clears it, and any other value is the
	 * stream kind wanted there; pendingLevel uses the same rule for stream 1.
	 */
	private int pendingValue = -1;
	private int pendingLevel = -1;
	private final BaseScreen host;
	private final GameEngine appContext;
	/**
	 * Fallback animator from the host's state holder, used for any node that supplies none of its
	 * own.
	 */
	private Animator root;

	public AppScreen(ScreenHost screenHost, int typeId, int subId) {
		super(screenHost, typeId, subId);

		host = screenHost.initEntities();
		appContext = host.getApp();
		root = screenHost.getStateHolder().getRenderer();
		// The group-3 bits turned on here are 0x1, 0x20, 0x200, 0x400, 0x800 and 0x1000, which are
		// the switches read by chooseStream, chooseItem, addSequence and ScreenUpdater. Bit 2
		// stays off so the first onAttach builds the layout.
		setBits(2, 0x10);
		setBits(3, 0x1E21);

		TouchGroup touch = (TouchGroup)getOrCreateLayer(1);
		touch.setFlagBits(0x3BFF);
		touch.setKeyed(0x80000001);
		touch.setControllers(root, touch);
		setCurrentIndex(frameDelay);

		initChildrenWithMode(1, false);
	}

	protected static int nextId() {
		return nextId++;
	}

	private final SceneNode getActiveItem() {
		LayoutHost layout;

		layout = getLayout();

		if (layout != null)
			return layout.getHead();
		else
			return null;
	}

	/**
	 * A node that is both Renderable and AnimatorProvider draws itself and receives the transform;
	 * any other node is drawn by its animator, which never sees the transform.
	 */
	private void renderChild(SceneNode node, Graphics graphics,
			Transform transform, int total) {
		Animator anim;

		if ((node instanceof Renderable)
				&& (node instanceof AnimatorProvider))
			((Renderable) node)
					.render(graphics, transform, total);
		else {
			anim = animatorFor(node);

			anim.renderNode(graphics, node, total);
		}
	}

	/**
	 * Otherwise a stream from getSlot is installed only when the slot is empty or holds a stream
	 * with a different tag, so level 5 over a playing tag-5 stream changes nothing.
	 */
	private void setSound(AudioMixer mixer,
			int index, int level) {
		if (level != -1) {
			if (level == 0)
				mixer.setStream(index, null);
			else {
				AudioStream currentValue = mixer.getStream(index);
				if ((currentValue == null) || (currentValue.getTag() != level)) {
					AudioStream stream = getSlot(index);
					stream.setKind(level);
					if (index == 1)
						stream.setIndex(1);
					mixer.setStream(index, stream);
				}
			}
		}
	}

	/**
	 * Searches with mode 0, then mode 4; the first hit gets state 2.
	 */
	private boolean trySelect(SceneNode target, int index) {
		SceneNode item;
		boolean result;

		item = (SelectableNode) NodeUtils.findAt(target, index, 0);

		if (item == null)
			item = (SelectableNode) NodeUtils.findAt(target, index, 4);

		if (item != null) {
			item.setState(2);
			result = true;
		} else
			result = false;

		return result;
	}

	/**
	 * The list is sized to at least 8, so 3 elements give PairList(3, 8) and 12 give PairList(12,
	 * 12), before the elements are copied in.
	 */
	private final void createSlot(int index, PairList data) {
		if (data == null)
			this.slotData[index] = new PairList(0, 8);
		else {
			int count = data.getElementCount();
			this.slotData[index] = new PairList(count, Math
					.max(count, 8));
			this.slotData[index].addAll(data);
		}
	}

	/**
	 * Falls back to the root animator both for non-providers and for providers whose getRenderer
	 * returns null.
	 */
	private Animator animatorFor(SceneNode node) {
		Animator result = root;

		if (node instanceof AnimatorProvider) {
			result = ((AnimatorProvider)node).getRenderer();
			if (result == null)
				result = root;
		}

		return result;
	}

	/**
	 * The local starts null, so the result always comes from the frame source's painter.
	 */
	protected Painter findRenderer() {
		Painter renderer = null;

		if (renderer == null)
			renderer = getFrameSource().getPainter();

		return renderer;
	}

	@Override
	public Painter getPainter() {
		return this.renderer;
	}

	public final int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * Returns 0 when the mixer has no stream at index; otherwise it returns the result of
	 * exclusive playback started at freq with the fixed arguments 1.0, 0.0 and 2.
	 */
	public final int getSoundLevel(int index, int freq, boolean q) {
		AudioStream stream = getStream(index);

		int fallback;
		if (stream == null)
			fallback = 0;
		else {
			fallback = stream.startPlaybackExclusive(freq,
					1.0f, 0.0f, 2, q);
		}
		return fallback;
	}

	protected SelectableNode chooseItem(ControllerBase base, int index) {
		boolean hasBit = hasAnyBits(3, 0x200);

		return hasBit ? base.createItem(0, index) : null;
	}

	/**
	 * Slot 0 gets a kind-1 stream while bit 0x20 is set, which the constructor turns on; every
	 * other case gets kind 0.
	 */
	protected AudioStream chooseStream(AudioEngine engine, int index) {
		if ((index == 0) && hasAnyBits(3, 0x20))
			return engine.createStream(1);
		else
			return engine.createStream(0);
	}

	/**
	 * Registers this screen as the frame source's listener, then makes object type 518 and stores
	 * it in child slot 0, where getLayout reads it. Its first and second nodes come from the
	 * fallback and default item hooks. Bit 2 marks the layout as built.
	 */
	protected void refreshSlots() {
		WidgetScreen sceneRoot;
		LayoutHost junction;

		sceneRoot = getFrameSource();

		sceneRoot.setListener(this);
		junction = (LayoutHost) sceneRoot.newObjectOfTypeOnly(518);
		junction.refresh();
		setChildAt(0, junction);

		junction.setFirst(this.getFallbackItem());
		junction.setSecond(this.getDefaultItem());

		setBits(3, 2);
	}

	@Override
	public void setBounds(int x, int y,
			int w, int h) {
		markDirty();
		NodeUtils.setFlagsDownward(this, 2, 1);
		RenderUtils.renderRect(this, x, y, w, h);
	}

	protected final void setSlot(int index,
			PairList newData) {
		if (slotData[index] == null)
			createSlot(index, newData);
		else
			slotData[index].copyFrom(newData);
	}

	@Override
	public void attach(ResourceBank newBank) {
		getFrameSource().load(newBank);
	}

	protected void addSequence(ControllerBase base,
			Sequence sequence) {
		if (hasAnyBits(3, 1024))
			base.process(sequence);
	}

	/**
	 * Only events of type 1 are examined, and the switch reads the TypedEvent's own type code. The
	 * two negative codes pass -1 or +1 to addInt for both volume settings; 65541 is consumed only
	 * once the engine reports it has run before.
	 */
	@Override
	public void process(Event event) {
		SettingsStore settings;

		if (event.type == 1) {
			switch (((TypedEvent) event).type) {
			case -2147483644:
				settings = this.host.getLocalizer().getStorage();
				settings.addInt("SOUND_VOLUME", -1);
				settings.addInt("SOUND_VOLUME_BACKGROUND", -1);
				event.consume(this);
				break;
			case -2147483643:
				settings = this.host.getLocalizer().getStorage();
				settings.addInt("SOUND_VOLUME", 1);
				settings.addInt("SOUND_VOLUME_BACKGROUND", 1);
				event.consume(this);
				break;
			case 65541:
				if (getEngine().hasRunBefore())
					event.consume(this);
				break;
			default:
				break;
			}
		}
	}

	void setRenderer(Painter r) {
		this.renderer = r;
	}

	/**
	 * Here root is the focused node, not the animator field. The tail is drawn first and the head
	 * after it, so the head ends up on top.
	 */
	@Override
	public void render(Graphics graphics,
			Transform transform, int total) {
		SceneNode root = getFocusedItem();
		SceneNode item = getActiveItem();

		if (root != null)
			renderChild(root, graphics, transform, total);

		if (item != null)
			renderChild(item, graphics, transform, total);
	}

	/**
	 * Both animators get the same viewport, with coordinates truncated to int: a minX of 10.7
	 * becomes 10.
	 */
	@Override
	protected void onBounds(AxisBox bounds) {
		SceneNode root;
		SceneNode item;
		AxisBox box = bounds;

		root = getFocusedItem();
		item = getActiveItem();

		if (root != null)
			animatorFor(root).setViewport(
					(int) box.minX,
					(int) box.minY,
					(int) box.getWidth(),
					(int) box.getHeight());

		if (item != null)
			animatorFor(item).setViewport(
					(int) box.minX,
					(int) box.minY,
					(int) box.getWidth(),
					(int) box.getHeight());
	}

	protected void onMixerReady(AudioMixer mixer) {
	}

	/**
	 * Because this returns false, the 0x80000000 check in handleItemEvent marks nothing handled
	 * unless a subclass overrides it.
	 */
	protected boolean acceptsNode(SceneNode node) {
		return false;
	}

	@Override
	public boolean allow(Tag tag, int type,
			int kind) {
		return true;
	}

	/**
	 * Tries selection only when the navigator is a ControllerBase with an entity list: first index
	 * 509 in the list, then 508 and 512 under its main child. With no match and fallback true, the
	 * host queues a reset and the call still reports success.
	 */
	protected boolean handleTouchState(boolean fallback) {
		ChildContainer scroll = getSelectedItem();
		boolean itemSelected = false;

		if (scroll instanceof ControllerBase) {
			ControllerBase scroller = (ControllerBase) scroll;
			EntityGroup items = scroller.getEntityList();

			if (items != null) {
				if (trySelect(items, 509)) {
					itemSelected = true;
				} else {
					SceneNode selected = scroller.getMainChild();

					if ((trySelect(selected, 508))
							|| (trySelect(selected, 512)))
						itemSelected = true;
				}
			}
		}

		if (!itemSelected && fallback) {
			getHost().queueReset();
			itemSelected = true;
		}

		return itemSelected;
	}

	protected void setPendingValue(int value, int level) {
		this.pendingValue = value;
		this.pendingLevel = level;
	}

	/**
	 * A null merge result becomes an empty PairList(0, 1). The audio steps run only when the mixer
	 * settings have supportAudio, and the player, if any, is then given this screen's row.
	 */
	public void applyState(ResourceBank bank) {
		AudioController player;
		AudioMixer mixer;
		PairList data = PairList.merge(this.slotData);

		if (data == null)
			data = new PairList(0, 1);

		getFrameSource().apply(bank, data);
		mixer = getMixer();

		if (mixer.getSettings().getBoolean("supportAudio")) {
			setSound(mixer, 0, pendingValue);
			setSound(mixer, 1, pendingLevel);
			player = getHost().getDrawTarget();
			if (player != null)
				player.onPlay(getPriorityIndex());
		}
	}

	/**
	 * Reverses onAttach: ads go first, the layout is released only when bits 1 and 2 are both set,
	 * and graphics, mixer and sound buffer are switched back under bits 8, 16 and 256.
	 */
	public void onExit() {
		AdController ads = this.appContext.getInputHandler();

		if (ads != null)
			ads.destroyAds(this);

		if (hasAllBits(3, 3))
			releaseSlot();

		if (hasAllBits(3, 8))
			this.appContext.getGraphics().setActive(false);

		if (hasAnyBits(3, 16))
			getMixer().restartPaused();

		if (hasAnyBits(3, 256)) {
			AbstractBuffer buffer = this.appContext.getSoundPlayer().getComponent();

			if (buffer != null)
				buffer.adjustCounter(0, false);
		}

		setState(0);
	}

	@Override
	public void dispatch(Tag tag, int type, int index) {
		// Only index 2 reaches handleItemEvent, and its result is dropped.
		if (index == 2)
			handleItemEvent((SceneNode) tag);
	}

	/**
	 * Every check runs, and the result is true if any of them acted. The low three bits of the
	 * layer's group-3 flags choose an action: flags 0x25 give part 5, which is queued with the
	 * layer's index and user data.
	 */
	protected boolean handleItemEvent(SceneNode node) {
		boolean result = false;
		com.nornetor.b.ak.scene.SceneNode layer = node.getCurrentLayer();

		if (layer != null) {
			if ((layer.hasAllBits(3, 0x80000000))
					&& (acceptsNode(node)))
				result = true;

			if (layer.hasAllBits(3, 32)) {
				onBitSet32();
				result = true;
			}

			if (layer.hasAllBits(3, 64)) {
				onBitSet64();
				result = true;
			}

			int part = layer.getFlagAt(3) & 0x7;

			if (part != 0) {
				int key = layer.getLayerIndex();
				Object p2 = layer.getUserData();
				this.host.queueAction(key, part, p2);
				result = true;
			}
		}

		return result;
	}

	public final int getLevelAt(int type, int index) {
		return getSoundLevel(type, index, false);
	}

	protected SceneNode getDefaultItem() {
		return null;
	}

	protected final AudioStream getSlot(int index) {
		return chooseStream(getMixer()
				.getEngine(), index);
	}

	protected SceneNode getFallbackItem() {
		return (SceneNode) getFrameSource().newObjectOfSubtype(503, 1);
	}

	protected final AudioStream getStream(int index) {
		return getMixer().getStream(index);
	}

	/**
	 * The open is tracked only when host bit 1 is set and the row is not 2002. The renderer is
	 * refreshed on every attach, but the layout is built again only after releaseSlot clears bit
	 * 2. With bit 16 and streams playing, active streams are faded out; if none is active,
	 * onMixerReady runs instead.
	 */
	public void onAttach() {
		FontFactory fonts;

		if ((this.host.hasAnyBits(1, 1))
				&& (getRow() != 2002))
			this.appContext.trackEvent("/AppScreen.open/"
					+ TagUtil.unpackString(getRow()));

		setRenderer(findRenderer());

		if (!hasAnyBits(3, 2))
			refreshSlots();

		AdController ads = this.appContext.getInputHandler();

		if (ads != null)
			ads.loadAds(this);

		fonts = this.appContext.getLayers();

		if (!fonts.hasAllFlags(2)) {
			NodeUtils.dispatchRoot(this);

			fonts.rebuildFonts();
		}

		if (hasAllBits(3, 8))
			this.appContext.getGraphics().setActive(true);

		if (hasAnyBits(3, 16)) {
			AudioMixer mixer = getMixer();
			if (mixer.getPlayingCount() > 0) {
				if (mixer.hasActive())
					mixer.fadeOutAll();
				else
					onMixerReady(mixer);
			}
		}

		if (hasAnyBits(3, 256)) {
			AbstractBuffer buffer = this.appContext.getSoundPlayer().getComponent();

			if (buffer != null)
				buffer.adjustCounter(0, true);
		}

		if (hasAnyBits(3, 64)) {
			com.nornetor.b.ak.scene.SceneNode layer = getCurrentLayer();
			if (layer != null)
				layer.setState(1);
		}

		setState(2);
	}

	protected final void setFocusedItemAt(int index) {
		getMixer().setStream(index, null);
	}

	protected final String getStringAt(int index) {
		return this.appContext.getSceneManager().nameOf(
				index);
	}

	/**
	 * Clearing bit 2 at the end lets the next onAttach build a fresh layout.
	 */
	protected void releaseSlot() {
		getCurrentLayer().setController((ValueCache) null);

		LayoutHost layout = getLayout();

		// The header goes back to the entity cache for the next screen, which builds its own entity
		// list (slot 3) on its first item.
		if (layout != null && layout.getNavigator() != null)
			layout.getNavigator().setChildAt(3, null);
		if (layout != null)
			layout.release();

		clearBits(3, 2);
	}

	protected final GameEngine getEngine() {
		return this.appContext;
	}

	@Override
	public Object getData() {
		return null;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	@Override
	protected int getTypeId() {
		return 4;
	}

	@Override
	public void dispose() {
		if (hasAllBits(3, 2))
			releaseSlot();

		super.dispose();
	}

	protected final BaseScreen getHost() {
		return this.host;
	}

	public final int getPriorityIndex() {
		return getRow();
	}

	protected int getCount() {
		return this.count;
	}

	/**
	 * Final, so subclasses change pause behaviour by overriding onHide.
	 */
	@Override
	public final void onPause() {
		onHide();
	}

	protected void onHide() {
		if (hasAllBits(3, 8))
			this.appContext.getGraphics().setActive(false);

		getMixer().activateAll();
	}

	/**
	 * With bit 4 set, resuming re-runs touch selection without fallback instead of onShow. Fading
	 * and the mixer's resume are then skipped.
	 */
	@Override
	public final void onResume() {
		if (hasAllBits(3,
				4))
			handleTouchState(false);
		else
			onShow();
	}

	/**
	 * Mirror of onHide: graphics back on under bit 8, and deactivateAll instead of activateAll.
	 */
	protected void onShow() {
		if (hasAllBits(3, 8))
			this.appContext.getGraphics().setActive(true);

		getMixer().deactivateAll();
	}

	public final WidgetScreen getFrameSource() {
		return this.appContext.getRootNode();
	}

	protected final LayoutHost getLayout() {
		return (LayoutHost) getChild(0);
	}

	public final SceneNode getFocusedItem() {
		LayoutHost layout;

		layout = getLayout();

		if (layout != null)
			return layout.getTail();
		else
			return null;
	}

	protected final SceneNode getSlotItem() {
		LayoutHost layout;

		layout = getLayout();

		if (layout != null)
			return layout.getCenter();
		else
			return null;
	}

	/**
	 * Call only once a layout exists; unlike the other layout getters, this one has no null check.
	 */
	public final ChildContainer getSelectedItem() {
		return getLayout().getNavigator();
	}

	protected final AudioMixer getMixer() {
		return this.appContext.getPhysics();
	}

	protected final AudioController getHostRenderer() {
		return this.host.getDrawTarget();
	}

	protected final ResourceBank getSceneBank() {
		return this.appContext.getScene();
	}

	protected void onBitSet64() {
	}

	protected void onBitSet32() {
	}
}
