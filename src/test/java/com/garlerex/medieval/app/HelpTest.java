/*
 * Drives the game through GameHarness taps and screen waits to check its help and about screens.
 * The first test counts the bundle's strings under one packed code and expects one list node per
 * string on screen 2008; then, on a fresh harness, it finds the package's versionName in a label
 * on screen 2028. The second test looks for two bundle strings on screen 2030. count and text let
 * a predicate search nodes by their rendered text.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nornetor.b.ab.resource.StringBundle;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.tags.TagUtil;
import com.nornetor.world.entity.SceneNode;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: help lists the how-to-play strings, each opening its page; about shows the manifest's version. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Pre-order recursive count over the node and all its descendants; a null node counts 0, so a
     * matching root with two matching children gives 3.
     */
    private static int count(SceneNode n, Predicate<SceneNode> match) {
        int c = n != null && match.test(n) ? 1 : 0;
        for (int i = 0; n != null && i < n.getChildCount(); i++) {
            c += count(n.getChild(i), match);
        }
        return c;
    }

    private static String text(SceneNode n) {
        StringBuilder s = new StringBuilder();
        // Only a TextLabel with a layer yields text; any other node gives an empty string.
        Sequence q = n instanceof TextLabel ? ((TextLabel) n).findLayer() : null;
        for (int i = 0; q != null && i < q.size(); i++) {
            s.append(q.stringAt(i));
        }
        return s.toString();
    }

    @Test
    public void howToPlayListsItsStringsAndAboutShowsTheVersion() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.tap(game.target(2007));
        game.waitForScreen(2007, 10000);
        game.tap(game.target(2008));
        game.waitForScreen(2008, 10000);
        StringBundle names = game.engine().getSceneManager();
        int topics = 0;
        // Probes indices 0, 1, 2… until nameOf answers "#ERR#", so topics ends as the first
        // missing index: strings at 0 to 4 give 5.
        while (!names.nameOf(TagUtil.packCodeWithIndex(0x68743030, topics)).equals("#ERR#")) {
            topics++;
        }
        assertTrue(topics > 0);
        game.target(2027);
        // One node per string must sit on layer 2027, the layer of the page the tap below opens.
        assertEquals(topics, count(game.frame(), n -> n.getCurrentLayer() != null && n.getCurrentLayer().getLayerIndex() == 2027));
        game.tap(game.target(2027));
        game.waitForScreen(2027, 10000);
        game.finish();

        // A fresh harness, so the about path starts again from screen 2004.
        game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.tap(game.target(2007));
        game.waitForScreen(2007, 10000);
        game.tap(game.target(2011));
        game.waitForScreen(2011, 10000);
        game.tap(game.target(2028));
        game.waitForScreen(2028, 10000);
        String version = versionName(game);
        assertNotNull(game.node(n -> text(n).contains(version)));
        game.finish();
    }

    /** The about menu's licence item opens 2030, a text page with the bundle's credits (the EULA and links items are links here). */
    @Test
    public void licenceItemShowsTheCreditsText() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        for (int id : new int[] {2007, 2011, 2030}) {
            game.tap(game.target(id));
            game.waitForScreen(id, 10000);
        }
        StringBundle names = game.engine().getSceneManager();
        String credits = names.nameOf(0x63726564);
        // The credits string doubles as the failure message.
        assertTrue(credits, !credits.equals("#ERR#"));
        assertNotNull(game.node(n -> text(n).contains(names.nameOf(0x61626372))));
        assertNotNull(game.node(n -> text(n).contains(credits)));
        game.finish();
    }

    /**
     * A missing package turns into an AssertionError, so the test fails without declaring the
     * checked exception.
     */
    private static String versionName(GameHarness game) {
        try {
            return game.activity.getPackageManager().getPackageInfo(game.activity.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
