/*
 * Extends the world's object factory so that type codes 110 to 120 produce drawable objects. Most
 * are built by the camera's newObjectNoCreate with an Integer flag word, which comes either from
 * the caller or from a named slot default. The public helpers merge those slot defaults into the
 * caller's flags when bit 0x80 is set, then request the same type codes that createObject handles.
 * registerDefaults seeds every flag slot with zero, and applyFlags and applyFlagsWithStyle
 * overwrite them with preset bit combinations. A sparse nodeIndex maps node slots to font ids in
 * the style table: setLayout fills it, and getNode and refreshNodes read it.
 */
package com.nornetor.render.anim;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.editor.ArrowNode;
import com.nornetor.world.entity.editor.DotNode;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ClipGroup;
import com.nornetor.drawable.sprite.FragmentSet;
import com.nornetor.drawable.sprite.GlyphRegion;
import com.nornetor.drawable.sprite.ImageFragment;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.drawable.sprite.PolygonShape;
import com.nornetor.drawable.sprite.RectShape;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.render.anim.curve.TimedAnimation;
import com.nornetor.b.o.text.FontFactory;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.support.SamplerState;
import com.nornetor.settings.PropertyStore;

public abstract class BaseRenderContext extends GameWorld {

	public BaseRenderContext(ResourceBank db,
			SceneHost host,
			AudioMixer f, int capacity,
			FontFactory fonts, SamplerState app, Animator pd) {
		super(db, host, f, capacity);
		styleTable = fonts;
		nodeIndex = new ObjectArray(16, 16);
		this.props = app;
		setRenderer(pd);
	}

	/**
	 * Picks the flag word for createObject. With null params it reads the named slot default, with
	 * an Object[] it takes the element at index, and otherwise params itself must be an Integer;
	 * any other type throws ClassCastException.
	 */
	private Integer resolveFlag(Object params, int index, String defaultName) {
		return params == null ? (Integer) getSlots().getObject(defaultName)
				: params instanceof Object[] ? (Integer) ((Object[]) params)[index]
						: (Integer) params;
	}

