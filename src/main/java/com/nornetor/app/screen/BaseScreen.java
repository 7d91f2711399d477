/*
 * Keeps a stack of AppScreen objects and switches between them from a single pending request.
 * queueAction and its wrappers record a screen index, flag bits and data. setMode drains that
 * request through runAction, which edits the stack, then transition, which exits and saves the old
 * screen and may substitute an index-2002 screen, then drawFrame, which shows the result and
 * routes input to it. setMode also applies sizes stored by setOffset and samples captured
 * pointers, which renderHud draws over the current surface. The constructor builds the app
 * settings and the localizer that reads them.
 */
package com.nornetor.app.screen;

import com.nornetor.audio.AudioController;
import com.nornetor.audio.AudioMixer;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Resettable;
import com.nornetor.flags.FlagArray;
import com.nornetor.flags.FlagUtil;
import com.nornetor.job.JobEvent;
import com.nornetor.job.JobListener;
import com.nornetor.job.JobManager;
import com.nornetor.locale.LocaleUtils;
import com.nornetor.geometry.Rect2D;
import com.nornetor.b.r.transform.ElementFactory;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Surface2;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.b.ab.resource.StringBundle;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.stack.ObjectStack;
import com.nornetor.b.text.StringUtil;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.ak.scene.TouchGroup;
import com.nornetor.ui.screen.WidgetScreen;

import java.util.Enumeration;

