/*
 * Chooses which ad network supplies the primary and secondary ad slots for a screen, creates and
 * removes those slots, and passes lifecycle calls on to the registered networks. Networks and
 * placement rules are added first. loadAds then runs findPlacement for purposes 1210 and 1211: a
 * matching rule may block the search, and each network not excluded by flags ranks the placement
 * it offers. The chosen placement builds a slot, which its network registers with the screen;
 * destroyAds undoes that. If a job manager is given, it is watched so that bit 64 of flags follows
 * the remove_adverts job.
 */
package com.nornetor.ads;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Disposer;
import com.nornetor.b.core.Resettable;
import com.nornetor.job.Job;
import com.nornetor.job.JobEvent;
import com.nornetor.job.JobListener;
import com.nornetor.job.JobManager;
import com.nornetor.b.resource.PositionedAttachListener;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.app.screen.AppScreen;

public class AdController implements PositionedAttachListener, Disposable, Resettable, JobListener {
    /**
     * Holds the slots for purposes 1210 and 1211; each is null when no slot was created or after
     * destroyAds.
     */
    private AdSlot primarySlot;
    private AdSlot secondarySlot;
    private ObjectArray networks = new ObjectArray(2, 2);
    /**
     * findRule checks these in insertion order, so the first matching rule wins.
     */
    private ObjectArray rules = new ObjectArray(4, 8);
    private final JobManager settings;
    /**
     * Bit 64 is set while the remove_adverts job is finished; networks carrying any set bit are
     * skipped when choosing placements and when stopping.
     */
    private int flags;

    public AdController(JobManager settings) {
        this.settings = settings;
        // Registering here lets later job events of type 3 refresh bit 64 after the initial check
        // below.
        if (settings != null) settings.addListener(this);
        checkAdFreePurchase();
    }

    private AdPlacement findPlacement(AppScreen target, int purpose) {
        AdPlacement best = null;
        int top = 0;
        PlacementRule rule = findRule(target, purpose);
        // Without a rule, every network is asked. With a rule, canRetry decides, and a refused
        // search still records a null result below.
        if (rule == null || rule.canRetry(target, purpose)) {
            int len = networks.getSize();
            // One-element out-parameter that each network fills with the rank of the placement it
            // returns.
            int[] picks = new int[1];
            for (int i=0; i<len; i++) {
                AdNetwork item = (AdNetwork) networks.get(i);
                if (item.hasAnyFlag(flags)) continue;
                AdPlacement placement = item.selectPlacement(target, purpose, picks);
                // Only a strictly higher rank replaces the current best, so ties keep the earlier
                // network and a rank of 0 never wins; for example, ranks 0, 2, 2 pick the second
                // network.
                if (placement != null && picks[0] > top) {
                    top = picks[0];
                    best = placement;
                }
            }
        }
        if (rule != null) {
            // Every search made under a rule counts as a success or a failure, and that count
            // drives canRetry on the next call.
            rule.recordResult(best);
        }
        return best;
    }

    // Flag 64 marks the ad-free purchase as owned; networks carrying it are skipped.
    private void checkAdFreePurchase() {
        if (settings != null) {
            Job adFree = settings.findJob("remove_adverts");
            if (adFree != null && adFree.isFinished()) flags |= 64;
            else flags &= ~64;
        }
    }

    protected PlacementRule findRule(AppScreen target, int purpose) {
        int len = rules.getSize();
        for (int i=0; i<len; i++) {
            PlacementRule rule = (PlacementRule) rules.get(i);
            if (rule.matches(target, purpose)) return rule;
        }
        return null;
    }

    public void stopNetworks() {
        int len = networks.getSize();
        for (int i=0; i<len; i++) {
            AdNetwork item = (AdNetwork)networks.get(i);
            // onStop sets flag 128 on each network stopped here, which opens it to the start,
            // pause, resume and busy checks.
            if (!item.hasAnyFlag(flags)) item.onStop();
        }
    }

    public void addRule(PlacementRule rule) {
        rules.add(rule);
    }

    public void addNetwork(AdNetwork node) {
        networks.add(node);
    }

    @Override
    public void attach(ResourceBank loader) {
        ResourceUtil.notifyListAttach(loader, networks);
    }

