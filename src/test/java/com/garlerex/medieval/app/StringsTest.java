/*
 * Checks that the menus show words from the string bundles in English and then in French, with no
 * label showing the miss marker. shown starts at the harness's frame, and texts walks the scene
 * graph parent first, adding one string per text label. The French pick is stored under LOCALE
 * before the tap that opens the next screen, so that screen is built in French.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.b.ai.text.Sequence;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.world.entity.SceneNode;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the menus' words come from the string bundles, in English and in French; a miss shows "#ERR#". */
@RunWith(RobolectricTestRunner.class)
public class StringsTest {

    private static void texts(SceneNode n, List<String> out) {
        // Only a TextLabel with a non-null sequence adds an entry, and its strings are joined into
        // one, so a label holding "Pl" and "ay" counts as "Play".
        Sequence q = n instanceof TextLabel ? ((TextLabel) n).findLayer() : null;
        if (q != null) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < q.size(); i++) {
                s.append(q.stringAt(i));
            }
            out.add(s.toString());
        }
        for (int i = 0; i < n.getChildCount(); i++) {
            if (n.getChild(i) != null) {
                texts(n.getChild(i), out);
            }
        }
    }

    private static List<String> shown(GameHarness game) {
        List<String> out = new ArrayList<>();
        texts(game.frame(), out);
        return out;
    }

    @Test
    public void menusShowBundleWordsInEnglishAndFrench() {
        GameHarness game = new GameHarness().start();
        game.waitForScreen(2004, 30000);
        game.target(2009);
        List<String> english = shown(game);
        // contains compares whole label texts, so a label must read exactly Play, not merely
        // include it.
        assertTrue(english.toString(), english.contains("Play") && english.contains("Options"));
        assertFalse(english.toString(), english.toString().contains("#ERR#"));
        assertEquals("#ERR#", game.engine().getSceneManager().nameOf(0x7a7a7a7a));

        // the language list stores the pick under LOCALE; the next screens are built in French
        game.engine().getTimer().getLocalizer().getStorage().put("LOCALE", "fr");
        game.tap(game.target(2007));
        game.waitForScreen(2007, 10000);
        game.target(2008);
        List<String> french = shown(game);
        assertTrue(french.toString(), french.contains("Comment jouer"));
        assertFalse(french.toString(), french.toString().contains("#ERR#"));
        game.finish();
    }
}
