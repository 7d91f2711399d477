package com.nornetor.game.screens;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.drawable.sprite.TextLabel;
import com.nornetor.job.Job;
import com.nornetor.job.JobEvent;
import com.nornetor.job.JobListener;
import com.nornetor.job.JobManager;
import com.nornetor.b.records.PairList;
import com.nornetor.b.records.PairMatcher;
import com.nornetor.world.entity.EntityVisitor;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.app.screen.ScreenHost;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.ui.screen.AnimatedNode;
import com.nornetor.ui.screen.ControllerBase;
import com.nornetor.ui.screen.DrawOptions;
import com.nornetor.ui.screen.NamedItemFactory;
import com.nornetor.ui.screen.SelectableNode;
import com.nornetor.ui.screen.WidgetScreen;

/**
 * Screen to list the tracks.
 */
public class TrackListScreen extends BaseScreen implements JobListener
{

    // The constant pair coordinates used with this screen.
    private static final PairList trackIds = new PairList(new int[]{
        508,
        23
    });

    // The cached list of the tracks.
    private final ObjectArray trackList;

    // A reference to the action button.
    private SelectableNode currentNode;

    // Construct the screen for a resource.
    public TrackListScreen(ScreenHost game, int resourceId, int priorityMins)
    {
        super(game, resourceId, priorityMins);
        // buildTrackList checks this bit before it adds the background item.
        setBits(3 /*maskBackground*/, 0x2000);
        // Get the job manager.
        JobManager jobs = getEngine().getAudio();
        // Cache a copy of the tracks.
        trackList = collectTracks(jobs);
        // The pairs start from trackIds, then take the track count from trackList for the layout.
        PairList pairs = new PairList(trackIds);
        // Add the number of tracks for the layout.
        PairMatcher.addCoordinates(pairs, trackList);
        setSlot(0, pairs);
    }

    // Build the item to display a list of tracks.
    private ControllerBase buildTrackList(ObjectArray trackList)
    {
        WidgetScreen frame = getFrameSource();
        ControllerBase item =
            (ControllerBase)frame.addHeader(506, 514);
        NamedItemFactory group = (NamedItemFactory)item.getMainChild();
        // setContainer must run before the loop, because addItem sends each item to that
        // container.
        int count = trackList.getSize();
        // Point the controller to the group, so that items can
        // get added to the group.
        setContainer((EntityVisitor)group);
        for (int idx = 0; idx < count; idx++)
        {
            // Jobs with any flag in 384 are skipped, the same test collectTracks applies.
            Job job = (Job)this.trackList.get(idx);
            // Use the text and image from the job.
            if (!job.hasAnyFlag(384))
            {
                SceneNode item2 = createTrackItem(job, group.getRenderer());
                // The job's priority is both the node id and, in createTrackItem, the id of the
                // label text.
                item2.setKind(job.getPriority());
                item2.getCurrentLayer().setTagged(2, 2033,
                    /* value */ job);
                // Add the item to the container.
                addItem(item2);
            }
        }
        // The bit is set in the constructor, so the background is added unless that bit is cleared
        // later.
        if (hasAllBits(3 /*maskBackground*/, 0x2000))
        {
            // Add the background
            SelectableNode item2= frame.addGraphicWithTint(10,
                /* backgroundId */ 1919251314, 2);
            item2.setKind(/* backgroundId */ 1919251314);
            // Both the background and the action button target this screen's priority index.
            item2.getCurrentLayer().setTaggedLayer(-2147483647, getPriorityIndex());
            item.addEntity(item2);
        }
        return item;
    }

    // Build the item that shows a title and, optionally, an action button.
    private ControllerBase buildTrackButton(String title, boolean makePlayer)
    {
        WidgetScreen frame = getFrameSource();
        ControllerBase item =
            (ControllerBase)frame.addHeader(505, 514);
        AnimatedNode group = (AnimatedNode)item.getMainChild();
        TextLayout options = frame.getNode(1);
        // Build and attach the title.
        TextLabel label = frame.createTextShape();
        label.setFontRendererSize(new StringText(title), options,
            /* value */ 36);
        group.attachChild(label);
        // Only this branch assigns currentNode, which handleItemEvent compares against. Screens
        // built without the button never match it.
        if (makePlayer)
        {
            // Create a spacer.
            label = frame.createTextShape();
            label.setFontRendererSize(Sequence.SPACE, frame.getNode(0),
                /* value */ 36);
            group.attachChild(label);
            // Make the action button.
            currentNode = frame.addGraphicData(5,
                                    new DrawOptions(
                        frame.createGraphicSource(1920234105),
                        frame.getNode(3)));
            currentNode.getCurrentLayer().setTaggedLayer(-2147483647,
                getPriorityIndex() /* targetId */);
            group.attachChild(currentNode);
        }
        return item;
    }

    // Collect the tracks.
    public static ObjectArray collectTracks(JobManager jobs)
    {
        int count = jobs.getJobCount();
        // Count is only the starting capacity; flagged jobs are skipped, so the result can be
        // shorter.
        ObjectArray tracks = new ObjectArray(count /* size */, 0);
        for (int ix = 0; ix < count; ix++)
        {
            Job entry = jobs.getJob(ix);
            if (!entry.hasAnyFlag(384))
            {
                tracks.add(entry);
            }
        }
        return tracks;
    }

    // Create a track item with a graphic and text label.
    protected SceneNode createTrackItem(Job job, TextLayout layout)
    {
        DrawOptions configure = new DrawOptions();
        // Use the text and image from the job.
        configure.text = new StringText(getStringAt(job.getPriority()));
        configure.renderer = layout;
        configure.value = job;
        return getFrameSource().addGraphicData(/* classId */ 23,
            configure);
    }

    // Respond to a job event.
    @Override
    public void onJobEvent(JobEvent evt)
    {
        // Re-queue this screen
        getHost().queueFlag(getPriorityIndex());
    }

    // Handle a user action event from an item in the screen.
    @Override
    protected boolean handleItemEvent(SceneNode item)
    {
        boolean processed = super.handleItemEvent(item);
        if (!processed)
        {
            JobManager jobs =
                getEngine().getAudio();
            // Choosing either the action button or the background suspends all jobs.
            if ((item == currentNode) || (item.getTag() == /* backgroundId */ 1919251314))
            {
                // Suspend the jobs for the action button or the background.
                jobs.suspend();
            }
        }
        return processed;
    }

    // Configures the item to use.
    @Override
    protected SceneNode getDefaultItem()
    {
        JobManager jobs =
            getEngine().getAudio();
        ControllerBase item;
        WidgetScreen frame = getFrameSource();
        // Status 1 shows a title only, status 2 shows the full list, and any other status shows a
        // title with an action button.
        switch (jobs.getStatus())
        {
            case 1:
                item = buildTrackButton(getStringAt(1886742894), false);
                break;
            case 2:
                // use the full list
                item = buildTrackList(trackList);
                break;
            default:
                item = buildTrackButton(getStringAt(1886742886), true);
        }
        // The text entry is added after the main content and before the return entry.
        addSequence(item, frame.createGraphicSource(1886745187));
        // Create the return node.
        chooseItem(item, 1650549611);
        return item;
    }

}
