package com.garlerex.medieval.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import com.nornetor.android.render.GameSurfaceView;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.geometry.AxisBox;
import com.nornetor.world.entity.SceneNode;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs MedievalActivity under Robolectric as a phone runs it: Android's lifecycle calls, the
 * surface's callbacks once the game's view is shown (the device's part), touches and keys on the
 * game's view, and the main looper turning while the engine thread runs.
 */
final class GameHarness {

    static final int WIDTH = 800;
    static final int HEIGHT = 480;

    ActivityController<MedievalActivity> controller;
    MedievalActivity activity;
    GameSurfaceView view;
    /** Each screen id that came on top of the stack, in order, as pump saw it. */
    final List<Integer> entered = new ArrayList<>();

    /** Creates, starts and resumes the activity, then shows and sizes the game's surface. */
    GameHarness start() {
        // The device's media decoder: each sound the game hands to a MediaPlayer (its Audio/
        // placeholders) reads as a short clip that prepares at once.
        return start(new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** As start(), with each sound handed to a MediaPlayer reading as the given clip. */
    GameHarness start(ShadowMediaPlayer.MediaInfo clip) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> clip);
        controller = Robolectric.buildActivity(MedievalActivity.class).setup();
        activity = controller.get();
        long end = System.currentTimeMillis() + 20000;
        while (view == null && System.currentTimeMillis() < end) {
            pump(20);
            view = find(activity.getWindow().getDecorView());
        }
        if (view == null) {
            throw new AssertionError("the game's surface view was never shown");
        }
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 1, WIDTH, HEIGHT);
        }
        return this;
    }

    private static GameSurfaceView find(View v) {
        if (v instanceof GameSurfaceView) {
            return (GameSurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                GameSurfaceView found = find(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the engine thread run for ms while the main looper handles what it posts. */
    void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            int now = screen();
            if (entered.isEmpty() || entered.get(entered.size() - 1) != now) {
                entered.add(now);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    GameEngine engine() {
        return (GameEngine) field(activity, "nativeHost");
    }

    /** The id of the screen on top of the engine's screen stack, or -1. */
    int screen() {
        GameEngine engine = engine();
        if (engine == null) {
            return -1;
        }
        Object frame = call(engine.getTimer(), "getCurrentFrame");
        return frame == null ? -1 : (Integer) call(frame, "getPriorityIndex");
    }

    /** Runs until the screen id is on top, or fails after timeoutMs. */
    void waitForScreen(int id, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (screen() != id) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + id + " not reached; on " + screen() + " after " + entered);
            }
            pump(20);
        }
    }

    /** A touch, down then up, on the game's view at (x, y). */
    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pump(60);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        pump(100);
    }

    /** The screen on top of the engine's screen stack. */
    AppScreen frame() {
        return (AppScreen) call(engine().getTimer(), "getCurrentFrame");
    }

    /** The first node of the current screen's widget tree, depth first, that matches; waits up to 10 s for it. */
    SceneNode node(Predicate<SceneNode> match) {
        long end = System.currentTimeMillis() + 10000;
        SceneNode found;
        while ((found = node(frame(), match)) == null && System.currentTimeMillis() < end) {
            pump(20);
        }
        return found;
    }

    static SceneNode node(SceneNode n, Predicate<SceneNode> match) {
        if (n == null || match.test(n)) {
            return n;
        }
        // Children may sit in any slot: getChildCount counts only the filled ones.
        for (int i = 0, slots = n.getChildren() == null ? 0 : n.getChildren().getSize(); i < slots; i++) {
            SceneNode found = node(n.getChild(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The item of the current screen whose action leads to the screen id. */
    SceneNode target(int screenId) {
        return node(n -> n.getCurrentLayer() != null && n.getCurrentLayer().getLayerIndex() == screenId);
    }

    /** The item of the current screen with the 4-letter tag, such as "yess". */
    SceneNode tagged(String tag) {
        int id = tag.charAt(0) << 24 | tag.charAt(1) << 16 | tag.charAt(2) << 8 | tag.charAt(3);
        return node(n -> n.getTag() == id);
    }

    /** Taps the node: the middle of its bounds under its world transform (800x480 space). */
    void tap(SceneNode n) {
        if (n == null) {
            throw new AssertionError("no such item on screen " + screen());
        }
        // The layout may still move while the screen settles: wait until the item stays put.
        float[] p = centre(n);
        float[] q = null;
        for (int i = 0; i < 50 && (q == null || p[0] != q[0] || p[1] != q[1]); i++) {
            q = p;
            pump(100);
            p = centre(n);
        }
        tap(p[0], p[1]);
    }

    /** The middle of the part of the node's box that lies on the 800x480 view. */
    private static float[] centre(SceneNode n) {
        AxisBox b = n.getBounds();
        float[] p = {b.minX, b.minY, 0, 1, b.maxX, b.maxY, 0, 1};
        n.getWorldTransform().transformFloats(p, 0, 2, 4);
        float x0 = Math.max(0, Math.min(p[0], p[4])), x1 = Math.min(WIDTH, Math.max(p[0], p[4]));
        float y0 = Math.max(0, Math.min(p[1], p[5])), y1 = Math.min(HEIGHT, Math.max(p[1], p[5]));
        return new float[] {(x0 + x1) / 2, (y0 + y1) / 2};
    }

    /**
     * Runs until the screen on top takes input: its touch group is the input filter, and the
     * input queues have turned over since (the screen's entry clears them after setting it).
     */
    void waitForInput() {
        Object inputs = engine().getSoundPlayer();
        long end = System.currentTimeMillis() + 10000;
        Object queue = null;
        while (queue == null || field(inputs, "currentQueue") == queue) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen() + " never took input");
            }
            boolean filtered = field(inputs, "filter") == frame().getSpriteView();
            queue = !filtered ? null : queue == null ? field(inputs, "currentQueue") : queue;
            pump(20);
        }
    }

    void key(int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pump(100);
    }

    /** Presses BACK once the screen takes input, and runs until the screen id is on top. */
    void back(int screenId) {
        waitForInput();
        key(KeyEvent.KEYCODE_BACK);
        waitForScreen(screenId, 10000);
    }

    /** Pauses, stops and destroys the activity, as Android does when the player leaves. */
    void finish() {
        controller.pause().stop().destroy();
        pump(50);
    }

    static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static Object call(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no method " + name);
    }
}
