/*
 * Builds and owns the engine's subsystems and runs its per-frame work. The constructor asks the
 * ScreenFactory for each subsystem in a fixed order and registers most of them as loaders on one
 * ResourceBank, so later pieces can load through earlier ones; dispose releases them roughly in
 * reverse. The lifecycle calls start, pause, resume and onResume either set flag bits or forward
 * to subsystems. loadStore, called once per frame by a subclass's loop, turns those bits into
 * surface pause and resume, then updates and paints. The paused field, read through isRunning,
 * shutdown and release, decides when the loop ends and who disposes.
 */
package com.nornetor.app.screen;

import com.nornetor.ads.AdController;
import com.nornetor.audio.AudioMixer;
import com.nornetor.b.collada.ColladaLoader;
import com.nornetor.b.buffer.AbstractBufferAllocator;
import com.nornetor.b.buffer.BufferUtils;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Resettable;
import com.nornetor.job.JobManager;
import com.nornetor.level.LevelScreen;
import com.nornetor.math.ArcTrig;
import com.nornetor.math.MathUtils;
import com.nornetor.b.r.anim.Updater;
import com.nornetor.pool.BaseNode;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.BaseCanvas;
import com.nornetor.render.anim.Drawable;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Painter;
import com.nornetor.render.anim.Surface2;
import com.nornetor.render.anim.SceneController;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.drawable.sprite.FontResource;
import com.nornetor.drawable.sprite.SpriteLoader;
import com.nornetor.b.o.text.FontFactory;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.LayeredMeshRenderer;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.b.resource.CloudLoader;
import com.nornetor.b.resource.DefaultLoader;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceLoader;
import com.nornetor.persist.PersistentDataLoader;
import com.nornetor.b.ab.resource.StringBundle;
import com.nornetor.session.AppSession;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.support.SamplerState;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.ui.screen.WidgetScreen;
import com.nornetor.b.ak.a.screen.GameScreen;
import com.nornetor.b.url.UrlFilter;
import com.nornetor.b.url.UrlUtils;

public abstract class GameEngine extends BaseNode implements Drawable, UrlFilter, Disposable {
	
	

	/**
	 * Equals 256|64, so removing it clears both the resume request bit set by pause and
	 * RECORD_MODE, which lets loadStore go back to running frames.
	 */
	protected static final int ROOT_PAUSE=320;
	
	/**
	 * Equals 256|32: the 256 bit is the resume request that loadStore acts on, and the 32 bit
	 * makes the next running frame clear the input queues.
	 */
	public static final int COMMAND_RENDERER_PAUSE=288;

	

	/**
	 * Set by loadStore on each running frame. workTimeMs is the time taken by the input, job, ad,
	 * surface, screen and mixer updates, and lastFrameLagMs is the time spent painting in
	 * saveStore after that.
	 */
	private int lastFrameLagMs, workTimeMs;
	
	/**
	 * 0 until resume sets it to 1; onResume sets 2.
	 */
	protected int state=0;
	/**
	 * Stop flag for the frame loop: isRunning returns its negation and resetRunCount returns it as
	 * is. isOverEventLimit and shutdown set it.
	 */
	protected boolean paused;

	
	private SamplerState inputState = new SamplerState();

	private boolean rendering;
	
	protected final PropertyStore config = new PropertyStore(32);


	/**
	 * start sets RECORD_START. The next loadStore pauses the surface and swaps that bit for
	 * RECORD_MODE, under which frames only sleep 100 ms until the request set by pause clears it.
	 */
	protected static final int RECORD_START=128, RECORD_MODE=64;
	
	

	private ArgParser argParser;

	/**
	 * Read once through the abstract getProperty before configure runs, and "#UNKNOWN#" when that
	 * returns null. configure copies it into config, and it also forms part of the resource bank's
	 * name.
	 */
	private final String deviceId;

	protected ScreenFactory platform;

	private AbstractBufferAllocator bufferAllocator;
	
