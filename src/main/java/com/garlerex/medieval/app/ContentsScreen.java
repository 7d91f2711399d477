/*
 * Lists the arena's parts as menu entries and, when one is picked, stores that part's row and
 * column in the progress book. getDefaultItem adds a header, an image entry, then one text entry
 * for each part that is first or has recorded kills, tagging each entry with the part's index.
 * acceptsNode reads that tag back when the base class does not handle the control.
 */
package com.garlerex.medieval.app;

import com.garlerex.medieval.arena.AttackProfile;
import com.garlerex.medieval.arena.GameArena;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.ProgressTracker;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.game.screens.ProgressLevel;
import com.nornetor.game.screens.SkeletonGameCore;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.b.o.text.FontPainter;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.settings.PropertyStore;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.DrawOptions;
import com.nornetor.ui.screen.WidgetScreen;

public class ContentsScreen extends AppScreen {
    public ContentsScreen(ScreenHost game, int id, int bankId) {
        super(game, id, bankId);
    }

    @Override
    protected boolean acceptsNode(SceneNode control) {
        // Runs only when the base class rejects the control, and a tag of -1 is skipped. A tag of
        // 2 stores part 2's row and column in the book. The base result is returned unchanged, so
        // this path reports false even after storing the slot.
        boolean found = super.acceptsNode(control);
        if (!found) {
            int fileIndex = control.getTag();
            if (fileIndex != -1) {
                SkeletonGameCore core = (SkeletonGameCore) getHost();
                GameArena layout = (GameArena) core.getLayout();
                AttackProfile part = layout.getPartAt(fileIndex);
                KillAchievement book = (KillAchievement) ((ProgressLevel) core
                        .getLocalizer()).getProgress();
                book.setSlot(part.getRow(), part.getColumn());
            }
        }
        return found;
    }

    @Override
    protected SceneNode getDefaultItem() {
        WidgetScreen screen = getFrameSource();
        ControllerBase level = (ControllerBase) screen.addHeader(505, 514);
        AnimatedNode section = (AnimatedNode) level.getMainChild();
        SceneNode entry = (SceneNode) screen.newObjectOfSubtype(511, 0);
        ((FontPainter) entry).paint(screen.createGraphicSource(1953854575),
                screen.getNode(3));
        section.attachChild(entry);
        SkeletonGameCore core = (SkeletonGameCore) getHost();
        PropertyStore settings = core.getLocalizer().getBuffer();
        GameArena grid = (GameArena) core.getLayout();
        // the first page is always listed, the others once they have kills
        for (int pageIndex = 0, pages = grid.getPartCount(); pageIndex < pages; pageIndex++) {
            AttackProfile part = grid.getPartAt(pageIndex);
            if (pageIndex == 0
                    || settings.getIntOr(ProgressTracker.killsKey(part), 0) > 0) {
                StringText label = new StringText(
                        getStringAt(part.getCount()));
                entry = (SceneNode) screen.addItemData(0,
                        new DrawOptions(label, screen.getNode(1), 36));
                entry.getCurrentLayer().setTaggedLayer(0x80000002, 2014);
                // The entry's tag holds the part's index in the arena.
                entry.setKind(pageIndex);
                section.attachChild(entry);
            }
        }
        SceneNode content = level.createItem(0, 1650549611);
        content.getCurrentLayer().setTaggedLayer(36, -1);
        return level;
    }
}
