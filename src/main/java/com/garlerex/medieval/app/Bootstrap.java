package com.garlerex.medieval.app;

import com.garlerex.medieval.ui.MapScene;
import com.nornetor.ads.AdController;
import com.nornetor.app.screen.BaseScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.ui.screen.WidgetScreen;

/**
 * Static helpers that build the game's own parts for the engine hooks of MedievalActivity.
 */
final class Bootstrap {
    private Bootstrap() {
    }

    /**
     * The root widget screen is a GameScene holding the map scene; MedievalGame casts the root back
     * to GameScene to reach the map.
     */
    static WidgetScreen createScreen(GameEngine engine) {
        GameScene scene = new GameScene(engine);
        scene.setMapScene(new MapScene(engine, scene.getNode(0)));
        return scene;
    }

    static BaseScreen createStartScene(GameEngine engine) {
        return new MedievalGame(engine);
    }

    /**
     * The controller follows the engine's purchases. With withStore, the game's level unlock offer
     * is the first network.
     */
    static AdController createAdController(GameEngine engine, boolean withStore) {
        AdController ads = new AdController(engine.getAudio());
        if (withStore) {
            ads.addNetwork(new LevelLockHandler(engine));
        }
        return ads;
    }

    /**
     * The engine's audio defaults serve the game; the menu music comes from SkeletonJigMusic.
     */
    static void setupAudio(GameEngine engine) {
    }

    /**
     * The engine's input defaults serve the game's gestures.
     */
    static void setupInput(GameEngine engine) {
    }
}
