/*
 * Holds the cipher and the active and locked switches for a score screen. Each setter only stores
 * its value, and the getters read it back. Subclasses supply the score reporting and rule-callback
 * methods. They may also override the enter and exit hooks and the two format methods, which by
 * default return their input unchanged.
 */
package com.nornetor.level;

import com.nornetor.b.cloud.BaseComponent;
import com.nornetor.b.cloud.CloudCipher;
import com.nornetor.b.cloud.CloudStore;
import com.nornetor.tags.NameLookup;

/** Base class for a cloud-backed component that reports level scores and adjusts displayed text.
 */
public abstract class LevelScreen extends BaseComponent implements CloudStore, RuleCallback, ScoreReporter {

    private CloudCipher listener;
    private boolean active;
    private boolean locked;

    public LevelScreen(NameLookup store) {
        super(store);
    }
    @Override
    public void setCipher(CloudCipher cipher) {
        this.listener=cipher;
    }
    public void setActive(boolean active) {
        this.active=active;
    }
    public void setLocked(boolean enabled) {
        this.locked=enabled;
    }
    /**
     * Reports the value last passed to setActive.
     */
    public final boolean isEnabled() { return active; }
    public final boolean isLocked() { return locked; }
    public final CloudCipher getListener() { return listener; }

    public void onEnter() {
    }
    public void onExit() {
    }
    protected String formatLabel(String input) {
        return input;
    }
    protected String formatName(String input) {
        return input;
    }
    
}
