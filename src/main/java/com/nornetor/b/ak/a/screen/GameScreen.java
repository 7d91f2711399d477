/*
 * Builds the concrete widgets of a widget screen from numeric type and subtype codes. createObject
 * picks a control class for each type. For the button-like types it styles the control, builds its
 * image and text parts with buildComponent, and passes them through attachChild, which applies any
 * animation registered for the parent's row and column. The factory method create constructs the
 * screen, then installs button animations and, when asked, curve-based UI animations.
 * registerDefaults and initEntities supply default colours, durations and a sprite fragment set
 * that buildComponent later finds by type and subtype.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.app.screen.GameEngine;
import com.nornetor.app.screen.SettingsStore;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.SceneHost;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.render.anim.curve.AnimationDef;
import com.nornetor.render.anim.curve.Curve;
import com.nornetor.render.anim.curve.TimedAnimation;
import com.nornetor.drawable.sprite.ClipGroup;
import com.nornetor.drawable.sprite.FragmentSet;
import com.nornetor.drawable.sprite.GlyphRegion;
import com.nornetor.drawable.sprite.ImageFragment;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.drawable.sprite.RectShape;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.geometry.AxisBox;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.url.UrlListener;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.cloud.BaseComponent;
import com.nornetor.tags.TagUtil;
import com.nornetor.b.ai.text.IntArrayText;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.ui.screen.DrawOptions;
import com.nornetor.ui.screen.PositionParams;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;

public class GameScreen
  extends WidgetScreen
{
  /**
   * Tag keys for scroll bars, scroll views, buttons, list entries and titles, each packed by
   * TagUtil from a four-letter string; they are package-visible so other classes in this package
   * can use the same keys.
   */
  static final int SCROLL_BAR_ID_KEY = TagUtil.packString("sbid");
  static final int SCROLL_BAR_ACTIVE_KEY = TagUtil.packString("sbac");
  static final int SCROLL_BAR_DEACTIVE_KEY = TagUtil.packString("sbde");
  static final int SCROLL_VIEW_ID_KEY = TagUtil.packString("svid");
  static final int SCROLL_VIEW_ACTIVE_KEY = TagUtil.packString("svac");
  static final int SCROLL_VIEW_DEACTIVE_KEY = TagUtil.packString("svde");
  static final int BUTTON_ID_KEY = TagUtil.packString("buid");
  static final int BUTTON_ACTIVE_KEY = TagUtil.packString("buac");
  static final int BUTTON_IMAGE_FOCUS_KEY = TagUtil.packString("buif");
  static final int BUTTON_ACTIVE_FRAME_KEY = TagUtil.packString("buaf");
  static final int BUTTON_ACTIVE_VALUE_KEY = TagUtil.packString("buav");
  static final int BUTTON_DEACTIVE_VALUE_KEY = TagUtil.packString("budv");
  static final int LIST_ID_KEY = TagUtil.packString("leid");
  static final int LIST_ACTIVE_KEY = TagUtil.packString("leac");
  static final int LIST_IMAGE_FOCUS_KEY = TagUtil.packString("leif");
  static final int LIST_ACTIVE_FRAME_KEY = TagUtil.packString("leaf");
  static final int LIST_ACTIVE_VALUE_KEY = TagUtil.packString("leav");
  static final int LIST_DEACTIVE_VALUE_KEY = TagUtil.packString("ledv");
  static final int TITLE_KEY = TagUtil.packString("titl");
  /**
   * Source region, 256 by 128 from the origin, of the fragment built in initEntities; it must stay
   * declared before SCALED_RECT, because static initializers run in textual order and SCALED_RECT
   * reads it.
   */
  private static GlyphRegion SOURCE_RECT = new GlyphRegion(0.0F, 0.0F, 256.0F, 128.0F, 1, 1);
  private static GlyphRegion SCALED_RECT = SOURCE_RECT.subGrid(256, 128);

  /**
   * Kept to reach the settings storage when slider controls are created in createObject.
   */
  private final GameEngine host;
  private final Sequence imageCodec;

  /**
   * Pulls scene, physics, layers, scene manager and input state from the engine and passes its
   * CPU_RATING config value to the superclass.
   */
  protected GameScreen(GameEngine host, SceneHost scene, Animator animator, int w, int h)
  {
    super(
      host.getScene(),
      scene,
      host.getPhysics(),
      host.getConfig().getInt("CPU_RATING"),
      host.getLayers(),
      host.getSceneManager(),
      host.getInputState(),
      animator,
      host, w, h);
    this.host = host;
    // imageCodec is the text given to subtype-14 controls whose options carry none; it wraps the
    // screen context and the two fixed ints.
    this.imageCodec = new IntArrayText(this.getContext(), new int[] {
      1936158313,
      1936158319
    });
  }

  public static GameScreen create(GameEngine host,
                                  SceneHost sceneProducer,
                                  Animator animator,
                                  int w,
                                  int h,
                                  boolean useCurveAnimation)
  {
    // Animations are applied only once the screen is fully constructed; curve animations use the
    // same scene host the screen was built with.
    GameScreen screen = new GameScreen(host, sceneProducer, animator, w, h);
    ButtonAnimations.applyAnimations(screen);

    if (useCurveAnimation)
    {
      UiAnimations.applyUiAnimations(screen, sceneProducer);
    }

    return screen;
  }

  /**
   * Applies the animation definition for the node's row and column to the sprite; instanceof is
   * false for a null lookup, so a node with no definition is left untouched.
   */
  private void notifyPainter(SceneNode node, TintedSprite sprite)
  {
    AnimationDef def = this.findRenderable(node.getRow(), node.getColumn());

    if (def instanceof AnimationDef)
    {
      def.applyTo(node, sprite);
    }
  }

  /**
   * Builds the visual part of a button-like control: an image sprite, a text label, both in a clip
   * group, or null when neither can be made. params must be non-null, since its matrix field is
   * read first.
   */
  protected SceneNode buildComponent(int type,
                                     int subtype,
                                     DrawOptions params)
  {
    ImageSprite imageSprite = null;
    AxisBox clip;
    boolean hasClip = true;

    // An explicit matrix in the options wins over any registered fragment set, and its clip box
    // then comes from params.target.
    if (params.matrix != null)
    {
      imageSprite = this.addShape(
        params.matrix,
        params.clip,
        0, this.getAverageScale());
      clip = params.target;
    }
    else
    {
      // Otherwise the sprite comes from a fragment set registered for this exact type and subtype,
      // such as the one initEntities adds for 508 and 14, and that set also decides whether a
      // label may be attached.
      FragmentSet fragmentSet = this.findEffect(type, subtype);

      if (fragmentSet != null)
      {
        imageSprite = this.addShapeFromSpec(fragmentSet, getAverageScale());
        clip = fragmentSet.getClip();
        hasClip = fragmentSet.hasClip();
      }
      else
      {
        // With neither a matrix nor a fragment set there is no sprite and no clip, but hasClip
        // stays true, so a text-only label can still be built.
        clip = null;
      }
    }

    TextLabel label = null;

    // A label is made only when text or a renderer is given and the fragment set, if one was used,
    // allows a clip.
    if (hasClip && (params.text != null || params.renderer != null))
    {
      label = this.createTextShape();

      if (params.renderer != null)
      {
        label.setRenderer(params.renderer);
      }
      else
      {
        int src;

        // Without an explicit renderer the node index depends on type: 509 uses node 6, 512 uses
        // node 7, and any other type, for example 508, uses node 5.
        switch (type)
        {
          case 509:
            src = 6;
            break;

          case 512:
            src = 7;
            break;

          default:
            src = 5;
        }

        label.setRenderer(getNode(src));
      }

      label.setSize(params.size);
    }

    final SceneNode component;

    // Object type 118 is created as a clip group that holds sprite and label together within the
    // clip box; when only one part exists, that part is returned on its own.
    if (imageSprite != null && label != null)
    {
      ClipGroup group = (ClipGroup) this.newObjectOfTypeOnly(118);
      group.attachSources(imageSprite, label, clip);
      component = group;
    }
    else
    {
      component = imageSprite != null ? imageSprite : label;
    }

    return component;
  }

  /**
   * Applies the animation definition registered for the parent's row and column to a new child and
   * returns the node to insert: either the child itself or a wrapper holding an animation handler
   * and the child. The parent is invalidated on every path, including when nothing is animated.
   */
  protected SceneNode attachChild(SceneNode parent,
                                  SceneNode child)
  {
    SceneNode entity;
    AnimationDef animation = this.findRenderable(parent.getRow(), parent.getColumn());

    if (animation == null)
    {
      entity = child;
    }
    else
    {
      // Without a definition or without key curves the child is returned unchanged; when curves
      // exist the array must be non-empty, because the handler lookup reads curves[0].
      Curve[] curves = animation.copyKeys();

      if (curves == null)
      {
        entity = child;
      }
      else
      {
        int animType = animation.getTypeId();
        // The handler is chosen by the class of the first curve together with the definition's
        // type id.
        TimedAnimation timedAnimation = animation.findHandler(
          this, curves[0].getClass(), animType);

        if (timedAnimation == null)
        {
          // With no handler, the curves go straight to the child when it is a tinted sprite, and
          // otherwise to each direct child that is one; deeper descendants are not visited.
          if (child instanceof TintedSprite)
          {
            animation.applyWith(parent, (TintedSprite) child, curves);
          }
          else
          {
            int i, n = child.getChildCount();
            for (i = 0; i < n; ++i)
            {
              SceneNode node = child.getChild(i);

              if (node instanceof TintedSprite)
              {
                animation.applyWith(parent, (TintedSprite) node, curves);
              }
            }
          }  // not timedAnimation

          entity = child;
        }
        else
        {
          // Wrap the animation handler and the child in a two-element group
          TintedSprite sprite = (TintedSprite) this.createEntity(
            110, 2, 2, false);
          sprite.setChildAt(0, timedAnimation);
          sprite.setChildAt(1, child);
          // Here the curves go to the handler rather than to the child, and the caller receives
          // the wrapper in place of the child.
          animation.applyWith(parent, timedAnimation, curves);
          entity = sprite;
        } // if(timedAnimation)
      }
    } // if (animation != null)

    parent.invalidate();
    return entity;
  }

  @Override
  public SelectableNode addTextGraphicData(
    int type,
    String graphicUri,
    DrawOptions options)
  {
    // The caption listener is added only after the superclass has created the node.
    SelectableNode node = super.addTextGraphicData(type, graphicUri, options);
    this.setCaption(node, graphicUri);
    return node;
  }

  /**
   * Maps a widget type code to a new object; codes not handled here fall through to the
   * superclass. For types 500, 501, 511 and the 508 family, visual children pass through
   * attachChild so their animations are applied as they are attached.
   */
  @Override
  protected Object createObject(int type,
                                    int subtype,
                                    Object object)
  {
    Object item;

    switch (type)
    {
      case 500:
      {
        // Type 500 is a scroll thumb and 501 a scroll track; each takes rect shape 136 as its
        // visual child.
        RectShape thumb = this.getRectShape(136);
        ScrollThumb prog = new ScrollThumb(this);
        item = prog;
        this.attachChild(prog, thumb);
        prog.addChild(thumb);
        break;
      }

      case 501:
      {
        RectShape rectShape = this.getRectShape(136);
        ScrollTrack scrollTrack = new ScrollTrack(this);
        item = scrollTrack;
        this.attachChild(scrollTrack, rectShape);
        scrollTrack.addChild(rectShape);
        break;
      }

      case 502:
        item = new DualScrollBar(this, subtype);
        break;

      case 503:
      {
        // Type 503 is a plain node with one tinted sprite whose colour comes from the
        // colorBackgroundDefault slot.
        TintedSprite sprite = (TintedSprite) this.newObjectOfTypeOnly(110);
        SceneNode node = new SceneNode(this, type);
        item = node;
        sprite.setArgb(0, this.getSlots().getInt("colorBackgroundDefault"));
        node.initChildrenWithMode(1, false);
        node.appendChild(sprite);
        node.setBits(2, 16);
        break;
      }

      case 504:
        item = new PlainControl(this, subtype);
        break;

      case 505:
        item = new ItemList(this);
        break;

      case 506:
      {
        PositionParams params = (PositionParams) object;

        // Without position parameters the list gets kind 0, the default direction slot, and the
        // ideal element gap scaled for that direction.
        if (params == null)
        {
          int defaultAxis = this.getSlots().getInt("listDirectionDefault");
          item = new ImageWidget(this, subtype, 0,
            defaultAxis,
            this.getScaledValue("listElementGapIdeal", defaultAxis));
          break;
        }

        item = new ImageWidget(this,
          subtype, params.kind, params.count, params.weight);
        break;
      }

      case 508:
      case 509:
      case 512:
      case 513:
      {
        SelectableControl control = null;
        item = null;
        // Types 508, 509, 512 and 513 share this path: the subtype picks the control class, then
        // every control gets the same styling and a visual child from buildComponent, so options
        // must not be null here.
        DrawOptions options = (DrawOptions) object;

        switch (subtype)
        {
          case 14:
            if (options.text == null)
            {
              // The image text and renderer node 9 are set on the result of options.copy() rather
              // than on the caller's object.
              options = (DrawOptions) options.copy();
              options.text = this.imageCodec;
              options.renderer = this.getNode(9);
            }
            // options.value must hold a BaseComponent or null, or the cast throws.
            control = new ToggleControl(this, type, subtype, (BaseComponent) options.value);
            item = control;
            break;

          case 19:
          case 20:
          case 21:
          {
            SettingsStore store = host.getTimer().getLocalizer().getStorage();
            // Subtype 19 binds the slider to both volume settings, 20 only to SOUND_VOLUME and 21
            // only to SOUND_VOLUME_BACKGROUND, all held in the localizer's settings store.
            final String[] names = subtype == 19 ?
              new String[] {
              "SOUND_VOLUME",
              "SOUND_VOLUME_BACKGROUND"} :

              subtype == 20 ?
                new String[] { "SOUND_VOLUME" } :
                new String[] { "SOUND_VOLUME_BACKGROUND" };
            control = new SliderControl(this, type, subtype,
              store, names);
            item = control;
            break;
          }

          default:
            break;
        }

        // Any other subtype falls back to a plain selectable control.
        if (item == null)
        {
          control = new SelectableControl(this, type, subtype);
          item = control;
        }

        this.applyStyle(control, options);
        // Styling is applied before the visual child is built, run through attachChild and set on
        // the control.
        control.setChild(this.attachChild(control, this.buildComponent(type, subtype, options)));
        break;
      }

      case 518:
        final DropdownBox dropdownBox = new DropdownBox(this, type, subtype);
        item = dropdownBox;
        // Type 518 is the same dropdown as 519 with clearBits(3, 8) applied.
        dropdownBox.clearBits(3, 8);
        break;

      case 519:
        item = new DropdownBox(this, type, subtype);
        break;

      case 510:
        item = new RowLayout(this);
        break;
      case 511:
      {
        TextLabel label = this.createTextShape();
        StyledContainer accordion = new StyledContainer(this);
        item = accordion;
        accordion.appendChild(this.attachChild(accordion, label));
        break;
      }

      case 514:

        // getIntValue receives the object, index 0 and the itemFrameFlags slot value as its
        // default argument.
        int defaultY = this.getSlots().getInt("itemFrameFlags");
        int y = getIntValue(object, 0, defaultY);

        item = new ColumnContainer(this, y);
        break;
      default:
        item = super.createObject(type, subtype, object);
    }

    return item;
  }

  /**
   * Attaches a UrlListener built from the screen resources, the caption string and the value 2;
   * addTextGraphicData calls this with the graphic URI.
   */
  protected void setCaption(SceneNode sceneNode,
                            String caption)
  {
    sceneNode.addListener(new UrlListener(
      this.getResources(), caption,
      2));
  }

  /**
   * Sets layer state from the node's type and subtype, then feeds in the text and mode when
   * options are given. For type 509, subtype 0 tags layer 4 and subtype 7 tags layer 16; other 509
   * subtypes get no tag.
   */
  protected void applyStyle(final SelectableNode node,
                            final DrawOptions options)
  {
    final com.nornetor.b.ak.scene.SceneNode sceneNode = node.getLayer();
    final int type = node.getRow();
    if (type == 509)
    {
      switch (node.getColumn())
      {
        case 0:
          sceneNode.setTaggedLayer(4, -1);
          break;
        case 7:
          sceneNode.setTaggedLayer(16, -1);
          break;
      }
    }
    // Type 512 gets a fixed state key and is marked skipped; every other type instead gets flag
    // bits 319 and the added flag 33554432.
    if (type == 512)
    {
      sceneNode.setStateKey(-2147483647);
      sceneNode.setSkipped(true);
    }
    else
    {
      sceneNode.setFlagBits(319);
      sceneNode.addFlags(33554432);
    }

    if (options != null)
    {
      if (options.text != null)
      {
        node.process(options.text);
      }

      node.setMode3(options.mode);
    }
  }

  @Override
  protected void registerDefaults(final PropertyStore store)
  {
    // The superclass defaults and the default flags are registered before the values below, which
    // give the text colour list six entries and each scroll bar colour list two.
    super.registerDefaults(store);
    this.initDefaultFlags(store);

    store.put("colorTextDefault", new int[] {
      -12303292,
      -7829368,
      -3355444,
      -1,
      -256,
      -12303292
    });
    store.put("colorScrollBar",
      new int[] { 0, -12303292 });
    store.put("colorScrollBarVisibleRegion",
      new int[] { 0, -3355444 });
    store.putInt("activatingDuration", 100);
    store.putInt("deactivatingDuration", 0);
    store.putInt("scrollBarDeactivatingDuration", 1000);
    store.putInt("buttonActiveDuration", 0);
  }

  @Override
  protected void initEntities()
  {
    super.initEntities();
    // Scale of the sign-in button relative to a design height of 480
    final float resizeFactor =
      getDesignSize(1) / 480.0F * 52.173916F;
    // Registers the fragment set that buildComponent finds for type 508 subtype 14. Example: a
    // design height of 960 gives resizeFactor 960 / 480 * 52.173916 = 104.34783, which is then
    // divided by SOURCE_RECT.v for the fragment scale.
    addEntity(new FragmentSet(508, 14,
      "Social/googleplus_signin",
      new ImageFragment(SCALED_RECT, SOURCE_RECT).setScale(
        resizeFactor / SOURCE_RECT.v)).withClip(
      new AxisBox(0.5F, 0.0F, 1.0F, 1.0F)));
  }
}