public abstract class BaseScreen extends FlagArray implements Disposable, Resettable,
		JobListener {
	/**
	 * Index meaning no screen. transition maps a null active screen to it, and as a runAction
	 * priority with flag 4 it means going back to the screen below.
	 */
	static final int PRIORITY_NONE = -1;

	int offsetX, offsetY;
    private int pendingFlags;
    private Object pendingData;
    private PersistentRecord localizer;
    private String pendingLocale;
    private int pointerCount;
    private int lastState = PRIORITY_NONE;
    /**
     * pendingCommand, pendingFlags and pendingData form a single request slot. A second
     * queueAction before setMode overwrites the first, and only a non-zero pendingFlags makes the
     * request pending.
     */
    private int pendingCommand = -1;

	private ObjectStack taskQueue = new ObjectStack(8, 16, new ScreenFactory2());
    private Rect2D viewport = new Rect2D();

	private final PropertyStore settings = new PropertyStore(16);
    private final GameEngine app;
    private ScreenHost renderer;
    private AudioController drawTarget;
    /**
     * Parallel per-pointer arrays sized from NUM_POINTERS_MAX and filled by pumpPointers;
     * pointerPositions interleaves x and y, so it holds two floats per pointer.
     */
    private int[] pointerIds;
	private int[] pointerTimes;
	private float[] pointerPositions;

	public BaseScreen(GameEngine app) {
        super(1101);
        this.app = app;
        // Settings must be filled before setLocale, because creating the localizer builds a
        // SettingsStore whose defaults read LOCALES_ENABLED, VIBRATION_ENABLED and
        // STEREO_3D_ENABLED from them.
        populateDefaults(settings);

        setLocale("0");
        loadLocales();
        
        // createRenderer and createDrawTarget are abstract and run inside this constructor, before
        // any subclass field initializers.
        renderer = createRenderer();
        drawTarget = createDrawTarget(app.getPhysics());
        JobManager jobs = this.app.getAudio();
        if (jobs!=null) {
        	jobs.addListener(this);
        }
        
        int maxPointers =
        	app.getSoundPlayer().getConfig().getInt("NUM_POINTERS_MAX");
        pointerIds = new int [maxPointers];
        pointerTimes = new int [maxPointers];
        pointerPositions = new float [maxPointers*2];
    }
    
    /**
     * A screen with a real index gets onExit, the localizer is saved, and the screen is disposed
     * when popCurrent is set. Unless the old index is 2002, next's resources are entered. If the
     * scene still has visible items, a new index-2002 screen built with next's count is returned
     * instead of next; otherwise exitScreen runs for next.
     */
    private AppScreen transition(AppScreen active, AppScreen next,
    		boolean popCurrent) {
    	int currentKey = active==null ? PRIORITY_NONE : active.getPriorityIndex();
    	if (currentKey!=PRIORITY_NONE) {
    		active.onExit();
	    	getLocalizer().saveIfChanged();
	    	if (popCurrent) {
	    		active.dispose();
	    	}
    	}
    	
		if (currentKey!=PRIORITY_NONE && currentKey!=2002) {
			ResourceBank scene = app.getScene();
	    	enterScreen(scene, next);
	    	scene.releaseAt(0, false);
	    	
		    if(scene.getVisibleCount()!=0) {
		    	next = (AppScreen)renderer.newObjectNoCreate(
		    			2002, next.getCount(), null);
		    } else {
		    	exitScreen(scene, next);
		    }
		}

    	app.getActiveScene().onIdle();
    	app.getPhysics().onRestart();
    	return next;
    }
    
    /**
     * Without flag 2, the current screen is popped and later disposed in transition. With flag 4,
     * the stack is unwound; without it, a new screen of the given index is built from data. So
     * queueFlag(p) replaces the top with a new p, queueFlag2(p) pushes p above it, and
     * queueFlag4(p) returns to the nearest p below, disposing the screens above it.
     */
    private final void runAction(int priority, int flags, Object data) {
    	AppScreen active = getCurrentFrame(), next;
    	boolean rebind = false;
    	
		// unless flag 2 is set, the current screen is popped and later disposed
    	if (!FlagUtil.hasAllBits(flags, 2) && !taskQueue.isEmpty()) {
	    	taskQueue.pop();
	    	rebind = true;
    	}
    	
    	if (FlagUtil.hasAllBits(flags, 4)) {
			// pop screens until the requested one is found
			if (priority != PRIORITY_NONE) {
				next = null;
				boolean found = false;
				while (!found && !taskQueue.isEmpty()) {
					next = (AppScreen)taskQueue.pop();
					int nextKey = next.getPriorityIndex();
					if (nextKey==priority) {
						found = true;
					} else {
                        // otherwise discard this screen
						next.dispose();
					}
				}
        	} else {
				// With no target index, the screen under the popped one is taken and popped here,
				// then pushed back at the end. Example: with stack [A, B] and B on top, B is
				// popped and disposed, and A is shown again.
				next = (AppScreen)taskQueue.peek();
				next.getPriorityIndex();
				if(active.getPriorityIndex()==2002) {
					exitScreen(app.getScene(), next);
				}
				
				taskQueue.pop();
				rebind = true;
			}
    	} else {
    		next = (AppScreen)renderer.newObjectNoCreate(priority, 0, data);
    	}

   		AppScreen nextPopup = transition(active, next, rebind);
    	// When transition substituted an index-2002 screen, the intended screen goes beneath it so
    	// that a later pop reaches it.
    	if (nextPopup!=next && nextPopup.getPriorityIndex()==2002) {
    		taskQueue.push(next);
    	}

        if (nextPopup!=next) {
            nextPopup.getPriorityIndex();
        }
		next = nextPopup;
    	if (active!=null) {
    		lastState = active.getPriorityIndex();
        }
        taskQueue.push(next);
        drawFrame(next);
    }
    
    /**
     * Only captured pointers are copied. The stored age is the milliseconds since each pointer's
     * latest event, and pointerCount tells drawPointers how many entries are valid.
     */
    private void pumpPointers() {
    	Enumeration enu = app.getSoundPlayer().enumeratePointers();
    	long currentTime = System.currentTimeMillis();

    	// capture latest input events
    	int idx = 0, flatIdx = 0;
    	while (enu.hasMoreElements()) {
    		Pointer nextPointer = (Pointer)enu.nextElement();
    		if (nextPointer.isCaptured()) {
    			pointerIds[idx] = nextPointer.getLatestEventType();
    			pointerTimes[idx] = (int)(currentTime-nextPointer.getLatestTime());
    			pointerPositions[flatIdx++] = nextPointer.getX();
    			pointerPositions[flatIdx++] = nextPointer.getY();
    			idx++;
    		}
    	}
    	
    	pointerCount = idx;
    }

	/**
	 * Clearing flag 1 makes the resize run once per setOffset. The new size then goes to the
	 * viewport, the root widget screen and the current surface.
	 */
	private void resize(int width, int height) {
		removeFlags(1);
        viewport.set(0, 0, width, height);
        WidgetScreen root = app.getRootNode();
        if (root!=null) {
        	root.onResize(width, height);
        }
		Surface2 surface = app.getGraphics().getSurface();
		if (surface!=null)
		{
			surface.setBounds(viewport.x, viewport.y, viewport.width, viewport.height);
		}
	}

	protected PersistentRecord createLocalizer(String locale) {
        return new PersistentRecord(app.getScene(), locale, createSettings());
    }

	protected abstract AudioController createDrawTarget(AudioMixer mixer);

	public final void pushAction(int priority, int flags) {
    	queueAction(priority, flags, null);
    }

    public final void queueAction(int priority, int flags, Object data)
    {
    	pendingCommand = priority;
    	pendingFlags = flags;
        pendingData = data;
    }

	/** Prepares the resources of the screen which is being entered. */
	protected void enterScreen(ResourceBank bank, AppScreen next) {
        next.applyState(bank);
        app.getSceneManager().resolveKeys(bank);
        ResourceUtil.notifyPositioned(app.getInputHandler(), bank, next);
    }

	/**
	 * The screen is not shown when an action was queued while this one ran, since the setMode loop
	 * runs that action at once. Otherwise the screen fills the viewport and becomes the graphics
	 * surface, and input is filtered to its sprite view with queued events cleared.
	 */
	protected void drawFrame(AppScreen nextPopup) {
        nextPopup.onAttach();
        onFrameEnd(nextPopup);

        if (nextPopup.getPriorityIndex() == 2004) {
            // Flag 4 records that a screen of index 2004 has been shown.
            if (!hasAnyFlag(4)) {
				addFlags(4);
            }
        }
        if (!hasPendingAction()) {
            // draw the scene
            nextPopup.setBounds(viewport.x, viewport.y,
                                  viewport.width, viewport.height);
            nextPopup.setMode(0);

            app.getGraphics().setSurface(nextPopup);
            nextPopup.onShow();
            SceneNode node = nextPopup.getSpriteView();

            // refresh input
            InputManager inputs = app.getSoundPlayer();
            if (node!=null) {
                if (node instanceof TouchGroup) {
                	((TouchGroup)node).resetPointers();
                }
                inputs.setFilter(node);
                node.validateTree();
            }
            inputs.clearQueues();
        }
	}

	/**
	 * Draws after the current surface, so pointer markers from the last pumpPointers call sit on
	 * top.
	 */
	final void renderHud(Graphics graphics) {
		// clip to the viewport
		graphics.clipIfChanged(viewport.x, viewport.y, viewport.width, viewport.height);
		app.getGraphics().getSurface().render(graphics,
				ElementFactory.defaultElement, 255);
		drawPointers(graphics);
	}

	protected void populateDefaults(PropertyStore settings) {
        settings.put("LOCALES_ENABLED", "en");

        settings.putBoolean("AUDIO_ENABLED",
        		app.getPhysics().getSettings().getBoolean("supportAudio"));

        boolean configSetting = false;
        settings.putBoolean("VIBRATION_ENABLED", configSetting);
        settings.putBoolean("ACCELEROMETER_ENABLED", configSetting);

        // default frame rate is 30
        settings.putInt("FRAME_RATE", 30);

        RenderState2 render = app.getStereoScene();
        configSetting = render != null && render.supportsStereo3D();
        settings.putBoolean("STEREO_3D_ENABLED", configSetting);

        settings.putBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED", true);
        settings.putBoolean("EXTERNAL_LINKS_ENABLED", true);
    }

	@Override
	public void onJobEvent(JobEvent message) {
		AppScreen activePopup = getCurrentFrame();
        if (activePopup instanceof JobListener) {
            ((JobListener)activePopup).onJobEvent(message);
        }
	}

    /** Processes pending screen changes, resizes and pointer input. */
	public void setMode(int mode) {
		// With an empty stack, index 2000 is queued as a plain replacement, so the action loop
		// below gives the first frame a screen.
		if (getCurrentFrame() == null) {
			queueFlag(2000);
		} else if (pendingLocale != null) {
            setLocale(pendingLocale);
            pendingLocale = null;

            // A pending locale rebuilds the localizer and then reloads index 2004. That screen is
            // replaced in place when it is on top; otherwise it is reached by unwinding with flag
            // 4.
            if (getCurrentFrame().getPriorityIndex() == 2004) {
                queueFlag(2004);
            } else {
                pushAction(2004, 4);
            }
        }

		// The resize runs before the action loop, so drawFrame sizes a newly shown screen to the
		// new viewport.
		if (hasAnyFlag(1)) {
			resize(offsetX, offsetY);
		}

        // Each pass clears the slot before runAction, so actions queued during a switch also run
        // in this call until none is left.
        while(hasPendingAction()) {
	    	int priority = pendingCommand;
	    	int flags = pendingFlags;
	    	Object data = pendingData;

	    	pendingCommand = -1;
	    	pendingFlags = 0;
	    	pendingData = null;
	    	runAction(priority, flags, data);
        }

        if (hasAnyFlag(2)) {
        	WidgetScreen root = app.getRootNode();
    		float heightScale = 1, widthScale = 1;
        	if (root!=null) {
        		widthScale = root.getAverageScale();
        		heightScale = root.getScale(1);
        	}
            removeFlags(2);
        	app.getLayers().setScreenSize(offsetX, offsetY, widthScale, heightScale);
        }

        pumpPointers();
	}

    public final void queueFlag(int priority) {
		pushAction(priority, 1);
	}

    /**
     * Stores the new canvas size; the resize is applied during the next
     * call to <i>setMode</i>.
     */
    final void setOffset(int x, int y) {
    	offsetX = x;
    	offsetY = y;
        // 3 sets bits 1 and 2, so the next setMode both resizes the viewport and updates the
        // layers' screen size.
        addFlags(3);
    }

    protected void exitScreen(ResourceBank bank, AppScreen active) {
	    active.attach(bank);
	    GameEngine app = this.app;
        app.getSceneManager().attach(bank);
	    ResourceUtil.notifyAttach(bank, app.getInputHandler());
	}

	protected void onFrameEnd(AppScreen nextPopup) {}

	/**
	 * Draws a 20-by-20 square centred on each sampled pointer, red when its event type has any bit
	 * of 0x290 and yellow otherwise. Pointers 1500 ms old or older are skipped, and after 500 ms
	 * channel 0 is scaled by a value derived from the time past 500 ms.
	 */
	protected void drawPointers(Graphics graphics) {
		int flatIdx = 0;
		for (int i = 0; i < pointerCount; i++) {
			float x = pointerPositions[flatIdx++];
			float y = pointerPositions[flatIdx++];
			// yellow
			int color = 0xFFFFFF00;
			if((pointerIds[i]&0x290)!=0) {
				// red
				color = 0xFFFF0000;
			}
			final int halfWidth = 20, span = 1500, tail = 500;
			if (pointerTimes[i]<span) {
				int startTime = pointerTimes[i] - tail;
				if (startTime>0) {
					int rgb = (255 - startTime*255)/(span-tail);
					color = ColorUtil.scaleChannelByte(color, 0, rgb);
				}
				graphics.setFlags(color);
				graphics.applyTransform(x-halfWidth/2, y-halfWidth/2,
						halfWidth, halfWidth);
			}
		}
	}

    /**
     * The localizer is replaced only when the locale name changes, so repeating the current locale
     * does not reload preferences.
     */
    protected void setLocale(String locale) {
        if (localizer==null || !localizer.getName().equals(locale)) {
            localizer = createLocalizer(locale);
            localizer.loadIfChanged();
        }
    }

    public final void queueFlag2(int priority) {
		pushAction(priority, 2);
	}

	protected SettingsStore createSettings() {
        return new SettingsStore(this);
    }

	public final void queueFlag4(int priority) {
		pushAction(priority, 4);
	}

	protected abstract ScreenHost createRenderer();

	protected void releaseScreen() {
		JobManager jobs = app.getAudio();
		if (jobs!=null) {
			jobs.removeListener(this);
		}
    }

	@Override
	protected int defaultSize() {
		return 2;
	}
	
	public final GameEngine getApp() {
		return app;
	}

	/** Removes this screen from the job listeners. */
	@Override
	public void dispose()
	{
		releaseScreen();
	}
	
	/**
	 * The default "en" skips this step. Otherwise the enabled list goes to the string bundle, and
	 * if the bundle's current language is not listed, the first enabled locale is chosen.
	 */
	protected void loadLocales() {
        String locales = getSettings().getString("LOCALES_ENABLED");
        if(!locales.equals("en")) {
        	StringBundle bundle = getApp().getSceneManager();
            String[] enabled = LocaleUtils.splitLocales(locales);
            String loc = bundle.getLanguage();
            int currentIndex = StringUtil.indexOf(enabled, loc);
            
            bundle.setLocales(enabled);
            if(currentIndex==-1) {
            	bundle.setLanguage(enabled[0]);
            }
        }
	}

    protected void onCreate() {
    }
    
    protected void onDestroy() {
    }

    protected final AppScreen getCurrentFrame() {
    	return taskQueue.isEmpty() ? null : (AppScreen)taskQueue.peek();
    }
    
    /**
     * Flag 4 with index -1 goes back to the screen below the current one, which is disposed.
     */
    public final void queueReset() {
		queueFlag4(-1);
	}
    
    public final boolean hasPendingAction() {
    	return pendingFlags!=0;
    }
    
    public final PropertyStore getSettings() {
    	return settings;
    }

    public final PersistentRecord getLocalizer() {
    	return localizer;
    }

    public final ScreenHost getRenderer() {
    	return renderer;
    }
    
    public final AudioController getDrawTarget() {
		return drawTarget;
	}
}