	private BaseCanvas graphics;
	private InputManager inputManager;
	private ResourceBank resourceBank;
	private AudioMixer audioMixer;
	
	private FontResource sceneRoot;

	/**
	 * Null when the platform offers no 3D context; activeScene then stays on sceneRoot and
	 * createDefaultRenderer picks the 2D renderer.
	 */
	private RenderState2 stereoScene;
	
	/**
	 * Always aliases either sceneRoot or stereoScene, so dispose only nulls it and does not
	 * dispose it a second time.
	 */
	private SceneController activeScene;
	
	private AppSession soundSystem;
	private FontFactory fontFactory;
	
	private StringBundle stringBundle;
	private LevelScreen audioSystem;
	private Updater updater;
	private BaseScreen screen;
	
	private WidgetScreen rootScreen;
	private StoreItemSource storeItems;

	private JobManager jobManager;
	
	private AdController inputHandler;
	
	

	
	public GameEngine(ScreenFactory platform) {
		this(platform, new ArgParser());
	}
		
	/**
	 * Order matters here: deviceId is read before configure copies it into config. configure,
	 * configureCpu and getProperty are overridable and run before a subclass's own field
	 * initializers.
	 */
	public GameEngine(ScreenFactory platform, ArgParser args) {
		super(1100);
		this.argParser=args;
		this.platform=platform;
		
		deviceId=getStringOrUnknown("DEVICE_ID");

		configure(config);
		
		configureCpu(config, args);
	
		
		// The allocator is installed in BufferUtils first, before the canvas and the other
		// subsystems are created.
		bufferAllocator = platform.createBufferAllocator();
		BufferUtils.setAllocator(bufferAllocator);
		
		graphics=platform.createCanvas();
		inputManager=platform.createInputManager();
		inputManager.init();
		inputManager.setScale(graphics.getFillAverage(), 180.0F);
		
		ArcTrig trig = platform.createArcTrig();
		
		if (trig != null) {
			MathUtils.setTrig(trig);
		}
		
		
		// The default loader is added first, so it is the loader at index 0 that getLoader(0)
		// checks for a CloudLoader further down.
		DefaultLoader loader=platform.createDefaultLoader();
		resourceBank=new ResourceBank();
		resourceBank.addLoader(loader);
		resourceBank.addLoader(new PersistentDataLoader(resourceBank));
		

		audioMixer=platform.createMixer(resourceBank);
		
		if (audioMixer != null) {
			resourceBank.addLoader(audioMixer.getEngine());
		}
		
		
		sceneRoot=platform.createFontResource(resourceBank);
		resourceBank.addLoader(sceneRoot.getLoader());
		
		activeScene=sceneRoot;
		
		stereoScene=platform.createRenderState(resourceBank, sceneRoot);
		
		if (stereoScene != null) {
			activeScene=stereoScene;
			// COLLADA models (type 14) are built on the 3D context.
			resourceBank.addLoader(new ColladaLoader(resourceBank, stereoScene));
		}


		soundSystem=platform.createSession(resourceBank);

			if(soundSystem!=null){
				// Names the bank from deviceId followed by the session's first-run time; for
				// example, an id of abc and a time of 1000 give abc1000.
				resourceBank.setVersionAndName(1, new StringBuffer(deviceId).append(soundSystem.getStore().getLong("AppStartTimeFirst")).toString());
			}
			
		
		// stereoFlag passes 1 when a 3D render state exists and 0 otherwise.
		fontFactory=platform.createFontFactory(resourceBank, sceneRoot.getLoader(), stereoFlag());
		resourceBank.addLoader(fontFactory);
		
		
		// The bundle notifies fontFactory as a listener, so fontFactory has to be created before
		// it.
		stringBundle=new StringBundle(resourceBank);
		stringBundle.addListener(fontFactory);
		resourceBank.addLoader(stringBundle);
		
		
		audioSystem=platform.createLevelScreen(resourceBank, stringBundle);
	
		if(audioSystem!=null){
			ResourceLoader loader2 = resourceBank.getLoader(0);

			if(loader2 instanceof CloudLoader){
				((CloudLoader)loader2).setCloudStore(audioSystem);
			}
		}
		
		resourceBank.addLoader(new SpriteLoader(resourceBank));


		updater=platform.createUpdater();
		
		// Animator receives the widget screen as its render context even when the platform returns
		// null; the screen is registered as a loader only when it also implements ResourceLoader.
		rootScreen=platform.createWidgetScreen(this);

		Animator.setRenderContext(rootScreen);
		
		if(rootScreen!=null && rootScreen instanceof ResourceLoader){
			resourceBank.addLoader((ResourceLoader)rootScreen);
		}
		
		
		storeItems=platform.createItemSource();
		
		if (storeItems != null) {
			storeItems.bind(stringBundle, platform.getVersion());
		}
		
		
		jobManager=platform.createJobManager(resourceBank);
		
		if (jobManager != null) {
			jobManager.start(soundSystem, stereoScene);
		}
		
		inputHandler = platform.createAds(this);

		
		
		if(soundSystem!=null){
			// The identity joins APP_NAME and PLATFORM with a dash and passes APP_VERSION
			// separately; for example Game, Android and 1.2 give Game-Android and 1.2.
			soundSystem.setIdentity(config.getString("APP_NAME") + '-' + config.getString("PLATFORM"), config.getString("APP_VERSION"));
			soundSystem.resume();
		}

		
	
		platform.configure(this);

		screen=this.platform.createScreen(this);

		// A CPU_RATING of 0 or below, as copied from the arguments by configureCpu, adds flag 4 to
		// fontFactory.
		if(config.getInt("CPU_RATING")<=0){
			fontFactory.addFlags(4);
		}
		
	
		
		inputManager.initDevices();
		
		audioMixer.update();

		
		// This call has to come after createScreen, because onPause reads the screen's settings.
		onPause();
}

