/*
 * Placement with kind code 1253 that supplies a random title and handles its graphic's events.
 * getTitle returns either a plain context name or a second name passed to StringUtil.uniqueChars
 * together with the APP_NAME config string. allow accepts every event, and dispatch starts the
 * sound player's compass on state 2.
 */
package com.nornetor.b.a.nodes;

import com.nornetor.ads.AdNetwork;
import com.nornetor.ads.AdPlacement;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;
import com.nornetor.math.MathUtils;
import com.nornetor.b.text.StringUtil;

public class TitleProvider extends AdPlacement implements Handler2 {
    private final GameEngine game;

    public TitleProvider(final AdNetwork network, final int type, final GameEngine engine) {
        super(network, 1210, type, 1253, 0);
        this.game = engine;
    }

    public String getTitle() {
        // Each call picks again, so repeated calls can return different titles.
        return MathUtils.randomInt(2) == 0 ? this.game.getRootNode().getContext().nameOf(1835365424) :
                StringUtil.uniqueChars(this.game.getRootNode().getContext().nameOf(1835365425),
                        this.game.getConfig().getString("APP_NAME"));
    }

    @Override
    public boolean allow(Tag owner, int identifier, int state) {
        return true;
    }

    @Override
    public void dispatch(Tag owner, int identifier, int state) {
        if (state == 2) {
            this.game.getSoundPlayer().getCompass().start();
        }
    }

}
