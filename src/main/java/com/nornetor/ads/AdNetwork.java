/*
 * Base class for an ad network. It owns an AdManager and registers itself with it during
 * construction, and it lets subclasses rank placements and add settings to load requests. The
 * controller calls selectPlacement, then registerSlot and unregisterSlot to hand slots to the
 * screen's ControllerBase. Lifecycle hooks do nothing by default, except onStop, which sets flag
 * 128; that flag gates later start, pause, resume and busy checks.
 */
package com.nornetor.ads;

import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Resettable;
import com.nornetor.pool.BaseNode;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.PositionedAttachListener;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.ui.screen.ChildContainer;
import com.nornetor.ui.screen.ControllerBase;

public abstract class AdNetwork extends BaseNode implements PositionedAttachListener, Disposable, Resettable {
    /**
     * Ids come from idCounter in declaration order and start at its default of zero, so these
     * three get 0, 1 and 2.
     */
    public static final int KIND_BANNER = AdNetwork.nextId();
    public static final int KIND_INTERSTITIAL = AdNetwork.nextId();
    public static final int KIND_REWARDED = AdNetwork.nextId();

    private static int idCounter;

    private final AdManager manager;

    /**
     * Implementations write a rank into rank[0]; the controller keeps the placement with the
     * highest rank above zero.
     */
    protected abstract AdPlacement selectPlacement(AppScreen target, int purpose, int[] rank);

    public static int nextId() { return idCounter++; }

    public AdNetwork(AdManager manager) {
        super(1200);
        this.manager = manager;
        this.manager.layerFor(this);
    }

    @Override
    public void attach(ResourceBank loader) {
        manager.load(loader);
    }

    @Override
    public final void attachWith(ResourceBank loader, AppScreen target) {
        // A fresh config is built on each call, filled by the configureRequest hook and then
        // applied by the manager.
        PairList config = new PairList(16, 16);
        configureRequest(target, config);
        manager.apply(loader, config);
    }

    protected void configureRequest(AppScreen target, PairList config) {}

    protected boolean registerSlot(AppScreen target, int location, AdSlot slot) {
        ChildContainer state = target.getSelectedItem();
        if (state instanceof ControllerBase) {
            ControllerBase controller =(ControllerBase)state;
            // The location is the purpose id, 1210 or 1211, that the controller passes in, and it
            // is stored with the screen's current index.
            controller.onCommand(location, slot, target.getCurrentIndex());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks the slot up by its placement's id, so it is only removed when that id is the
     * location it was registered under and the item there is still this slot.
     */
    protected boolean unregisterSlot(AppScreen target, AdSlot slot) {
        ChildContainer state = target.getSelectedItem();
        if (state instanceof ControllerBase) {
            ControllerBase controller = (ControllerBase)state;
            int id = slot.findLayer().getRow();
            if (controller.getSubItem(id) == slot) {
                // A null item with index -1 clears the location.
                controller.onCommand(id, null, -1);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setMode(int mode) {}

    public boolean isReady() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void onStop() {
        // Flag 128 is what AdController checks before calling onStart, onPause, onResume or
        // isLoading.
        addFlags(128);
    }

    public void onStart() {}
    public void onPause() {}
    public void onResume() {}

    @Override
    public void dispose() {}

    public final AdManager getManager() {
        return manager;
    }
}