	private int stereoFlag() {
		return stereoScene != null ? 1 : 0;
	}

	/**
	 * Hands this engine and the input manager to the active scene, with draw flag 4 when
	 * STEREO_3D_ENABLED is set in the screen's settings and 0 otherwise.
	 */
	private void onPause() {

		int drawFlags=screen.getSettings().getBoolean("STEREO_3D_ENABLED") ? 4 : 0;
		
		activeScene.setFlow(this, inputManager, drawFlags);
	}

	public final AdController getInputHandler() {
		return inputHandler;
	}

	public final JobManager getAudio() {
		return jobManager;
	}

	public final AppSession getSoundSystem() {
		return soundSystem;
	}

	public final LevelScreen getSoundEffects() {
		return audioSystem;
	}

	public final FontResource getSceneRoot() {
		return sceneRoot;
	}

	public final RenderState2 getStereoScene() {
		return stereoScene;
	}

	public final SceneController getActiveScene() {
		return activeScene;
	}

	public final BaseScreen getTimer() {
		return screen;
	}
		
	public final SamplerState getInputState(){
		return inputState;
	}

	
	/**
	 * Uses integer division: a FRAME_RATE of 30 gives 33 ms and 60 gives 16 ms, while a rate of 0
	 * throws ArithmeticException.
	 */
	public final int frameTimeMs() {
		return 1000 / screen.getSettings().getInt("FRAME_RATE");
	}
	
	// Hands the ready screen to the graphics and blocks until the screen reports a non-zero offset.
	protected void waitForReady(){
		AppScreen renderer2 = (AppScreen)screen.getRenderer().newObjectNoCreate(2003, 0, null);
		renderer2.setRenderer(activeScene.getFlow());
		getGraphics().setSurface(renderer2);
		
		// Polls every 100 ms until applyMask has set the offset. sleepFrame does nothing in
		// this class, so without an override this spins.
		while (true) {
			int size = screen.offsetX;

			if (size != 0) {
				break;
			}

			sleepFrame(0x64);
		}
		
		
	}
	
