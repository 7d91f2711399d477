/*
 * Android activity that hands the engine its pieces through factory overrides: widget, start and
 * level screens, an analytics session, the purchase manager, the renderer and the ad controller.
 * Screen creation, the ad controller, audio and input setup are delegated to Bootstrap.
 */
package com.garlerex.medieval.app;

import com.nornetor.android.ads.impl.BannerAd;
import com.nornetor.android.bridge.LifecycleBridge;
import com.nornetor.android.analytics.AnalyticsTracker;
import com.nornetor.android.appcore.AppCoreActivityAndroid;
import com.nornetor.android.games.GoogleGamesClient;
import com.nornetor.android.purchase.androidmarket.MarketPurchaseManager;
import com.nornetor.ads.AdController;
import com.nornetor.app.screen.BaseScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.job.JobManager;
import com.nornetor.drawable.sprite.FontResource;
import com.nornetor.level.LevelScreen;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.session.AppSession;
import com.nornetor.tags.NameLookup;
import com.nornetor.ui.screen.WidgetScreen;

public class MedievalActivity extends AppCoreActivityAndroid {

    @Override
    public int getVersion() {
        // Fixed version number reported to the engine.
        return 1;
    }

    @Override
    public WidgetScreen createWidgetScreen(GameEngine engine) {
        return Bootstrap.createScreen(engine);
    }

    @Override
    public AppSession createSession(ResourceBank resources) {
        return new AnalyticsTracker(resources, this);
    }

    @Override
    public LevelScreen createLevelScreen(ResourceBank resources, NameLookup lookup) {
        GoogleGamesClient client;
        // The games-services client itself serves as the level screen. It is set active and locked
        // before being returned.
        client = new GoogleGamesClient(this, lookup);
        client.setActive(true);
        client.setLocked(true);
        return client;
    }

    @Override
    public JobManager createJobManager(ResourceBank resources) {
        // The store: in-app products bought through the market's billing service.
        return new MarketPurchaseManager(resources, this, this);
    }

    @Override
    public RenderState2 createRenderState(ResourceBank resources, FontResource fonts) {
        // Delegates to the inherited createRenderer with the same resources and fonts.
        return createRenderer(resources, fonts);
    }

    @Override
    public AdController createAds(GameEngine engine) {
        AdController ads;
        // Bootstrap builds the controller with true, then a banner network and a lifecycle bridge
        // are added in that order.
        ads = Bootstrap.createAdController(engine, true);
        ads.addNetwork(new BannerAd("YOUR_BANNER_APP_ID", this));
        ads.addNetwork(new LifecycleBridge("YOUR_APP_ID", "YOUR_APP_SIGNATURE", this));

        return ads;
    }

    @Override
    public void configure(GameEngine engine) {
        // The parent configuration runs before the audio and input setup.
        super.configure(engine);
        Bootstrap.setupAudio(engine);
        Bootstrap.setupInput(engine);
    }

    @Override
    public BaseScreen createScreen(GameEngine engine) {
        // The first scene comes from Bootstrap as well.
        return Bootstrap.createStartScene(engine);
    }
}
