/*
 * Holds user preferences whose defaults come from the owning BaseScreen's settings and the engine
 * config, and pushes volume, language and 3D depth changes into the engine as each value is put.
 * Integer preferences go through setInt, which clamps them to the range given by getDefault and
 * getMax. load and save use the owner's scene bank, and they compare change counts so that an
 * unchanged store is not written again.
 */
package com.nornetor.app.screen;

import com.nornetor.locale.LocaleUtils;
import com.nornetor.math.MathUtils;
import com.nornetor.render.anim.SceneController;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.b.serial.Streamable;
import com.nornetor.settings.PropertyStore;

import java.util.Hashtable;

public class SettingsStore extends PropertyStore implements Streamable {
    private int savedVersion = 0;
	protected final BaseScreen owner;

	public SettingsStore(BaseScreen screen) {
		super(16);
		this.owner = screen;
    	// owner is assigned first because addDefaults reads the app and the app settings through
    	// it.
    	resetDefaults();
    	applyDefaults();
	}

	/**
	 * A null scope gives the base name "preferences", and any other scope gives "preferences_"
	 * plus the scope, with the dpsf extension applied by UriUtils.
	 */
	protected static String prefsKey(String scope) {
		String filename = "preferences";
		if (scope!=null) {
			filename += "_" + scope;
		}
		return UriUtils.withExtension("dpsf", filename, null);
	}

    /**
     * Maps a 0 to 9 slider index linearly onto min..max; lerp(6, 0, 1) is 6/9, about 0.667.
     */
    protected float lerp(int index, float min, float max) {
		return (max - min) * index / 9f + min;
	}

	/**
	 * The sum goes through setInt, so it is clamped: SOUND_VOLUME 8 plus 3 stores 9.
	 */
	public void addInt(String key, int amount) {
        setInt(key, getInt(key) + amount);
    }

    @Override
    public void put(String key, Object value) {
        // The value is stored before the side effect runs. The volume and depth keys expect an
        // Integer, and a volume index of 7 becomes gain 7/9.
        super.put(key, value);
        GameEngine app = owner.getApp();

        if (key.equals("LOCALE")) {
            app.getSceneManager().setLanguage((String)value);
		} else if (key.equals("SOUND_VOLUME")) {
			app.getPhysics().setVolume(0,
					  ((Integer)value).intValue() / 9f);
        } else if (key.equals("SOUND_VOLUME_BACKGROUND")) {
			app.getPhysics().setVolume(1,
				    ((Integer)value).intValue() / 9f);
		} else if (key.equals("DEPTH_3D")) {
            RenderState2 scene = app.getStereoScene();
			if (scene!=null) {
				float value2 = lerp(((Integer)value).intValue(), 0, 1);
                scene.getStateTracker().setT(value2);

                Renderer3D graphics = (Renderer3D)scene.getState();
				if (graphics != null) {
					graphics.updateMainCamera();
			    }
            }
        }
    }

	@Override
	protected void addDefaults(Hashtable settings) {
		super.addDefaults(settings);
		GameEngine app = owner.getApp();
		PropertyStore appSettings = owner.getSettings();
		PropertyStore configSettings = app.getConfig();

		// audio
		Integer sound = new Integer(7);
		settings.put("SOUND_VOLUME", sound);
		settings.put("SOUND_VOLUME_BACKGROUND", sound);

		// vibration
		settings.put("VIBRATION_ENABLED",
				appSettings.getObject("VIBRATION_ENABLED"));

		settings.put("ACCELEROMETER_SENSITIVITY", new Integer(4));

        SceneController scene3D = app.getStereoScene();
        Object value;
        if (appSettings.getBoolean("STEREO_3D_ENABLED") && scene3D!=null) {
			boolean activate =
				scene3D.getBufferStore().getBoolean("stereo3DHardware");
			// Depth starts at 6 only when stereo is enabled, a stereo scene exists and the
			// stereo3DHardware flag is set; otherwise it starts at 0.
			value = new Integer(activate ? 6 : 0);
		} else {
			value = new Integer(0);
		}
        settings.put("DEPTH_3D", value);

		// pick the device locale if it is enabled, else the first enabled one
		String locales = appSettings.getString("LOCALES_ENABLED");
		String[] enabled = LocaleUtils.splitLocales(locales);
		String bestLocale = enabled[0];
		// With a single enabled locale, the device locale is not consulted.
		if (enabled.length>1) {
			String currentLocale = configSettings.getString("DEVICE_LOCALE");
			bestLocale = LocaleUtils.findBestLocale(enabled, currentLocale);
			if(bestLocale==null) {
				bestLocale = enabled[0];
			}
		}

		settings.put("LOCALE", bestLocale);
    }
	
	final boolean load(String scope) {
		ResourceBank scene = owner.getApp().getScene();
		boolean r = ResourceUtil.readFromBank(this, scene,
                prefsKey(scope), 12, 0, null);
		// Scope "0" falls back to the unscoped file when reading its own file fails.
		if (!r && scope.equals("0")) {
			r = ResourceUtil.readFromBank(this, scene,
					prefsKey(null), 12, 0, null);
		}

		if (r) {
			// Recording the change count here lets save skip writing a store that was only loaded.
			savedVersion = getChangeCount();
		}
	    return r;
	}

	public void setInt(String key, int value) {
		int defValue = getDefault(key), maxValue = getMax(key);
		putInt(key, MathUtils.clampInt(value, defValue, maxValue));
    }

	/**
     * Saves the preferences unless they are unchanged since the last load
     * or save.
     * @return <i>true</i> on success.
     */
	final boolean save(String scope) {
	    boolean success;
	    int modCount = getChangeCount();

		if (savedVersion == modCount) {
			// preferences are up to date
			success = true; 
	    } else {
			GameEngine app = owner.getApp();
			ResourceBank scene = app.getScene();
			success = ResourceUtil.writeToBank(this, scene,
		        prefsKey(scope), 12, 0, null);

			if (success) {
		    	savedVersion = modCount;
	        }
	    }
		return success;
	}

    public int getDefault(String key) {
		boolean zero =
			key.equals("SOUND_VOLUME") ||
			key.equals("SOUND_VOLUME_BACKGROUND") ||
			key.equals("ACCELEROMETER_SENSITIVITY") ||
			key.equals("DEPTH_3D");
	
		// Both branches give 0, so every key's lower clamp bound is 0.
		return zero ? 0 : 0;
    }
    
	public int getMax(String key) {
		boolean full =
			key.equals("SOUND_VOLUME") ||
			key.equals("SOUND_VOLUME_BACKGROUND") ||
			key.equals("ACCELEROMETER_SENSITIVITY") ||
			key.equals("DEPTH_3D");
	
		// Keys outside these four get a maximum of 0, so setInt stores 0 for them.
		return full ? 9 : 0;
	}
}
