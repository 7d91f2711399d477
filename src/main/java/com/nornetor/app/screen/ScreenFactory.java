/*
 * Abstracts how an engine obtains its parts. Most methods build one component, several from a
 * ResourceBank and some from the GameEngine itself, while createScreen supplies the BaseScreen
 * that runs screen switching. getVersion, configure and release build nothing.
 */
package com.nornetor.app.screen;

import com.nornetor.ads.AdController;
import com.nornetor.audio.AudioMixer;
import com.nornetor.b.buffer.AbstractBufferAllocator;
import com.nornetor.job.JobManager;
import com.nornetor.level.LevelScreen;
import com.nornetor.math.ArcTrig;
import com.nornetor.b.r.anim.Updater;
import com.nornetor.render.anim.BaseCanvas;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.drawable.sprite.FontResource;
import com.nornetor.b.o.text.FontFactory;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.b.resource.DefaultLoader;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.session.AppSession;
import com.nornetor.tags.NameLookup;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.ui.screen.WidgetScreen;

/**
 * Creates the components which the application is built from.
 * @see AppScreen
 */
public interface ScreenFactory {
	int getVersion();
	WidgetScreen createWidgetScreen(GameEngine app);
	AppSession createSession(ResourceBank scene);
	LevelScreen createLevelScreen(ResourceBank scene, NameLookup mapModel);

	FontFactory createFontFactory(ResourceBank bank, BitmapFontLoader loader,
            int fontHeight);

	/**
	 * The final modifier on resources is not part of the method signature, so implementations need
	 * not repeat it.
	 */
	RenderState2 createRenderState(
			final ResourceBank resources, FontResource fontResource);
	AdController createAds(GameEngine app);
	AudioMixer createMixer(ResourceBank bank);
	void release();
	FontResource createFontResource(ResourceBank resources);
	AbstractBufferAllocator createBufferAllocator();
	void configure(GameEngine engine);
	/**
	 * The returned screen's constructor needs the engine already to provide physics, an input
	 * manager with a config, a scene bank and a string bundle.
	 */
	BaseScreen createScreen(GameEngine game);
	BaseCanvas createCanvas();
	JobManager createJobManager(ResourceBank bank);
	InputManager createInputManager();
	ArcTrig createArcTrig();
	DefaultLoader createDefaultLoader();
	Updater createUpdater();
	StoreItemSource createItemSource();
}