	/**
	 * Bit 0x80 asks for the appFlagsAnimPlayer2D default to be ORed in, and the 0x80 bit itself
	 * stays set: args 0x81 with a slot value of 24 (0x18) becomes 0x99.
	 */
	public final TimedAnimation createAnimPlayerWithFlags(int args, Class c) {
		if ((args & 0x80) != 0) {
			args |= getSlots().getInt("appFlagsAnimPlayer2D");
		}
		// The class lookup happens once and is cached in the static field; a failed lookup is
		// rethrown as NoClassDefFoundError.
		Class playerClass = animPlayerClass;
		if (playerClass == null) {
			try {
				animPlayerClass = playerClass = Class.forName("com.nornetor.b.o.c.o");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// Only an exact match with the cached class selects code 114, whose flags createObject
		// resolves through resolveFlag; any other class, null included, selects 115, whose params
		// are forwarded unchanged.
		boolean is2d = c == playerClass;
		Integer flags = new Integer(args);
		return (TimedAnimation) newObjectOfType(is2d ? 114
				: 115, flags);
	}

	public final TimedAnimation createAnimPlayer(Class c) {
		int flags = getSlots().getInt("appFlagsAnimPlayer2D");
		return createAnimPlayerWithFlags(flags, c);
	}

	/**
	 * Passing the fallback region's full cell count as flipX means addShapeWithOffset never
	 * slices, so mirrorFlags reaches drawFragment unchanged.
	 */
	public final ImageSprite addShape(Bitmap2 tex, ImageFragment seq,
			int mirrorFlags, float zIndex) {
		return addShapeWithOffset(tex, seq, mirrorFlags,
				seq.getFallback().getCellCount(), zIndex);
	}

	public final ImageSprite addShapeWithOffset(Bitmap2 tex, ImageFragment seq,
			int mirrorFlags, int flipX, float zIndex) {
		ImageSprite s = createImageShape();
		GlyphRegion verts = seq.getFallback();
		// A count that differs from the full region slices it with mirrorFlags as the slice's
		// first argument, and drawFragment then receives 0 instead.
		if (flipX != verts.getCellCount()) {
			verts = verts.slice(mirrorFlags, flipX);
			mirrorFlags = 0;
		}
		s.setAtlasRegion(tex, verts);
		s.drawFragment(mirrorFlags, seq, zIndex);
		return s;
	}

	public ImageSprite addShapeFromSpec(FragmentSet spec, float tZ) {
		return addShape(spec.firstAsMenu(), spec.getFragment(), 0, tZ);
	}

	@Override
	protected Object createObject(int capability, int capacity, Object params) {
		Object result = null;
		// Codes 110 and 115 forward params as given, while 111, 112, 113, 116 and 117 first
		// resolve a flag word from their own slot. Codes 118 to 120 are constructed directly with
		// this context, and anything else falls through to the superclass.
		switch (capability) {
			case 110: {
				result = camera.newObjectNoCreate(capability, capacity, params);
				break;
			}
			case 114: {
				Integer flags = resolveFlag(params, 0, "appFlagsAnimPlayer2D");
				result = camera.newObjectNoCreate(capability, capacity,
						flags);
				break;
			}
			case 115: {
				result = camera.newObjectNoCreate(capability, capacity, params);
				break;
			}
			case 111: {
				Integer flags = resolveFlag(params, 0, "appFlagsRect");
				final RectShape rs = (RectShape) camera.newObjectNoCreate(
						capability, capacity, flags);
				result = rs;
				// Rectangles and lines (code 116 below) are given the current stroke width, which
				// starts at 3.
				rs.setCornerRadius(getStrokeWidth());
				break;
			}
			case 112: {
				Integer flags = resolveFlag(params, 0, "appFlagsText");
				result = camera.newObjectNoCreate(capability, capacity,
						flags);
				break;
			}
			case 113: {
				Integer flags = resolveFlag(params, 0, "appFlagsImage");
				result = camera.newObjectNoCreate(capability, capacity,
						flags);
				break;
			}
			case 117: {
				Integer flags = resolveFlag(params, 0, "appFlagsTriangle2D");
				result = camera.newObjectNoCreate(capability, capacity,
						flags);
				break;
			}
			case 116: {
				Integer flags = resolveFlag(params, 0, "appFlagsLine");
				final PolygonShape shape = (PolygonShape) camera.newObjectNoCreate(
						capability, capacity, flags);
				result = shape;
				shape.setInset(getStrokeWidth());
				break;
			}
			case 118: {
				result = new ClipGroup(this, capacity);
				break;
			}
			case 119:
				result = new DotNode(this, capability, capacity);
				break;
			case 120:
				result = new ArrowNode(this, capability, capacity);
				break;

			default: {
				result = super.createObject(capability, capacity, params);
			}

		}
		return result;
	}

	/**
	 * Returns the reference unchanged here; resolveString always passes baseType 2, so subclasses
	 * that override this can tell those calls apart.
	 */
	public String resolveName(int baseType, String appRef) {
		return appRef;
	}

	public final String resolveString(String appRef) {
		return resolveName(2, appRef);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, setLayout, getNode and refreshNodes would fail with NullPointerException, so
		// none may be called once the context is destroyed.
		nodeIndex = null;
	}

	/**
	 * Grows the index so the slot exists. The first call for a slot draws a fresh id from the
	 * style table, and later calls reuse that id, so putFont replaces the font already stored
	 * under it.
	 */
	protected void setLayout(int nodeCapacity, TextLayout f) {
		nodeIndex.ensureLength(nodeCapacity + 1);
		Integer id = (Integer) nodeIndex.get(nodeCapacity);
		FontFactory store = getStyleTable();
		if (id == null) {
			nodeIndex.set((id = new Integer(store.nextId())), nodeCapacity);
		}
		store.putFont(id, f);
	}

	@Override
	protected void registerDefaults(PropertyStore defs) {
		super.registerDefaults(defs);
		defs.put("appFlagsAnimPlayer2D", ZERO_FLAG);
		defs.put("appFlagsLine", ZERO_FLAG);
		defs.put("appFlagsImage", ZERO_FLAG);
		defs.put("appFlagsRect", ZERO_FLAG);
		defs.put("appFlagsText", ZERO_FLAG);
		defs.put("appFlagsTriangle2D", ZERO_FLAG);
	}

	/**
	 * With perspective true the base is 32, giving AnimPlayer2D and Text 56, Image 40, and Line,
	 * Rect and Triangle2D 32. With perspective false the values are 24, 24, 8 and 0.
	 */
	protected void applyFlags(PropertyStore p3, boolean perspective) {
		int flags = 0;
		if (perspective) {
			flags |= 32;
		}

		p3.put("appFlagsAnimPlayer2D", new Integer(flags | 8 | 0x10));
		p3.put("appFlagsLine", new Integer(flags));
		p3.put("appFlagsImage", new Integer(flags | 8));
		p3.put("appFlagsRect", new Integer(flags));
		p3.put("appFlagsText", new Integer(flags | 8 | 0x10));
		p3.put("appFlagsTriangle2D", new Integer(flags));
	}

	/**
	 * Bit 1 is set in every slot. initDefaultFlags passes (true, false), giving base 4, so
	 * AnimPlayer2D, Image and Text get 13 and Line, Rect and Triangle2D get 5.
	 */
	protected void applyFlagsWithStyle(PropertyStore p3, boolean fillDartboard,
			boolean transparent) {
		int flags = 0;
		if (fillDartboard) {
			flags |= 4;
		}
		if (transparent) {
			flags |= 32;
		}

		p3.put("appFlagsAnimPlayer2D", new Integer(flags | 1 | 8));
		p3.put("appFlagsLine", new Integer(flags | 1));
		p3.put("appFlagsImage", new Integer(flags | 1 | 8));
		p3.put("appFlagsRect", new Integer(flags | 1));
		p3.put("appFlagsText", new Integer(flags | 1 | 8));
		p3.put("appFlagsTriangle2D", new Integer(flags | 1));
	}

	/**
	 * The slot should have been registered through setLayout, because an empty slot yields a null
	 * id for the style table lookup.
	 */
	public final TextLayout getNode(int nodeCapacity) {
		Integer id = (Integer) nodeIndex.get(nodeCapacity);
		FontFactory store = getStyleTable();
		return store.getFont(id);
	}

	protected void initDefaultFlags(PropertyStore props) {
		applyFlagsWithStyle(props, true, false);
	}

	/**
	 * Same 0x80 merge as the animation player, using the appFlagsImage slot; getRectShape and
	 * getLineShape repeat it with their own slots.
	 */
	public ImageSprite getImageShape(int flags) {
		if ((flags & 0x80) != 0) {
			flags |= getSlots().getInt("appFlagsImage");
		}
		return (ImageSprite) newObjectOfType(113, new Integer(flags));
	}

	public RectShape getRectShape(int flags) {
		if ((flags & 0x80) != 0) {
			flags |= getSlots().getInt("appFlagsRect");
		}
		return (RectShape) newObjectOfType(111, new Integer(flags));
	}

	public PolygonShape getLineShape(int flags) {
		if ((flags & 0x80) != 0) {
			flags |= getSlots().getInt("appFlagsLine");
		}
		return (PolygonShape) newObjectOfType(116, new Integer(flags));
	}

	public final FontFactory getStyleTable() {
		return styleTable;
	}

	/**
	 * Skips empty slots and calls commitPending on the font of every registered node.
	 */
	public void refreshNodes() {
		for (int i = 0, len = nodeIndex.getSize(); i < len; i++) {
			if (nodeIndex.get(i) != null) {
				getNode(i).getFont().commitPending();
			}
		}
	}

	/**
	 * Requests the type code alone, with no flag argument from the caller.
	 */
	public ImageSprite createImageShape() {
		return (ImageSprite) newObjectOfTypeOnly(113);
	}

	public RectShape createRectShape() {
		return (RectShape) newObjectOfTypeOnly(111);
	}

	public TextLabel createTextShape() {
		return (TextLabel) newObjectOfTypeOnly(112);
	}

	private final SamplerState props;
	private ObjectArray nodeIndex;
	private final FontFactory styleTable;
	protected static final Integer ZERO_FLAG = new Integer(0);
	private float strokeWidth = 3;

	/**
	 * Static cache shared by all instances, filled on the first createAnimPlayerWithFlags call.
	 */
	static Class animPlayerClass;

	public final float getStrokeWidth() {
		return strokeWidth;
	}
}
