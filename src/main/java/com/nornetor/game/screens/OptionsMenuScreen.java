/*
 * Builds the optional items of an options and ad menu and decides, for each screen event, which
 * kind of item to show. onReady queues load requests for a rate link, store variants, two social
 * links, a game-service icon, a service label, store products and a subscription entry, each under
 * an id from AdNetwork.nextId. SocialButtonsModule, passed to the superclass, builds nodes from
 * those requests. chooseKind runs for event 1210: it passes items that should not appear on the
 * current screen to removeNode, then returns an AdNetwork kind, the stereo item id, or -1 when
 * nothing applies. configureRequest adds matching pair requirements when screen 2004's settings
 * are disabled.
 */
package com.nornetor.game.screens;

import com.nornetor.ads.AdNetwork;
import com.nornetor.b.a.nodes.ArtRequest;
import com.nornetor.b.a.nodes.BaseHandler;
import com.nornetor.b.a.nodes.ElementRequest;
import com.nornetor.b.a.nodes.TitleProvider;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.app.screen.StoreItemSource;
import com.nornetor.engine.scene.BaseSceneNode;
import com.nornetor.b.cloud.facebook.FacebookUrls;
import com.nornetor.b.cloud.twitter.TwitterUrls;
import com.nornetor.settings.PropertyStore;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.job.Job;
import com.nornetor.level.LevelScreen;
import com.nornetor.level.LevelSetSave;
import com.nornetor.level.SaveGame;
import com.nornetor.b.ai.text.IntText;
import com.nornetor.b.ai.text.PrefixedIntText;
import com.nornetor.math.MathUtils;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.ak.b.state.AbstractStateful;

public class OptionsMenuScreen extends BaseHandler
{
    /**
     * Item ids assigned once from AdNetwork.nextId in the static block, in declaration order;
     * onReady loads items under these ids and chooseKind refers to them.
     */
    protected static final int ITEM_TITLE;
    protected static final int ITEM_FACEBOOK;
    protected static final int ITEM_TWITTER;
    protected static final int ITEM_SERVICE;
    protected static final int ITEM_ICON;
    protected static final int ITEM_REMOVE_ADS;
    protected static final int ITEM_STEREO;
    protected static final int ITEM_SUBSCRIPTION;
    protected final GameEngine appContext;
    /**
     * Ids of the store variant items loaded in onReady; stays null when there are no platform
     * services or they report no items, and then selectRandomVariant does nothing.
     */
    private int[] variantIds;
    
    public OptionsMenuScreen(final GameEngine appContext) {
        // SocialButtonsModule receives the root node so it can build the nodes for the requests
        // loaded in onReady.
        super(new SocialButtonsModule(appContext.getRootNode()), appContext.getAudio(), 2033);
        this.appContext = appContext;
    }
    
    /**
     * Picks one index with MathUtils.randomInt over variantIds.length and passes that variant's id
     * to removeNode; returns true after that single call, and false with no call when no variants
     * were loaded.
     */
    private boolean selectRandomVariant() {
        boolean selected = false;
        if (this.variantIds != null) {
            this.removeNode(this.variantIds[MathUtils.randomInt(this.variantIds.length)]);
            selected = true;
        }
        return selected;
    }

