package com.nornetor.game.screens;

import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;
import com.nornetor.b.core.ObjectFactory;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.job.Job;
import com.nornetor.job.JobEvent;
import com.nornetor.job.JobListener;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.text.StringUtil;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.ai.text.StringArray;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.DrawOptions;
import com.nornetor.ui.screen.LayoutHost;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;

/**
 * A screen that allows accessing a service.
 */
public class ServiceEntryScreen extends AppScreen implements JobListener
{

    // The IDs on the components of the auxiliary view.
    private static final PairList layoutIds = new PairList(new int[]{
        /* layoutServiceEntry */ 521, 0
    });

    // Whether to use compact layout
    private final boolean compactLayout;

    // The texts shown on the screen.
    private Sequence iconRef;
    private Sequence labelRef;
    private Sequence headerRef;

    // The resource ID to load the small image from.
    private int smallImageIndex;

    // The image that we fetch from the bank.
    private Bitmap2 smallImage;

    // The service we are showing.
    private Job service;

    // Our reference to the state node
    private SelectableNode serviceNode;

    // The text node for the state.
    private TextLabel badgeNode;

    // The auxiliary view (if one is created).
    private LayoutHost rootView;

    // Construct the screen for a service.
    public ServiceEntryScreen(ScreenHost game, int resourceId, int priorityMins,
        boolean compactLayout, Job service)
    {
        super(game, resourceId, priorityMins);
        this.compactLayout = compactLayout;
        // service must be non-null: setService reads it at once, and so does the pair setup below.
        setService(service);
        PairList pairs = new PairList(layoutIds);
        // The pairs are layoutIds followed by the service's x and y.
        pairs.addPair(service.getRow(), service.getColumn());
        setSlot(0, pairs);
    }

    // Build the service header item.
    private SelectableNode buildHeader()
    {
        // Three lines: the title, then two fixed subtitles.
        StringArray lines = new StringArray(3);
        String title = service.getTitle();
        // A service with no title falls back to the default title string.
        if (title == null)
        {
            lines.setAt(0, getStringAt(1886745392 /* serviceTitleDef*/));
        }
        else
        {
            lines.setAt(0, title);
        }
        lines.setAt(1, getStringAt(/* serviceSubTitleOne*/ 1886745393));
        lines.setAt(2, getStringAt(/* serviceSubTitleTwo*/ 1886745394));
        // Create a node to display the title of the service.
        WidgetScreen frame = getFrameSource();
        return frame.addGraphicData(24 /* classId */,
            new DrawOptions(lines, frame.getNode(10)));
    }

    // Build the item that should be displayed to launch the service.
    protected SceneNode getActiveItem()
    {
        WidgetScreen frame = getFrameSource();
        ControllerBase item =
            (ControllerBase)frame.addHeader(505, 514);
        AnimatedNode group = (AnimatedNode)item.getMainChild();
        TextLabel label = frame.createTextShape();
        TextLayout options = frame.getNode(3);
        label.setFontRendererSize(iconRef, options,
            /* value */ 36);
        group.attachChild(label);
        // Create a spacer.
        label = frame.createTextShape();
        label.setFontRendererSize(Sequence.SPACE, frame.getNode(0),
            /* value */ 36);
        group.attachChild(label);
        // Add the header.
        group.attachChild(serviceNode);
        label = frame.createTextShape();
        // This label is kept as badgeNode so that refreshBadge can change its index when the job
        // state changes.
        label.paint(headerRef, frame.getNode(0));
        group.attachChild(label);
        // retain it to update the state of the job.
        badgeNode = label;
        // Make sure the job value is displayed.
        refreshBadge();
        // Create a spacer.
        label = frame.createTextShape();
        label.setFontRendererSize(Sequence.SPACE, frame.getNode(0),
            /* value */ 36);
        group.attachChild(label);
        // IF we have an image, make and add it.
        PropertyStore set = getEngine().getAudio().getSettings();
        // smallImage is set only by loadResources, and only when a small image path was
        // configured.
        if (smallImage != null)
        {
            ImageSprite sprite = frame.createImageShape();
            // The target size comes from SERVICE_IMAGE_SMALL_SIZE_X and SERVICE_IMAGE_SMALL_SIZE_Y
            // in the renderer settings.
            sprite.drawScaled(smallImage,
                                /*to width*/ set.getInt("SERVICE_IMAGE_SMALL_SIZE_X"),
                                /*to height*/ set.getInt("SERVICE_IMAGE_SMALL_SIZE_Y"),
                                0,
                                frame.getAverageScale(),
                                36);
            group.attachChild(sprite);
            label = frame.createTextShape();
            label.setFontRendererSize(Sequence.SPACE, frame.getNode(0),
                /* value */ 36);
            group.attachChild(label);
        }
        TextLayout layout = frame.getNode(0);
        label = frame.createTextShape();
        label.setFontRendererSize(labelRef, layout, 36 /* flags*/);
        group.attachChild(label);
        group.applyStep(2, layout);
        // create the entry return node
        chooseItem(item, 1650549611);
        return item;
    }

    // Build the compact layout view.
    protected SceneNode buildCompactLayout()
    {
        ObjectFactory cache = getFrameSource();
        // Get a simple controller.
        ControllerBase item =
            (ControllerBase)cache.newObjectOfTypeOnly(514 /* resourceId */);
        LayoutHost layout = (LayoutHost)cache.newObjectOfType(
            /* classId */ 521, this);
        layout.addListener((Handler2)this);
        layout.init();
        // rootView is set so dispatch can tell this layout's events from others.
        item.onChildSet(layout);
        // Cache the layout to recognise its events.
        rootView = layout;
        return item;
    }