    @Override
    public void attachWith(ResourceBank loader, AppScreen target) {
        ResourceUtil.notifyAllAttach(loader, networks, target);
    }

    public void loadAds(AppScreen target) {
        boolean loadAds = true;

        // Ads can be suppressed only for screens where hasAnyBits(3, 128) holds, either by a
        // finished app_basic job while settings is active or by the ad-free bit.
        if (target.hasAnyBits(3, 128)) {

            if (settings != null && settings.isActive()) {
                Job basic = settings.findJob("app_basic");
                if (basic != null && basic.isFinished()) loadAds = false;
            }

            if ((flags & 64) != 0) loadAds = false;
        }

        if (loadAds) {
            // Both searches run before either slot is created, and each uses its own purpose id
            // for rule matching and registration.
            AdPlacement pri = findPlacement(target, 1210);
            AdPlacement sec = findPlacement(target, 1211);
            if (pri != null) {
                AdSlot slot = pri.createSlot();
                AdNetwork network = pri.getNetwork();
                // The slot is stored whether or not registerSlot reports that the screen accepted
                // it.
                network.registerSlot(target, 1210, slot);
                primarySlot = slot;
            }
            if (sec != null) {
                AdSlot slot = sec.createSlot();
                AdNetwork network = sec.getNetwork();
                network.registerSlot(target, 1211, slot);
                secondarySlot = slot;
            }
        }
    }

    public void destroyAds(AppScreen target) {
        if (primarySlot != null) {
            AdSlot slot = primarySlot;
            // The network is looked up through the slot's manager and detaches the slot from the
            // screen before the slot is disposed and the field is cleared.
            AdNetwork network = slot.refreshChildren();
            network.unregisterSlot(target, slot);
            slot.dispose();
            primarySlot = null;
        }
        if (secondarySlot != null) {
            AdSlot slot = secondarySlot;
            AdNetwork network = slot.refreshChildren();
            network.unregisterSlot(target, slot);
            slot.dispose();
            secondarySlot = null;
        }
    }

    public void startNetworks() {
        int len = networks.getSize();
        for (int i=0; i<len; i++) {
            AdNetwork item = (AdNetwork) networks.get(i);
            // Only networks that went through onStop, which sets flag 128, receive start, pause
            // and resume.
            if (item.hasAnyFlag(128)) item.onStart();
        }
    }

    public void pauseNetworks() {
        int len = networks.getSize();
        for (int i = 0; i < len; i++) {
            AdNetwork item = (AdNetwork) networks.get(i);
            if (item.hasAnyFlag(128)) item.onPause();
        }
    }

    public void resumeNetworks() {
        int len = networks.getSize();
        for (int i=0; i<len; i++) {
            AdNetwork item = (AdNetwork)networks.get(i);
            if (item.hasAnyFlag(128)) item.onResume();
        }
    }

    public boolean isBusy() {
        int len = networks.getSize();
        for (int i=0; i<len; i++) {
            AdNetwork item = (AdNetwork)networks.get(i);
            // Networks without flag 128 are ignored, so a loading network that was never stopped
            // does not count as busy.
            if (!item.hasAnyFlag(128)) continue;
            if (item.isLoading()) return true;
        }
        return false;
    }

    public boolean isAdReady() {
        // Readiness comes from the network behind each slot; the base AdNetwork always answers
        // false.
        return (primarySlot != null && primarySlot.refreshChildren().isReady()) ||
                (secondarySlot != null && secondarySlot.refreshChildren().isReady());
    }

    @Override
    public void onJobEvent(JobEvent event) {
        switch (event.type) {
            // Event type 3 re-reads the remove_adverts job so that bit 64 stays in step with it.
            case 3:
                checkAdFreePurchase();
                break;
        }
    }

    @Override
    public void setMode(int mode) {
        AdNetwork primary = null;
        if (primarySlot != null) {
            primary = primarySlot.refreshChildren();
            primary.setMode(mode);
        }
        if (secondarySlot != null) {
            AdNetwork secondary = secondarySlot.refreshChildren();
            // Both slots can resolve to the same network, which then gets setMode only once.
            if (secondary != primary) secondary.setMode(mode);
        }
    }

    @Override
    public void dispose() {
        // Only the networks are disposed here; any live slots are left for destroyAds.
        Disposer.disposeAll(networks);
    }
}
