/*
 * Hosts scene content inside an activity window. setSurface passes the surface to a
 * MessageDispatcher with id 1, and onMessage answers id 1 by rendering the first element of its
 * object array. Rendering swaps a main view and an overlay view into a FrameLayout root, which
 * then becomes the activity's content view. The fields fullView, overlayView and contentView
 * record what is currently placed, so a repeated render only changes what differs. setActive holds
 * a screen wake lock while the screen is active.
 */
package com.nornetor.android.screen;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornetor.android.layout.LayoutParamsFactory;
import com.nornetor.android.messaging.AdEventListener;
import com.nornetor.android.messaging.MessageDispatcher;
import com.nornetor.render.anim.BaseCanvas;
import com.nornetor.render.anim.Painter;
import com.nornetor.render.anim.Surface2;
import com.nornetor.world.entity.SceneNode;

public class ActivityScreen extends BaseCanvas implements AdEventListener {

    private Activity activity;
    private View fullView;
    private View contentView;
    private ViewGroup rootLayout;
    private View overlayView;
    private final Display display;
    private PowerManager.WakeLock wakeLock;
    private MessageDispatcher dispatcher;

    public ActivityScreen(Activity activity, boolean bid) {
        this.activity = activity;
        display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The display's dots per inch on each axis are handed to the base canvas.
        setFill(metrics.xdpi, metrics.ydpi);
        this.dispatcher = new MessageDispatcher();
        if (bid) {
            dispatcher.dispatch(this, 0);
        }
        rootLayout = createRootLayout();
    }

    /**
     * Puts candidate in place of current at the given index of the root and returns the view now
     * there; the caller stores it back in its field. Nothing changes when both are the same view,
     * and a null candidate just removes current. A non-null candidate is added after current is
     * removed, and if it is a ViewGroup the overlay is added as its child. Any exception is caught
     * and the candidate is still returned.
     */
    private View swapView(View current, View candidate, View overlay, int index) {
        try {
            if (current != candidate) {
                if (candidate == null) {
                    rootLayout.removeView(current);
                } else {
                    if (current != null) {
                        rootLayout.removeView(current);
                    }
                    rootLayout.addView(candidate, index);
                    if (candidate instanceof ViewGroup) {
                        if (overlay != null) {
                            ((ViewGroup) candidate).addView(overlay);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return candidate;
    }

    /**
     * Returns the wrapped view at the index with its layout applied,
     * and optionally reports the wrapper's overlay.
     */
    private View createView(Painter painter, int index, View[] initializer) {
        View v;
        // Slot 0 of the painter holds the main view's wrapper and slot 1 the overlay's, as
        // renderContent asks for them; a missing wrapper gives a null view.
        final ViewWrapper vw = (ViewWrapper) painter.getParam(index);
        if (vw == null) {
            v = null;
        } else {
            v = vw.getPrimaryView();
            SceneNode params = vw.getLayoutParams();
            if (params != null) {
                final ViewGroup.LayoutParams layoutParams =
                        LayoutParamsFactory.createLayoutParams(params);
                v.setLayoutParams(layoutParams);
            }
            if (initializer != null) {
                // Only the first cell is written, so the caller gets the wrapper's overlay back
                // alongside the returned view.
                initializer[0] = vw.getOverlay();
            }
        }
        return v;
    }

    /**
     * Set the activity to display the content
     * @param a activity being used
     * @param view content being created.
     */
    private void setContent(Activity a, View view) {
        a.setContentView(view);
        contentView = view;
    }

    /**
     * A null surface clears both views. A surface whose data is already a View shows that view
     * with no overlay. Otherwise both views are built from the painter's slots 0 and 1.
     */
    private void renderContent(Surface2 surface) {
        Activity a = activity;
        View currentContent;
        View candidateV;
        View candidateOverlay;
        View[] initializer = new View[1];
        if (surface == null) {
            candidateV = null;
            candidateOverlay = null;
        } else {
            currentContent = (View) surface.getData();
            if (currentContent == null) {
                Painter painter = surface.getPainter();
                candidateV = createView(painter, 0, null);
                candidateOverlay = createView(painter, 1, initializer);
            } else {
                candidateV = currentContent;
                candidateOverlay = null;
            }
        }
        if (rootLayout == null) {
            if (candidateV != fullView && contentView != candidateV) {
                a.setContentView(candidateV);
            }
        } else {
            // The main view sits at index 0 and the overlay at index 1, so the FrameLayout draws
            // the overlay above it. The overlay wrapper's own overlay, taken from initializer[0],
            // is nested inside it.
            fullView = swapView(fullView, candidateV, null, 0);
            overlayView = swapView(overlayView, candidateOverlay, initializer[0], 1);
            // The root is set as content only once; later renders just swap its children.
            if (contentView != rootLayout) {
                setContent(a, rootLayout);
            }
        }
        if (candidateV != null) {
            candidateV.requestFocus();
            candidateV.setVisibility(View.VISIBLE);
        }
        if (candidateOverlay != null) {
            candidateOverlay.setVisibility(View.VISIBLE);
        }
    }

    private ViewGroup createRootLayout() {
        return new FrameLayout(activity.getApplicationContext());
    }

    @Override
    public void onMessage(int gid, int mid, Object dmz) {
        if (gid == 0) {
            createRootLayout();
        } else if (gid == 1) {
            Object[] parts = (Object[]) dmz;
            Surface2 surface2 = (Surface2) parts[0];
            renderContent(surface2);
        }
    }

    @Override
    public void setSurface(Surface2 scene) {
        super.setSurface(scene);
        dispatcher.dispatchWithObject(this, 1, scene);
    }

    @Override
    public void setActive(boolean flag) {
        if (flag) {
            // The null check stops a second activation from taking another lock. Deactivation
            // releases the lock and clears the field, so the next activation makes a fresh one.
            if (wakeLock == null) {
                // 10 = SCREEN_BRIGHT_WAKE_LOCK
                PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(10, "JMES");
                wakeLock.acquire();
            }
        } else if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
