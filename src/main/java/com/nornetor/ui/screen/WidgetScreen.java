/*
 * Base render context for widget screens. The constructor records the design size, builds the text
 * paints and layout aliases, then calls the initEntities hook. The add methods wrap their content
 * in DrawOptions, PositionParams or an Integer and pass it with a type code to newObjectNoCreate.
 * onResize derives per-axis and uniform scales, which getScaledValue applies to property values.
 * The focus methods dispose any item that is not the focused one.
 */
package com.nornetor.ui.screen;

import com.nornetor.audio.AudioMixer;
import com.nornetor.b.support.SamplerState;
import com.nornetor.b.ai.text.IntText;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.BaseRenderContext;
import com.nornetor.render.anim.Painter;
import com.nornetor.render.anim.SceneHost;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.FontFactory;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.b.resource.EntryCallback;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.NameLookup;
import com.nornetor.b.ak.a.xml.ScreenPackFile;
import com.nornetor.b.url.UrlFilter;
import com.nornetor.world.entity.SceneNode;

public abstract class WidgetScreen extends BaseRenderContext implements
		EntryCallback {
	private final UrlFilter resources;
	private final NameLookup context;
	private int width;
	private int height;
	private int designWidth;
	private int designHeight;
	private float scaleX;
	private float scaleY;
	private float scale;
	private SceneNode focusedItem;

	public WidgetScreen(ResourceBank entryContainer,
			SceneHost resourceProvider, AudioMixer audioContext, int fontSize,
			FontFactory fontFactory, NameLookup context,
			SamplerState graphicsCache, Animator animationContext,
			UrlFilter resources, int designWidth, int designHeight) {
		super(entryContainer, resourceProvider, audioContext, fontSize,
				fontFactory, graphicsCache, animationContext);
		this.context = context;
		this.resources = resources;
		setDesignSize(designWidth, designHeight);
		// Paints are built before the aliases because createPaint(4) reads getNode(1), and the
		// setLayout calls below read getNode(0), getNode(3) and getNode(4).
		initPaint(0);
		initPaint(1);
		initPaint(3);
		initPaint(4);
		initPaint(9);
		setLayout(5, getNode(0));
		setLayout(6, getNode(0));
		setLayout(7, getNode(4));
		setLayout(8, getNode(0));
		setLayout(10, getNode(3));
		// initEntities runs from this constructor, so a subclass override executes before the
		// subclass's own field initialisers.
		initEntities();
	}

	@Override
	protected Object createObject(int shapeType, int itemCount, Object params) {
		Object entity;

		// Type 112 labels, the type SelectableControl searches child 0 for, get colorTextDefault
		// in ARGB slot 0. Types 516 and 517 build the two filters, and every other type goes to
		// the base class.
		switch (shapeType) {
		case 112:
			TextLabel label = (TextLabel) (entity = super.createObject(
					shapeType, itemCount, params));
			label.setArgb(0, getSlots().getInt("colorTextDefault"));
			break;

		case 516:
			entity = new CopyFilter(this);
			break;

		case 517:
			entity = new BlurFilter(this);
			break;

		default:
			entity = super.createObject(shapeType, itemCount, params);
		}

		return entity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearFocus();
	}

	protected void initEntities() {
		// provided by subclasses
	}

	@Override
	public void onEvent(ResourceEntry binding, int type, Object data) {
		// Only type 0 is handled. Non-null data must be a String; its default-charset bytes pass
		// through ScreenPackFile before dispatch, while null is dispatched as is.
		if (type == 0) {
			if (data != null) {
				data = new ScreenPackFile(((String) data).getBytes()).toBytes();
			}

			binding.dispatch(0, data);
		}
	}

	@Override
	protected void registerDefaults(PropertyStore properties) {
		super.registerDefaults(properties);
		properties.putInt("colorBackgroundDefault", 0xff000044);
		properties.putInt("colorTextDefault", 0xffffffff);
		properties.putInt("colorTextTitleMinor", 0xffffffff);
		properties.putInt("colorTextTitleTitle", 0xffffffff);
		properties.putInt("colorTextTitleLabel", 0xffffffff);
		// addFrameItem masks this value with 0xfdffffff, which clears the 0x2000000 bit, so the
		// default 0x2000000 becomes 0.
		properties.putInt("itemFrameFlags", 0x2000000);
		properties.putInt("listDirectionDefault", 1);
		properties.putFloat("listElementGapIdeal", 0);
	}

	protected TextLayout createPaint(int itemIdx) {
		TextLayout paint;
		FontFactory fontFactory = getStyleTable();

		// Slots 0, 9, 1 and 3 get new fonts, slot 4 reuses the paint from getNode(1), and any
		// other slot gets null.
		if (itemIdx == 0) {
			paint = fontFactory.createFontForSize(384, 2);
		} else if (itemIdx == 9) {
			paint = fontFactory.createFontForSize(384, 1);
		} else if (itemIdx == 1) {
			paint = fontFactory.createFontForSize(640, 3);
		} else if (itemIdx == 3) {
			paint = fontFactory.createFontForSize(640, 4);
		} else if (itemIdx == 4) {
			paint = getNode(1);
		} else {
			paint = null;
		}

		return paint;
	}

	public final Painter getPainter() {
		return getCamera().initEntities().getFlow();
	}

	public final UrlFilter getResources() {
		return resources;
	}

	public final NameLookup getContext() {
		return context;
	}

	/**
	 * addGraphic and addItemData use code 512, and addGraphicWithTag uses 509 with the mode set in
	 * DrawOptions. addGraphicData, addGraphicWithPaint, addItemWithObject, addEmpty and the text
	 * helpers use 508.
	 */
	public SelectableNode addItemData(int tag, DrawOptions item) {
		return (SelectableNode) newObjectNoCreate(512, tag, item);
	}

	public SelectableNode addGraphicWithTag(int tag, Sequence item, int mode) {
		DrawOptions w = new DrawOptions(item);
		w.mode = mode;
		return (SelectableNode) newObjectNoCreate(509, tag, w);
	}

	public SelectableNode addGraphicWithPaint(int tag, Sequence item,
			TextLayout paint) {
		return addGraphicData(tag, new DrawOptions(item, paint));
	}

	public SelectableNode addGraphic(int tag, Sequence item) {
		return addItemData(tag, new DrawOptions(item));
	}

	public SelectableNode addGraphicData(int tag, DrawOptions item) {
		return (SelectableNode) newObjectNoCreate(508, tag, item);
	}

	public final SelectableNode addGraphicAt(int tag, int columnArrayID) {
		return addGraphic(tag, new IntText(getContext(), columnArrayID));
	}

	public final StringText createText(String value) {
		return new StringText(value);
	}

	public final IntText createGraphicSource(int resId) {
		return new IntText(context, resId);
	}

	public final SelectableNode addItem(int tag, int colorResId, TextLayout paintCustomized) {
		return addGraphicWithPaint(tag, new IntText(getContext(), colorResId), paintCustomized);
	}

	public final SelectableNode addGraphicWithTint(int tag, int res, int tintColor) {
		return addGraphicWithTag(tag, new IntText(getContext(), res), tintColor);
	}

	public SelectableNode addTextGraphicData(int tag, String userData,
			DrawOptions item) {
		return (SelectableNode) newObjectNoCreate(508, tag, item);
	}

	public final SelectableNode addTextGraphic(int tag, String userData,
			Sequence item, TextLayout paintCustomized, int componentName) {
		return addTextGraphicData(tag, userData, new DrawOptions(item,
				paintCustomized, componentName));
	}

	public final SelectableNode addTextWithFont(int tag, String value, Bitmap2 image, float stylePos) {
		return addTextGraphicData(tag, value, new DrawOptions(image, stylePos, 36));
	}

	public final SelectableNode addLabel(int tag, String label, String value) {
		return addTextGraphic(tag, label, new StringText(value), null, 36);
	}

	public NamedItemFactory addList(int tag, int direction) {
		// The default direction value also picks the axis used to scale the gap. The default of 1
		// uses scaleY, so a gap of 10 at scaleY 1.5 becomes 15.
		return addListWithGap(tag, direction, getSlots().getInt("listDirectionDefault"));
	}

	public NamedItemFactory addListWithGap(int tag, int code,
			int field) {
		return addScrollItem(tag, code, field, getScaledValue(
				"listElementGapIdeal", field));
	}

	public final ChildContainer addHeader(int tag, int titleRes) {
		return addFrameWithGroup(tag, 0, titleRes, 0);
	}

	public final ChildContainer addFrameItem(int tag, int count) {
		return (ControllerBase) addFrame(514, 0, getSlots()
				.getInt("itemFrameFlags") & 0xfdffffff);
	}

	public final ChildContainer addFrame(int frameTag, int childTag, int layoutFlags) {
		return (ChildContainer) newObjectNoCreate(frameTag, childTag, new Integer(
				layoutFlags));
	}

	public ChildContainer addFrameWithGroup(int frameTag, int frameTitleRes,
			int controllerTag, int controllerTitleRes) {
		// Fetches the frame and the controller from the entity cache, attaches the frame to the
		// controller, and returns the controller.
		SceneNode frame = (SceneNode) getCachedEntity(frameTag, frameTitleRes);
		ChildContainer tab = (ChildContainer) getCachedEntity(controllerTag,
				controllerTitleRes);
		tab.onChildSet(frame);
		return tab;
	}

	public final SelectableNode addEmpty(int tag) {
		return addItemWithObject(tag, null);
	}

	public final SelectableNode addItemWithObject(int t, Object userData) {
		DrawOptions item = new DrawOptions();
		item.value = userData;
		return addGraphicData(t, item);
	}

	/**
	 * Wraps direction, value and gap into PositionParams and builds a type 506 object from them.
	 */
	public NamedItemFactory addScrollItem(int item, int direction, int v,
			float gap) {
		return addScrollData(item, new PositionParams(direction, v, gap));
	}

	public NamedItemFactory addScrollData(int tag, PositionParams info) {
		return (NamedItemFactory) newObjectNoCreate(506, tag, info);
	}

	protected void setFocusedItem(SceneNode next) {
		focusedItem = next;
	}

	/**
	 * Any item other than the focused one is disposed; the focused item stays until clearFocus.
	 */
	public void onFocusChanged(SceneNode item) {
		if (item != focusedItem) {
			item.dispose();
		}
	}

	public void onResize(int w, int h) {
		width = w;
		height = h;

		// A zero design dimension adopts the first real size, so both per-axis scales start at 1.
		if ((designWidth == 0) || (designHeight == 0)) {
			setDesignSize(w, h);
		}

		scaleX = (float) w / designWidth;
		scaleY = (float) h / designHeight;
		// The uniform scale ignores the design size and averages against a fixed 800 by 480
		// reference: a 1600 by 960 screen gives (2 + 2) / 2 = 2.
		scale = (w / 800.0F + h / 480.0F) / 2.0F;
	}

	protected void setDesignSize(int designWidth, int designHeight) {
		this.designWidth = designWidth;
		this.designHeight = designHeight;
	}

	public final float getScreenWidth(int horizontalMode) {
		// Mode 0 selects the horizontal value and any other mode the vertical one; getScale and
		// getDesignSize follow the same rule.
		return horizontalMode == 0 ? width : height;
	}

	public final float getScale(int horizontalMode) {
		return horizontalMode == 0 ? scaleX : scaleY;
	}

	public final float getAverageScale() {
		return (scaleX + scaleY) / 2.0F;
	}

	public final float getUniformScale() {
		return scale;
	}

	public final float getDesignSize(int horizontalMode) {
		return horizontalMode == 0 ? designWidth : designHeight;
	}

	public final float getScaledValue(String key, int horizontalMode) {
		return getSlots().getFloat(key) * getScale(horizontalMode);
	}

	public void clearFocus() {
		SceneNode t = focusedItem;

		if (t != null) {
			// Clearing the field first leaves focusedItem null while dispose runs.
			setFocusedItem(null);
			t.dispose();
		}
	}

	/**
	 * Creates the paint for a slot, stores it with setLayout and returns it for reuse.
	 */
	protected TextLayout initPaint(int type) {
		TextLayout paint = createPaint(type);
		setLayout(type, paint);
		return paint;
	}
}