    // Refresh the badge from the service state.
    public void refreshBadge()
    {
        // The state is used directly as the selection index from base 0. The node is enabled only
        // in state 0, the same state in which handleItemEvent activates the service.
        int state = service.getState();
        serviceNode.setSize(0 /* serviceStateBase */ + state);
        // Enable the node only in state 0.
        serviceNode.getCurrentLayer().setEnabled(state == 0);
        // Set the state of the text node.
        if (badgeNode != null)
        {
            // In the compact layout getActiveItem never runs, so badgeNode stays null and this
            // step is skipped.
            badgeNode.setSize(0 /* serviceStateBase */ + state);
        }
    }

    // Select the service.
    protected void setService(Job service)
    {
        this.service = service;
        // Get the factory.
        WidgetScreen frame = getFrameSource();
        // Make the source from the icon
        this.iconRef = frame.createGraphicSource(service.getPriority());
        // Build the label text.
        String data = getStringAt(service.getTimeout());
        // A parent id of -1 means no number is inserted. Otherwise it is shown counting from one,
        // so id 0 appears as 1.
        int id = service.getParentId();
        // Insert the number when there is one.
        if (id != -1 /*RES_ID_NONE*/)
        {
            data = StringUtil.format(data, new Integer(++id));
        }
        this.labelRef = frame.createText(data);
    }

    // Respond to a job event.
    @Override
    public void onJobEvent(JobEvent evt)
    {
        // Events for other jobs are ignored.
        if (evt.job == service)
        {
            // Update the state node.
            refreshBadge();
        }
    }

    // Handle an event from one of our items.
    @Override
    protected boolean handleItemEvent(SceneNode item)
    {
        boolean processed = super.handleItemEvent(item);
        if (!processed)
        {
            switch (item.getTag())
            {
                // State 0 activates the service. Any other state only refreshes the badge, since
                // the node is then disabled.
                case 1886745392 /* serviceTitle */:
                    // What to do depends upon the state.
                    if (service.getState() == 0)
                    {
                        // Activate the service.
                        getEngine().getAudio().activate(service);
                    }
                    else
                    {
                        // Update the state.
                        refreshBadge();
                    }
                    processed = true;
                    break;
            }
        }
        return processed;
    }

    // Respond to an event from an attached tag.
    @Override
    public void dispatch(Tag source, int itemIndex, int flags)
    {
        super.dispatch(source, itemIndex, flags);
        // Only events from the compact layout with flags 0 make the screen active.
        if (source == rootView && flags == 0)
        {
            getHost().queueReset();
        }
    }

    // Cache the resource Ids that the screen uses.
    @Override
    public void applyState(ResourceBank builder)
    {
        super.applyState(builder);
        // Fetch the images
        String data =
            getEngine().getAudio().getSettings().getString("SERVICE_IMAGE_SMALL_PATH");
        // Request the small image only when a path is configured.
        if ((data != null))
        {
            // Cache it from the bank.
            smallImageIndex = builder.acquire(data,
                2, 1);
        }
        else
        {
            // -1 marks that there is no image, so loadResources and releaseSlot both skip it.
            smallImageIndex = -1 /*RES_ID_NONE*/;
        }
    }

    // Cache the resources that will be used while the screen is active.
    @Override
    public void attach(ResourceBank builder)
    {
        super.attach(builder);
        // Cache the images
        if (smallImageIndex != -1 /*RES_ID_NONE*/)
        {
            // applyState must have run first, since it sets smallImageIndex.
            smallImage = (Bitmap2)builder.takeValue(smallImageIndex);
        }
    }

    // Configure the items to use.
    @Override
    protected SceneNode getDefaultItem()
    {
        // Set the lines of the header text.
        StringArray lines = new StringArray(3);
        PropertyStore set = getEngine().getAudio().getSettings();
        // The first header line formats the default subtitle with the text named by
        // SERVICE_NAME_TEXT_ID.
        lines.setAt(0,
            StringUtil.format(getStringAt(1886745456 /* serviceSubTitleDef*/),
                (Object)getStringAt(set.getInt("SERVICE_NAME_TEXT_ID"))));
        lines.setAt(1, getStringAt(/* serviceSubTitleOne */ 1886155639));
        lines.setAt(2, getStringAt(/* serviceSubTitleTwo */ 1886746991));
        // headerRef and serviceNode must be set before the layout is built. getActiveItem attaches
        // serviceNode and paints headerRef, and refreshBadge uses serviceNode.
        headerRef = lines;
        serviceNode = buildHeader();
        serviceNode.setKind(1886745392 /* serviceTitle */);
        serviceNode.getCurrentLayer().setTaggedLayer(Integer.MIN_VALUE,
            1886745392 /* serviceTitle */);
        return ((compactLayout ? buildCompactLayout() : getActiveItem()));
    }

    // Release the resources last cached for the screen.
    @Override
    protected void releaseSlot()
    {
        super.releaseSlot();
        if (smallImageIndex != -1 /*RES_ID_NONE*/)
        {
            smallImage.dispose();
            smallImage = null;
            // Resetting to -1 makes a second release skip the dispose.
            smallImageIndex = -1 /*RES_ID_NONE*/;
        }
    }


}