	public WidgetScreen createRenderer(int rendererWidth, int rendererHeight, boolean includeProjection) {
		BitmapFontLoader loader = getSceneRoot().getLoader();
		return GameScreen.create(this, loader, (Animator) loader.newObjectOfTypeOnly(105), rendererWidth, rendererHeight, includeProjection);
	}
	
	public WidgetScreen createDefaultRenderer(boolean includeProjection) {
		// Both renderers are 800 by 480; the 3D one is chosen whenever a render state exists.
		return stereoScene == null ? createRenderer(800, 480, includeProjection) : createStereoRenderer(800, 480, includeProjection);
	}
	
	public abstract String getProperty(String key);
	
	@Override
	public final void applyMask(int width, int height) {
		// Ignored until the constructor has created screen.
		if (screen != null) {
			screen.setOffset(width, height);
		}
	}

	@Override
	public final void drawTo(Graphics g) {
		// rendering is true only during painter.redraw() in saveStore, so the HUD is drawn only
		// inside a paint.
		if (screen != null && rendering) {
			screen.renderHud(g);
		}
	}

	/**
	 * Called from the constructor once deviceId has been read; an override that skips this method
	 * leaves DEVICE_ID and both flags unset.
	 */
	protected void configure(PropertyStore config) {

		config.put("DEVICE_ID", deviceId);
		
		config.putBoolean("EXIT_APP_ENABLED", true);
		

		config.putBoolean("PLATFORM_HAS_EXTERNAL_EULA", false);
		
	}

	/**
	 * Copies only CPU_RATING from the parsed arguments; the constructor reads it later to decide
	 * font factory flag 4.
	 */
	protected void configureCpu(PropertyStore config, ArgParser args) {
		config.copyValue(args, "CPU_RATING");
	}
	
	/**
	 * Works like createRenderer but on the 3D geometry factory, so it requires stereoScene to be
	 * non-null.
	 */
	public WidgetScreen createStereoRenderer(int rendererWidth, int rendererHeight, boolean scalingEnabled) {
		GeometryFactory factory2 = getStereoScene().getFactory();
		LayeredMeshRenderer renderer2 = (LayeredMeshRenderer)factory2.newObjectOfTypeOnly(105);
		renderer2.setBits(1, 2);
		
		return GameScreen.create(this, factory2, renderer2, rendererWidth, rendererHeight, scalingEnabled);
	}
	
	/**
	 * Empty here, so every wait in loadStore and waitForReady returns at once unless a subclass
	 * overrides this method to sleep.
	 */
	protected void sleepFrame(int millis) {
	}
	
	/**
	 * Accepts a URL only when UrlUtils finds a scheme in it and supports that scheme; a URL with
	 * no scheme gives false.
	 */
	public boolean logEvent(String url) {
		String scheme = UrlUtils.getScheme(url);
		
		return scheme != null && UrlUtils.isSupportedScheme(scheme);
	}
	
	/**
	 * Never returns null, because a missing property becomes "#UNKNOWN#".
	 */
	public final String getStringOrUnknown(String key) {
		String s = getProperty(key);
		
		return s != null ? s : "#UNKNOWN#";
	}
	
	
	/**
	 * Calls the level screen's onCreate when one exists, and sets flag 16 in every case.
	 */
	public void shouldResetRunCount() {
		if(audioSystem!=null){
			audioSystem.onCreate();
		}

		addFlags(16);
	}
	
	public void trackEvent(String eventName){
		if(soundSystem != null){
			soundSystem.logEvent(eventName);
		}
	}

	/**
	 * soundSystem.start logs an App START event carrying the run number. Of the objects used here,
	 * only the session, the level screen and the ad controller are null-checked.
	 */
	public void resume() {
		if (soundSystem != null) {
			soundSystem.start();
		}
		
		if (audioSystem != null) {
			audioSystem.onResume();
		}
		

		if(inputHandler!=null){
			inputHandler.stopNetworks();
		}
		
		inputManager.resume();

		state=1;
	}
	
