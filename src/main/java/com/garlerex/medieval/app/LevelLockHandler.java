/*
 * Extends the options menu so that the entry on screens with priority index 2018 appears only
 * while an active provider still holds an unfinished unlock_levels_first_X job. onReady loads that
 * item under SELFIE, and chooseKind either maps the entry to SELFIE or hides it with -1. All other
 * screens fall through to the parent.
 */
package com.garlerex.medieval.app;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.game.screens.OptionsMenuScreen;
import com.nornetor.job.Job;

public class LevelLockHandler extends OptionsMenuScreen {
    /**
     * Class-wide id taken from nextId and shared by onReady and chooseKind.
     */
    private static final int SELFIE = nextId();

    public LevelLockHandler(GameEngine engine) {
        super(engine);
    }

    @Override
    protected int chooseKind(AppScreen screen, int kind) {
        switch (screen.getPriorityIndex()) {
            case 2018: {
                boolean hidden;

                // Hidden unless the kind is 1210, the provider is active and the job exists but
                // has not finished.
                hidden = true;
                if (provider != null && provider.isActive()) {
                    if (kind == 1210) {
                        Job job;

                        // check for the pending level unlock job
                        job = provider.findJob("unlock_levels_first_X");
                        if (job != null && !job.isFinished()) {
                            hidden = false;
                        }
                    }
                }

                if (hidden) kind = -1; // hide the item
                else kind = SELFIE;
                break;
            }
            default:
                kind = super.chooseKind(screen, kind);
                break;
        }
        return kind;
    }

    @Override
    protected void onReady() {
        super.onReady();
        loadItem(SELFIE, "unlock_levels_first_X");
    }
}
