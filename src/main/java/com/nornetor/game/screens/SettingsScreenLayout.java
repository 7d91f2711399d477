/*
 * Builds the settings screen layout: a header controller whose main child holds two scroll lists.
 * The first list gets audio controls, a header item, optional game-client buttons and a rate
 * label. The second gets the social links and the game-service item. createFlags supplies the pair
 * requirements matching the label and item ids created here, and getDefaultItem builds and chooses
 * the layout.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.app.screen.StoreItemSource;
import com.nornetor.b.cloud.BaseComponent;
import com.nornetor.b.cloud.facebook.FacebookUrls;
import com.nornetor.b.cloud.twitter.TwitterUrls;
import com.nornetor.settings.PropertyStore;
import com.nornetor.level.LevelScreen;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.records.PairList;
import com.nornetor.tags.NameLookup;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.WidgetScreen;

public class SettingsScreenLayout extends AppScreen {
    /**
     * Pairs of (508, id), where ids 34, 15, 12 and 13 match the header item and labels created
     * below; createFlags copies this list before adding to it, so the shared list stays unchanged.
     */
    private static final PairList defaultFlags = new PairList(new int[] {508, 34, 508, 15, 508, 12, 508, 13});

    public SettingsScreenLayout(ScreenHost host, int id, int mode) {
        super(host, id, mode);
    }

    static PairList createFlags(GameEngine engine) {
        PairList flags = (PairList)defaultFlags.copy();
        BaseComponent component = engine.getSoundEffects();
        if (component != null) {
            int typeId = component.getPriority();
            // -1 means the component has no type id, so no pair is added; addInfoItems uses the
            // same check before adding the component item.
            if (typeId != -1) {
                flags.addPair(508, typeId);
            }
        }
        return flags;
    }

    private static void addInfoItems(NamedItemFactory items, GameEngine engine) {
        WidgetScreen screen = engine.getRootNode();
        NameLookup names = engine.getSceneManager();
        String facebookUrl = FacebookUrls.resolveUrl(engine, 1717725296);
        if (facebookUrl != null) {
            // Label id 12 here and 13 below match the pairs in defaultFlags.
            items.visit(screen.addLabel(12, facebookUrl, names.nameOf(1717726313)));
        }
        BaseComponent component = engine.getSoundEffects();
        if (component != null) {
            int typeId = component.getPriority();
            if (typeId != -1) {
                items.visit(screen.addItemWithObject(typeId, component));
            }
        }
        String twitterUrl = TwitterUrls.resolveUrl(engine, 1953982576);
        if (twitterUrl != null) {
            items.visit(screen.addLabel(13, twitterUrl, names.nameOf(1953982063)));
        }
    }

    private static void addCustomText(NamedItemFactory items, GameEngine engine) {
        WidgetScreen screen = engine.getRootNode();
        NameLookup names = engine.getSceneManager();
        StoreItemSource storeItems = engine.getPlatformServices();
        if (storeItems != null) {
            String rateUrl = storeItems.getLabel();
            if (rateUrl != null) {
                // Id 15 is used for the rate label, which is added only when platform services
                // exist and return a non-null label.
                items.visit(screen.addLabel(15, rateUrl, names.nameOf(1918989413)));
            }
        }
    }

    protected static ControllerBase createSettingsLayout(GameEngine engine) {
        PropertyStore properties = engine.getTimer().getSettings();
        WidgetScreen screen = engine.getRootNode();
        ControllerBase controllerBase = (ControllerBase)screen.addHeader(505, 514);
        AnimatedNode content = (AnimatedNode)controllerBase.getMainChild();
        NamedItemFactory items = screen.addScrollItem(0, 0, 0, 0.0f);
        NamedItemFactory infoItems = screen.addScrollItem(0, 0, 0, 0.0f);
        // Items are visited into the first list in this order: audio controls, header, optional
        // buttons, rate label.
        MainMenuScreen.addAudioControls(items, null, screen, properties);
        SceneNode header = screen.addItem(34, 1633841013, items.getRenderer());
        header.getCurrentLayer().setTaggedLayer(2, 2032);
        items.visit(header);
        LevelScreen levelScreen = engine.getSoundEffects();
        if (levelScreen != null) {
            // Optional buttons need the sound-effects object and take their flags from
            // SETTINGS_GAME_CLIENT_BUTTON_FLAGS, which SkeletonGameCore sets to 5 by default.
            MainMenuScreen.addOptionalButtons(items, items.getRenderer(), screen, properties, levelScreen, properties.getInt("SETTINGS_GAME_CLIENT_BUTTON_FLAGS"));
        }
        addCustomText(items, engine);
        addInfoItems(infoItems, engine);
        // The lists are attached in order with applyStep(1, node 9) between them, so the info list
        // comes after the main list.
        content.attachChild(items);
        content.applyStep(1, screen.getNode(9));
        content.attachChild(infoItems);
        return controllerBase;
    }

    @Override
    protected SceneNode getDefaultItem() {
        // A new layout is built on every call; nothing is cached.
        ControllerBase controllerBase = createSettingsLayout(this.getEngine());
        this.chooseItem(controllerBase, 1650549611);
        return controllerBase;
    }

}