	/**
	 * Undoes resume step by step: it pauses the session and the level screen, starts the ad
	 * networks and pauses input, then sets state 2.
	 */
	public void onResume() {

		if (soundSystem != null) {
			soundSystem.pause();
		}
		
		if (audioSystem != null) {
			audioSystem.onPause();
		}
		
		if(this.inputHandler!=null){
			inputHandler.startNetworks();
		}

		inputManager.pause();

		state=2;
	}
	
	
	@Override
	public void dispose() {
		if (screen != null) {
			screen.dispose();
			screen=null;
		}
		
		if (jobManager != null) {
			jobManager.dispose();
			jobManager=null;
		}
		
		if (inputHandler != null) {
			inputHandler.dispose();
			inputHandler=null;
		}
		
		if(storeItems!=null){
			storeItems.dispose();
			storeItems=null;
		}

		if (rootScreen != null) {
			rootScreen.dispose();
			rootScreen=null;
		}
		
		if (updater != null) {
			updater.dispose();
			updater=null;
		}
		
		if (fontFactory != null) {
			fontFactory.dispose();
			fontFactory=null;
		}
		
		if (audioSystem != null) {
			audioSystem.dispose();
			audioSystem=null;
		}
		
		if (soundSystem != null) {
			soundSystem.dispose();
			soundSystem=null;
		}
		
		if (stereoScene != null) {
			stereoScene.dispose();
			stereoScene=null;
		}
		
		if (sceneRoot != null) {
			sceneRoot.dispose();
			sceneRoot=null;
		}
		
		// Not disposed itself, because it is one of the two scenes released just above.
		activeScene=null;
		
		if (audioMixer != null) {
			audioMixer.draw();
			audioMixer.dispose();
			audioMixer=null;
		}

		if (graphics != null) {
			graphics.dispose();
			graphics=null;
		}
		
		if (resourceBank != null) {
			resourceBank.dispose();
			resourceBank=null;
		}
		
		if (inputManager != null) {
			inputManager.dispose();
			inputManager=null;
		}
		
		bufferAllocator.dispose();
		
		// The platform is released last, after everything it created.
		platform.release();
		
		platform=null;
	}
	

	
	/**
	 * Only requests the suspend: on its next call, loadStore pauses the surface and then idles
	 * until pause is called.
	 */
	public void start() {
		addFlags(RECORD_START);
		
		if(graphics!=null){
			graphics.hide();
		}

		if(inputHandler!=null){
			inputHandler.pauseNetworks();
		}
		
		if (screen != null) {
			screen.onCreate();
		}
	
	
	}
	
	
	/**
	 * Requests the resume: on its next call, loadStore refreshes the scene, resumes the surface,
	 * clears RECORD_MODE and, in that same call, clears the input queues.
	 */
	public void pause(){
		addFlags(COMMAND_RENDERER_PAUSE);

		
		graphics.show();
		
		if(this.inputHandler!=null){
			inputHandler.resumeNetworks();
		}

		if(screen!=null){
			screen.onDestroy();
		}
	}
	
	/**
	 * Reports whether the ad controller is busy, and false when there is none.
	 */
	public boolean hasRunBefore(){
		boolean startedHttp = (inputHandler != null) ? inputHandler.isBusy() : false;
		
		return startedHttp;
	}
	
	/**
	 * Ends the frame loop by setting paused, which isRunning reports.
	 */
	public void isOverEventLimit(){
		paused=true;
	}

	/** @return true until isOverEventLimit or shutdown ends the frame loop */
	public final boolean isRunning() {
		return !paused;
	}

	/** Disposes an engine whose frame loop is not running. */
	public void release() {
		dispose();
	}

	/**
	 * Ends the frame loop. Once it has ended (the engine thread's own call), disposes the engine.
	 */
	public void shutdown() {
		if (paused) {
			dispose();
		}
		paused=true;
	}
	
