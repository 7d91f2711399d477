/*
 * Screen showing a title and a message, built either from three string ids or from two plain
 * strings. makeIdPair, makeIdTriple and makeStringPair build the source object the constructor
 * expects. getDefaultItem lays out the title, then either a newline and a link label carrying the
 * message, or just the padded message when the link is the "#ERR#" marker.
 */
package com.nornetor.game.screens;

import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;

public class TextPanel extends AppScreen {
    private final String title;
    private final String message;
    private final String link;

    public TextPanel(ScreenHost host, int id, int mode, Object source) {
        super(host, id, mode);
        // An int[] source must hold at least three ids; any other source is cast to String[] and
        // must hold at least two strings, otherwise the cast or the index throws.
        if (source instanceof int[]) {
            int[] ids = (int[])source;
            this.title = this.getStringAt(ids[0]);
            this.message = this.getStringAt(ids[1]);
            this.link = this.getStringAt(ids[2]);
        }
        else {
            // Plain strings carry no link; the marker selects the text-only layout
            String[] texts = (String[])source;
            this.title = texts[0];
            this.message = texts[1];
            this.link = "#ERR#";
        }
    }

    static Object makeIdPair(int titleId, int messageId) {
        // The pair form fills the link slot with a fixed id, so every id source resolves three
        // strings through getStringAt.
        return makeIdTriple(titleId, messageId, 589505315);
    }

    static Object makeIdTriple(int titleId, int messageId, int linkId) {
        return new int[] { titleId, messageId, linkId };
    }

    static Object makeStringPair(String title, String message) {
        return new String[] { title, message };
    }

    /**
     * Both layouts read the message through this overridable method rather than reading the field
     * directly.
     */
    protected String getActiveItem() {
        return this.message;
    }

    @Override
    protected SceneNode getDefaultItem() {
        WidgetScreen screen = this.getFrameSource();
        ControllerBase controllerBase = (ControllerBase)screen.addHeader(505, 514);
        AnimatedNode content = (AnimatedNode)controllerBase.getMainChild();
        final TextLayout titleFont = screen.getNode(3);
        final TextLayout bodyFont = screen.getNode(0);
        final TextLabel titleLabel = screen.createTextShape();
        titleLabel.setFontRendererSize(new StringText(this.title), titleFont, 36);
        content.attachChild(titleLabel);
        // Any link other than "#ERR#" gives a newline spacer followed by a label that pairs the
        // link with the message.
        if (!this.link.equals("#ERR#")) {
            final TextLabel spacer = screen.createTextShape();
            spacer.setFontRendererSize(Sequence.NEWLINE, bodyFont, 36);
            content.attachChild(spacer);
            content.attachChild(screen.addLabel(0, this.link, this.getActiveItem()));
        }
        else {
            final TextLabel messageLabel = screen.createTextShape();
            // Pads the message with one newline before it and two after it.
            messageLabel.setFontRendererSize(new StringText("\n" + this.getActiveItem() + "\n\n"), bodyFont, 36);
            content.attachChild(messageLabel);
        }
        this.chooseItem(controllerBase, 1650549611);
        return controllerBase;
    }
}
