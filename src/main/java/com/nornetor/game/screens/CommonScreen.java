/*
 * Builds this screen's default item: a header controller whose animated group is filled in order.
 * It gets version entries and the EULA entry from the static helpers of AboutScreen and
 * EulaScreen, then three text labels with spacing steps around them, then links from LinksScreen,
 * and finally a return node is chosen.
 */
package com.nornetor.game.screens;

import com.nornetor.b.o.text.TextLayout;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.b.ab.resource.StringBundle;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.WidgetScreen;

/**
 * Screen that lists the version, EULA and link entries.
 */
public class CommonScreen extends AppScreen
{

    // Construct the screen for a resource.
    public CommonScreen(ScreenHost game, int resourceId, int priorityMins)
    {
        super(game, resourceId, priorityMins);
    }

    // Add a text label to the group.
    private void addTransformNode(AnimatedNode group, Sequence text,
        TextLayout options)
    {
        // The cast assumes the group's pool is a WidgetScreen; any other pool throws
        // ClassCastException.
        WidgetScreen frame = (WidgetScreen)group.getPool();
        TextLabel label = frame.createTextShape();
        label.setFontRendererSize(text, options, 36 /* flags*/);
        // Children are appended, so the order of calls fixes the order on screen.
        group.attachChild(label);
    }

    @Override
    protected SceneNode getDefaultItem()
    {
        WidgetScreen frame = getFrameSource();
        StringBundle res = getEngine().getSceneManager();
        PropertyStore app = getEngine().getConfig();
        PropertyStore data = getHost().getSettings();
        ControllerBase item = (ControllerBase)frame.addHeader(505, 514);
        // The cast needs the header built above to hold an AnimatedNode as its main child.
        AnimatedNode group = (AnimatedNode)item.getMainChild();
        // Layout 4 is used for the first and third labels, and layout 0 for the middle one.
        TextLayout options = frame.getNode(4);
        TextLayout links = frame.getNode(0);
        // Insert the version entries
        AboutScreen.addVersionEntries(group, res, app, options, links);
        // Add the EULA item.
        EulaScreen.addEulaEntry(group, res, app, data);
        // A step with the same layout is applied before and after the first two labels, so they
        // sit apart from the entries above and the label below.
        group.applyStep(1, options);
        Sequence text = frame.createGraphicSource(1633837938);
        addTransformNode(group, text, options);
        text = frame.createGraphicSource(1668441444);
        addTransformNode(group, text, links);
        group.applyStep(1, options);
        text = frame.createGraphicSource(1633842031);
        addTransformNode(group, text, options);
        // Now add the links.
        LinksScreen.addExternalLinks(group, res, app, data);
        // Create the return node.
        chooseItem(item, 1650549611);
        return item;
    }

}