	/**
	 * Returns the paused flag, the same state that isRunning negates.
	 */
	public final boolean resetRunCount() {
		return paused;
	}
	
	
	// One frame: applies pending suspend/resume requests, updates and paints, then sleeps out the rest of the frame.
	protected void loadStore(){
		int frameDelta = frameTimeMs();

			// A pending start pauses the surface once and switches to RECORD_MODE, so this same
			// call already idles below.
			if (hasAnyFlag(RECORD_START)) {
				Surface2 renderer = graphics.getSurface();
				
				if (renderer != null) {
					renderer.onPause();
				}

				removeFlags(RECORD_START);
				
				addFlags(RECORD_MODE);
				
			}

			
			// A pending resume request refreshes the scene and resumes the surface. Removing
			// ROOT_PAUSE clears both bit 256 and RECORD_MODE, so this same call then runs a full
			// frame.
			if (hasAnyFlag(256)) {
				activeScene.onRefresh();
				
				Surface2 renderer=graphics.getSurface();
				
				if(renderer!=null){
					renderer.onResume();
				}
				
				removeFlags(ROOT_PAUSE);
				
			}
		
		if (hasAnyFlag(RECORD_MODE)) {
			sleepFrame(0x64);
		}
		else{
			long frameStartMs = System.currentTimeMillis();

			boolean moved = true;
			
			// Bit 32 comes from the request set by pause; it drops whatever input is still queued
			// from before the resume.
			if (hasAnyFlag(32)) {
				removeFlags(32);
				
				inputManager.clearQueues();
			}
			
			inputManager.setMode(frameDelta);
			
			if(jobManager!=null){
				jobManager.setMode(frameDelta);
			}
			
			if(inputHandler!=null){
				inputHandler.setMode(frameDelta);
				
				// While the ad controller reports an ad as ready, the surface and screen updates
				// are skipped, but input, jobs and the mixer still advance.
				moved = !inputHandler.isAdReady();
			}

			if(moved){
				
				Resettable resettable = graphics.getSurface();
				
				if (resettable != null) {
					resettable.setMode(frameDelta); 
				}
				
				screen.setMode(frameDelta);
			}
			
			audioMixer.setMode(frameDelta);

			// Covers the update work only; the paint in saveStore is measured separately into
			// lastFrameLagMs.
			workTimeMs=(int)(System.currentTimeMillis()-frameStartMs);

			saveStore();

			int elapsedTime = (int)(System.currentTimeMillis() - frameStartMs);
			
			lastFrameLagMs=elapsedTime-workTimeMs;
			
			// Sleeps out the rest of the frame, but always at least 2 ms: with a frameDelta of 33,
			// 20 ms elapsed waits 13 ms, and 40 ms elapsed waits 2 ms.
			int waitTimeMs = frameDelta - elapsedTime;
			
			waitTimeMs = waitTimeMs < 2 ? 2 : waitTimeMs;
			
			sleepFrame(waitTimeMs);
			
			
			// Adds the nominal frame time rather than the measured one, so the total equals
			// running frames times frameDelta.
			totalTimeMs += frameDelta;
		}
	}
	
	private long totalTimeMs;
	
	protected void saveStore() {
		// Paints only when both the surface and its painter exist; the rendering flag is set
		// around redraw for drawTo.
		Surface2 renderer=graphics.getSurface();
		
		if (renderer != null) {
			Painter painter=renderer.getPainter();
			
			if(painter!=null){
				rendering=true;
				painter.redraw();
				rendering=false;
			}
		}
	}
	

	@Override
	public final void prepare() {}
	@Override
	public final void finish() {}

	public final PropertyStore getConfig() {
		return config;
	}

	public final BaseCanvas getGraphics() {
		return graphics;
	}

	public final InputManager getSoundPlayer(){
		return inputManager;
	}

	public final ResourceBank getScene() {
		return resourceBank;
	}

	public final StringBundle getSceneManager() {
		return stringBundle;
	}

	public final AudioMixer getPhysics() {
		return audioMixer;
	}

	public final FontFactory getLayers() {
		return fontFactory;
	}
	
	public final WidgetScreen getRootNode(){
		return rootScreen;
	}

	public final StoreItemSource getPlatformServices() {
		return storeItems;
	}
	

}