    @Override
    protected int chooseKind(final AppScreen appScreen, final int event) {
        // An AppRunNumber of 0 marks the first run; on the first run the 2014 branch skips the
        // variant and subscription handling.
        final boolean firstRun = this.appContext.getSoundSystem().getStore().getInt("AppRunNumber") == 0;
        // provider comes from the base handler; without an active one, every store-product check
        // in the 2014 branch is skipped.
        final boolean storeAvailable = this.provider != null && this.provider.isActive();
        final int screenId = appScreen.getPriorityIndex();
        int kind;
        // Only event 1210 can yield a kind; every other event returns -1.
        if (event == 1210) {
            // When screen 2004 has its settings disabled, the icon, both social items and the
            // title go to removeNode and the rewarded kind is returned, before any screen-specific
            // case is checked.
            if (this.isSettingsHidden(screenId)) {
                this.removeNode(OptionsMenuScreen.ITEM_ICON);
                this.removeNode(OptionsMenuScreen.ITEM_FACEBOOK);
                this.removeNode(OptionsMenuScreen.ITEM_TWITTER);
                this.removeNode(OptionsMenuScreen.ITEM_TITLE);
                kind = AdNetwork.KIND_REWARDED;
            }
            else {
                switch (screenId) {
                    // Screen 2013 passes one random variant to removeNode and returns the
                    // interstitial kind.
                    case 2013: {
                        this.selectRandomVariant();
                        kind = AdNetwork.KIND_INTERSTITIAL;
                        break;
                    }
                    // Screen 2014 tries the stereo item first, falls back to remove-ads, and after
                    // the first run also handles the variants and the subscription.
                    case 2014: {
                        int stereoItem = -1;
                        if (storeAvailable) {
                            if (this.appContext.getTimer().getSettings().getBoolean("STEREO_3D_ENABLED")) {
                                // Assumes screen 2014 is a GameplayScreen whose progress is a
                                // LevelSetSave; any other type throws ClassCastException at these
                                // casts.
                                final SaveGame progress = ((GameplayScreen)appScreen).getProgress();
                                final Job stereoProduct;
                                // The stereo offer needs an unfinished product, a scene that
                                // supports stereo, and levels completed equal to the product's
                                // parent id plus one. For example, parent id 4 gives unlock level
                                // 5: exactly 5 completed levels returns ITEM_STEREO, 6 or more
                                // passes ITEM_STEREO to removeNode, and fewer than 5 does neither.
                                if ((stereoProduct = this.provider.findJob("stereoscopic_3d")) != null && !stereoProduct.isFinished()) {
                                    final RenderState2 display;
                                    if ((display = this.appContext.getStereoScene()) != null && display.supportsStereo3D()) {
                                        final int completed = ((LevelSetSave) progress).getLevelsCompleted();
                                        final int unlockLevel = stereoProduct.getParentId() + 1;
                                        if (completed == unlockLevel) {
                                            stereoItem = OptionsMenuScreen.ITEM_STEREO;
                                        }
                                        else if (completed > unlockLevel) {
                                            this.removeNode(OptionsMenuScreen.ITEM_STEREO);
                                        }
                                    }
                                }
                            }
                            // Remove-ads is only considered when the stereo item was not chosen.
                            if (stereoItem == -1) {
                                final Job removeAdsProduct;
                                if ((removeAdsProduct = this.provider.findJob("remove_adverts")) != null && !removeAdsProduct.isFinished()) {
                                    this.removeNode(OptionsMenuScreen.ITEM_REMOVE_ADS);
                                }
                            }
                        }
                        if (!firstRun) {
                            this.selectRandomVariant();
                            final AbstractStateful subscription;
                            // The subscription item goes to removeNode when a compass object
                            // exists but is not running.
                            if ((subscription = this.appContext.getSoundPlayer().getCompass()) != null && !subscription.isRunning()) {
                                this.removeNode(OptionsMenuScreen.ITEM_SUBSCRIPTION);
                            }
                        }
                        // When the stereo item is chosen its id is returned as the kind itself;
                        // otherwise the banner kind is returned.
                        kind = ((stereoItem == -1) ? AdNetwork.KIND_BANNER : stereoItem);
                        break;
                    }
                    default: {
                        kind = -1;
                        break;
                    }
                }
            }
        }
        else {
            kind = -1;
        }
        return kind;
    }

    @Override
    public void attach(final ResourceBank scene) {
        super.attach(scene);
    }

    @Override
    protected void configureRequest(final AppScreen appScreen, final PairList list) {
        super.configureRequest(appScreen, list);
        // For screen 2004 with settings disabled, requests kind 1251 at indices 1 to 3 and kind
        // 1255 at index 0, the two kinds SocialButtonsModule.createObject builds itself.
        if (this.isSettingsHidden(appScreen.getPriorityIndex())) {
            list.addPair(1251, 1);
            list.addPair(1251, 2);
            list.addPair(1251, 3);
            list.addPair(1255, 0);
        }
    }

