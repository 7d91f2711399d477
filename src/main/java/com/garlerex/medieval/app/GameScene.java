/*
 * Widget factory for the game's screens. createObject maps type and id pairs to custom widgets and
 * falls back to the base factory whenever it produces null. apply loads the menu textures on its
 * first call and the in-game textures the first time the required list contains 524, and onDestroy
 * passes every texture through ArenaUtil.reloadTexture after disposing the map. setMapScene has to
 * be called before load, apply, onDestroy or any request for type 503, since all of them
 * dereference map. createPaint wraps every font except id 4 in an outline renderer.
 */
package com.garlerex.medieval.app;

import com.garlerex.medieval.ArenaUtil;
import com.garlerex.medieval.ui.ArmyView;
import com.garlerex.medieval.ui.MapScene;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.b.o.text.OutlineTextRenderer;
import com.nornetor.b.o.text.ProxyImageFont;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.ChildRenderEntity;
import com.nornetor.settings.PropertyStore;
import com.nornetor.ui.screen.DrawOptions;
import com.nornetor.ui.screen.EntityGroup;
import com.nornetor.b.ak.a.screen.ButtonAnimations;
import com.nornetor.b.ak.a.screen.GameScreen;
import com.nornetor.b.ak.a.screen.SelectableControl;

/**
 * Widget factory of the game, holding the shared interface textures.
 */
public class GameScene extends GameScreen {
    /**
     * A sheet of four equal-width buttons; createPageButton cuts one frame from it.
     */
    private Bitmap2 buttonsTexture;
    private Bitmap2 headTexture;
    private Bitmap2 headBackTexture;
    private Bitmap2 cauldronFrontTexture;
    private Bitmap2 cauldronBackTexture;
    private Bitmap2 pointerTexture;
    private Bitmap2 spellsTexture;
    private Bitmap2 progressBackTexture;
    private Bitmap2 progressPointerTexture;
    private MapScene map;
    private Bitmap2 nextIcon;
    /**
     * Package-visible so that HintPopup can reach the sound player through it.
     */
    final GameEngine game;
    /**
     * Read once from the config; it picks the title image variant through ArenaUtil.resolveName.
     */
    private final int cpuRating;

    public GameScene(GameEngine game) {
        super(game, game.getStereoScene().getFactory(),
                (Animator)game.getStereoScene().getFactory()
                .newObjectOfTypeOnly(105), 800, 480);
        this.game = game;
        cpuRating = game.getConfig().getInt("CPU_RATING");
        ButtonAnimations.applyAnimations(this);
    }

    /**
     * The instanceof test makes the wrap happen once per font. A second call finds the outline
     * renderer already in place and leaves the font alone.
     */
    private void addGradientShadow(TextLayout layout) {
        ProxyImageFont proxy = (ProxyImageFont)layout.getFont();
        TextLayout source = proxy.getSource();
        if (!(source instanceof OutlineTextRenderer)) {
            OutlineTextRenderer outline = new OutlineTextRenderer();
            outline.setOffset(0.04f, 0.04f);
            outline.setColors(-5626735, -10831586);
            outline.setInner(source);
            proxy.setArgb(0, 0x00010101);
            proxy.setSource(outline);
        }
    }

    /**
     * Frame width is a quarter of the sheet: a 512-pixel sheet gives 128, so index 2 starts at x
     * 256. The frame is drawn as a square 50 times the average scale on each side.
     */
    private SelectableControl createPageButton(int tag, int index) {
        Bitmap2 src = buttonsTexture;
        ImageSprite layer = createImageShape();
        float scale = getAverageScale();
        // the sheet holds four buttons side by side
        int frame = src.getWidth()/4;
        layer.drawBitmap(src, frame*index, 0.0f, frame,
                src.getHeight(), 0, 0.0f, 0.0f,
                50.0f*scale, 50.0f*scale, 36);
        SelectableControl button = new SelectableControl(this,
                509, tag);
        applyStyle(button, (DrawOptions)null);
        button.setChild(attachChild(button, layer));
        return button;
    }

    @Override
    protected TextLayout createPaint(int id) {
        TextLayout font = super.createPaint(id);
        if (id != 4) {
            addGradientShadow(font);
        }
        return font;
    }

    /**
     * Every case leaves result null when it cannot build the object, and the final return then
     * hands the request to the base factory. For type 503 a holder is returned only for ids 1 and
     * 4, and only while the map layer exists; id 1 refreshes the layer with 1 and id 4 with 2. Ids
     * 46 and 47 of type 508 draw nextIcon with modes 4 and 0 respectively.
     */
    @Override
    protected Object createObject(int type, int id, Object param) {
        Object result;
        switch (type) {
        case 503:
            result = null;
            if (id == 1 || id == 4) {
                ArmyView view = map.getMapLayer();
                if (view != null) {
                    ChildRenderEntity holder = (ChildRenderEntity)newObjectOfTypeOnly(20);
                    holder.attachActor(view, map.getRenderer());
                    if (id != 1 && id != -3) {
                        view.refreshChildren(2);
                    } else {
                        view.refreshChildren(1);
                    }
                    result = holder;
                }
            }
            break;
        case 508:
            switch (id) {
            case 46:
            case 47: {
                ImageSprite layer = createImageShape();
                layer.drawScaledAll(nextIcon, id != 47 ? 4 : 0,
                        0.55f*getAverageScale(), 36);
                SelectableControl button = new SelectableControl(this, type, id);
                applyStyle(button, (DrawOptions)param);
                button.setChild(attachChild(button, layer));
                result = button;
                break;
            }
            case 56:
            case 57:
                result = new LevelButton(this, type, id, spellsTexture);
                break;
            default:
                result = null;
                break;
            }
            break;
        // Ids 0, 7 and 4 take frames 0, 1 and 2 of the button sheet.
        case 509:
            switch (id) {
            case 0:
                result = createPageButton(id, 0);
                break;
            case 4:
                result = createPageButton(id, 2);
                break;
            case 7:
                result = createPageButton(id, 1);
                break;
            default:
                result = null;
                break;
            }
            break;
        case 510: {
            Object slot = super.createObject(type, id, param);
            EntityGroup group = (EntityGroup)slot;
            // Adds flag 0x400000 to the group built by the base factory.
            group.addFlags(4194304);
            result = slot;
            break;
        }
        case 511:
            result = null;
            if (id == 1) {
                String name = ArenaUtil.resolveName("UI/title", cpuRating);
                Bitmap2 title = (Bitmap2)getFactory().getResource(name, 2);
                ImageSprite sprite = createImageShape();
                result = sprite;
                // scale is the texture width divided by 1024, so a 2048-wide title gives 2 and is
                // drawn at 2048 by 512 with factor 0.55 times the average scale divided by 2. Size
                // times factor is therefore the same whatever the texture's resolution.
                float scale = title.getWidth() / 1024.0f;
                sprite.drawScaled(title, 1024.0f * scale, 256.0f * scale, 0,
                        (0.55f*getAverageScale())/scale, 36);
            }
            break;
        case 524:
            result = new ProgressIcon(this, type, id);
            break;
        case 527: {
            TextLabel label = createTextShape();
            label.setRenderer(getNode(4));
            label.setFrameIndex(10);
            result = label;
            break;
        }
        case 528:
            // These textures are only loaded by apply once 524 has been required, and the same
            // holds for spellsTexture, which 56 and 57 use.
            result = new ToggleFrame(this, headTexture, headBackTexture,
                    cauldronFrontTexture, cauldronBackTexture,
                    0.23f*getAverageScale());
            break;
        case 529:
            result = new LevelList(this, getAverageScale());
            break;
        case 530:
            result = new ProgressBar(this, progressBackTexture,
                    progressPointerTexture);
            break;
        case 531:
            result = new HintPopup(this, id, pointerTexture,
                    0.85f*getAverageScale());
            break;
        default:
            result = null;
            break;
        }
        return (result == null)?
                super.createObject(type, id, param) : result;
    }

    @Override
    protected void onDestroy() {
        // Each field is replaced by what ArenaUtil.reloadTexture returns for it.
        super.onDestroy();
        map.dispose();
        nextIcon = ArenaUtil.reloadTexture(nextIcon);
        buttonsTexture = ArenaUtil.reloadTexture(buttonsTexture);
        headTexture = ArenaUtil.reloadTexture(headTexture);
        headBackTexture =ArenaUtil.reloadTexture(headBackTexture);
        cauldronFrontTexture = ArenaUtil.reloadTexture(cauldronFrontTexture);
        cauldronBackTexture = ArenaUtil.reloadTexture(cauldronBackTexture);
        pointerTexture = ArenaUtil.reloadTexture(pointerTexture);
        spellsTexture = ArenaUtil.reloadTexture(spellsTexture);
        progressBackTexture = ArenaUtil.reloadTexture(progressBackTexture);
        progressPointerTexture = ArenaUtil.reloadTexture(progressPointerTexture);
    }

    void setMapScene(MapScene map) {
        this.map = map;
    }

    @Override
    public void load(ResourceBank path) {
        super.load(path);
        map.load(path);
    }

    @Override
    public void apply(ResourceBank path, PairList required) {
        super.apply(path, required);
        map.apply(path, required);
        if (nextIcon == null) {
            nextIcon = (Bitmap2)path.getResource("UI/next", 2);
            buttonsTexture = (Bitmap2)path.getResource("UI/buttons", 2);
            pointerTexture = (Bitmap2)path.getResource("UI/Game/pointer", 2);
        }
        // in-game textures are loaded only when item 524 is required
        if (required != null && required.containsFirst(524)
                && progressBackTexture == null) {
            progressBackTexture = (Bitmap2)path.getResource(
                    "UI/Game/progressback", 2);
            progressPointerTexture = (Bitmap2)path.getResource(
                    "UI/Game/progresspointer", 2);
            headTexture = (Bitmap2)path.getResource(
                    "UI/Game/head", 2);
            headBackTexture = (Bitmap2)path.getResource(
                    "UI/Game/head_back", 2);
            cauldronFrontTexture = (Bitmap2)path.getResource(
                    "UI/Game/cauldron_front", 2);
            cauldronBackTexture = (Bitmap2)path.getResource(
                    "UI/Game/cauldron_back", 2);
            spellsTexture = (Bitmap2)path.getResource(
                    "UI/Game/spells", 2);
        }
    }

    @Override
    protected void registerDefaults(PropertyStore p) {
        super.registerDefaults(p);
        p.putInt("itemFrameFlags", p.getInt("itemFrameFlags")
                | 0x800000);
        p.putInt("colorBackgroundDefault", 0xFF000000);
        int defaultTextColors[] = {
                0xFFFFFFFF, 0xFFFF0000, 0xFFFFFF00, 0xFFFFFF00,
                0xFF444444, 0xFFFFFFFF
        };
        p.put("colorTextDefault", defaultTextColors);
        p.putInt("colorTextTitleMinor", 0xFFFFFFFF);
        p.putInt("colorTextTitleTitle", 0xFFFFFFFF);
        p.putInt("colorTextTitleLabel", 0xFFFFFFFF);
        p.put("colorScrollBar",  new int[] {0 , ColorUtil.blend(0xffffffff, 0, 127)});
        p.put("colorScrollBarVisibleRegion", new int[] {0 , 0xffffffff});
    }

    final MapScene getMapScene() {
        return map;
    }
}