    @Override
    protected void onReady() {
        super.onReady();
        // A null storeItems skips the title and variant items here and the service item further
        // down.
        final StoreItemSource storeItems = this.appContext.getPlatformServices();
        if (storeItems != null) {
            final String rateUrl = storeItems.getLabel();
            if (rateUrl != null) {
                this.load(new ArtRequest(this, OptionsMenuScreen.ITEM_TITLE, new IntText(this.resourceCache, 1918989413), rateUrl, 1));
            }
            final int variantCount = storeItems.countItems();
            if (variantCount > 0) {
                // One fresh id per store item; the array is rebuilt each time onReady runs, so
                // chooseKind picks among the latest ids.
                this.variantIds = new int[variantCount];
                for (int i = 0; i < variantCount; ++i) {
                    this.variantIds[i] = AdNetwork.nextId();
                    this.load(new ArtRequest(this, this.variantIds[i], new IntText(this.resourceCache, storeItems.getFirstKey(i)), this.resourceCache.nameOf(storeItems.getSecondKey(i)), 0));
                }
            }
        }
        // Each social item is loaded only when its URL resolves to non-null.
        final String facebookUrl = FacebookUrls.resolveUrl(this.appContext, 1717725296);
        if (facebookUrl != null) {
            this.load(new ArtRequest(this, OptionsMenuScreen.ITEM_FACEBOOK, new IntText(this.resourceCache, 1717726313), facebookUrl, 2));
        }
        final String twitterUrl = TwitterUrls.resolveUrl(this.appContext, 1953982576);
        if (twitterUrl != null) {
            this.load(new ArtRequest(this, OptionsMenuScreen.ITEM_TWITTER, new IntText(this.resourceCache, 1953982063), twitterUrl, 3));
        }
        final LevelScreen levelScreen = this.appContext.getSoundEffects();
        // The icon loads only when the sound-effects object is a BaseSceneNode.
        if (levelScreen instanceof BaseSceneNode) {
            this.load(new ElementRequest(this, OptionsMenuScreen.ITEM_ICON, levelScreen, 0));
        }
        // Service and product items are loaded only when a provider exists.
        if (this.provider != null) {
            if (storeItems != null) {
                final String serviceUrl = storeItems.getName();
                if (serviceUrl != null) {
                    final PropertyStore config = this.provider.getSettings();
                    // The service item also needs a SERVICE_NAME_TEXT_ID setting; its value goes
                    // into the PrefixedIntText.
                    if (config.containsKey("SERVICE_NAME_TEXT_ID")) {
                        final PrefixedIntText prefixedIntText = new PrefixedIntText(this.resourceCache, 1886742373, config.getInt("SERVICE_NAME_TEXT_ID"));
                        this.load(new ArtRequest(this, OptionsMenuScreen.ITEM_SERVICE, prefixedIntText, serviceUrl, 0));
                    }
                }
            }
            // Products are keyed by the same names that chooseKind later looks up with findJob.
            this.loadItem(OptionsMenuScreen.ITEM_REMOVE_ADS, "remove_adverts");
            this.loadItem(OptionsMenuScreen.ITEM_STEREO, "stereoscopic_3d");
        }
        // The subscription item loads only when a compass object exists, the same object whose
        // running state chooseKind checks.
        if (this.appContext.getSoundPlayer().getCompass() != null) {
            this.load(new TitleProvider(this, OptionsMenuScreen.ITEM_SUBSCRIPTION, this.appContext));
        }
    }
    
    /**
     * Only screen 2004 can be hidden, and only while SETTINGS_SCREEN_ENABLED is false; every other
     * screen id returns false.
     */
    protected boolean isSettingsHidden(final int screenId) {
        boolean hidden = false;
        switch (screenId) {
            case 2004: {
                hidden = !this.appContext.getTimer().getSettings().getBoolean("SETTINGS_SCREEN_ENABLED");
                break;
            }
        }
        return hidden;
    }
    
    @Override
    protected void reset() {
        super.reset();
    }

    static {
        // Ids are taken in this fixed order when the class loads, before any instance draws
        // variant ids in onReady.
        ITEM_TITLE = AdNetwork.nextId();
        ITEM_FACEBOOK = AdNetwork.nextId();
        ITEM_TWITTER = AdNetwork.nextId();
        ITEM_SERVICE = AdNetwork.nextId();
        ITEM_ICON = AdNetwork.nextId();
        ITEM_REMOVE_ADS = AdNetwork.nextId();
        ITEM_STEREO = AdNetwork.nextId();
        ITEM_SUBSCRIPTION = AdNetwork.nextId();
    }
}
