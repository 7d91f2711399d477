/*
 * Keeps a list of jobs, a manager state and a set of listeners, and runs job events through an
 * EventDispatcher built with the manager as its handler. The post methods hand JobEvents to the
 * dispatcher, and handleEvent applies each one to the manager or job state before passing it to
 * every listener. start must run before the job list is used, because initJobs creates it. A job
 * change made through an event marks the manager dirty, and the next setMode writes the jobs back
 * to the resource bank. setMask together with accumulateFlags decides when a stop event is posted.
 */
package com.nornetor.job;

import com.nornetor.array.ObjectArray;
import com.nornetor.engine.event.Event;
import com.nornetor.engine.event.EventDispatcher;
import com.nornetor.engine.event.EventHandler;
import com.nornetor.game.screens.ProductCatalog;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.b.serial.Streamable;
import com.nornetor.session.AppSession;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Resettable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class JobManager implements Streamable, EventHandler, Disposable, Resettable
{
    /** Jobs list */
    protected ObjectArray jobs;
    /** Communication hub */
    protected EventDispatcher dispatcher;

    /**
     * Holds the boolean switches that start and initJobs read; it is created with room for 8
     * entries.
     */
    private PropertyStore settings;
    private int state;
    private int mask;
    /**
     * Flags gathered per group: group 0 goes into flagsA and any other group into flagsB, and
     * setMask clears both.
     */
    private int flagsA;
    private int flagsB;
    /**
     * Count of registered jobs that lack flag 256; it is only reported while the manager is
     * active.
     */
    private int queuedCount;
    private ObjectArray listeners;
    private ResourceBank host;
    /**
     * Result of the bank read done in start; a later start event with status 0 uses it to choose
     * mask 1 (record read) or mask 3.
     */
    private boolean connected;
    /**
     * Set when an event changes a job's state; setMode then writes to the bank once and clears it.
     */
    private boolean needsFlush;
    /**
     * Fixed resource name shared by verify and verifyAll, so reads and writes target the same bank
     * record.
     */
    private static final String seed = UriUtils.withExtension("dpsf", "grab", null);

    /**
     * The job records are saved to and read from the host bank.
     */
    protected JobManager(ResourceBank host)
    {
        this.host = host;
        settings = new PropertyStore(8);
        dispatcher = new EventDispatcher(this);
        listeners = new ObjectArray(2, 2);
    }

    // - - - - -

    private final void postStop(int status)
    {
        JobEvent event = new JobEvent();
        event.initialize(2, null, status, System.currentTimeMillis());
        dispatcher.post(event);
    }

    private void resetJobs()
    {
        Job job;

        // Walks from the last index down to 0; the order has no effect because every job ends in
        // state 0.
        for(int n = this.jobs.getSize(); n-- > 0;)
        {
            job = (Job)this.jobs.get(n);
            job.setState(0);
        }
    }

    /** @return the current state */
    public final int getStatus()
    {
        return state;
    }

    public Job findJob(String name)
    {
        Job value = null;
        Job job;
        
        // Linear scan that returns the first job with an equal name, or null when none matches; a
        // later job with a duplicate name is never found.
        for(int n = 0, count = this.jobs.getSize(); n < count; n++)
        {
            job = (Job)this.jobs.get(n);

            if(job.getName().equals(name))
            {
                value = job;
                break;
            }
        }

        return value;
    }

    /**
     * Sets the flag mask and clears the accumulated flags.
     */
    public void setMask(int mask)
    {
        this.mask = mask;
        // Clearing both groups before entering state 1 keeps flags gathered under an earlier mask
        // from triggering a stop under the new one.
        flagsB = flagsA = 0;
        setState(1);

        // Bit 2 also puts every job back to state 0; suspend and an unconnected start event both
        // use mask 3, which includes it.
        if((mask & 2) != 0)
        {
            resetJobs();
        }
    }

    protected final void accumulateFlags(int group, int flag)
    {
        if(group == 0)
        {
            flagsA |= flag;
        }
        else
        {
            flagsB |= flag;
        }

        // Once every flag of the mask is set, post a stop event
        if((flagsA | flagsB) == mask)
        {
            if(flagsB != 0)
            {
                postStop(6);
            }
            else
            {
                postStop(0);
            }
        }
    }

    /**
     * Sequentially registers any default jobs handled
     * by the manager.
     */
    protected void initJobs(AppSession session, RenderState2 state)
    {
        // Creates the job list, so this must run (via start) before findJob, getJob, registerJob
        // or readFrom.
        jobs = new ObjectArray(4, 4);

        // getBoolean expects the key to exist, which setDefaults ensures by running first in
        // start. A prepaid job is registered already complete: flag 16 cleared, flag 256 set so it
        // is left out of the queued count, and state 2, which also sets flag 64 so the job gets
        // saved.
        if(settings.getBoolean("APP_BASIC_PREPAID"))
        {
            Job job = ProductCatalog.getProduct("app_basic");
            job.removeFlags(16);
            job.addFlags(256);
            job.setState(2);
            registerJob(job);
        }
        else if(settings.getBoolean("APP_BASIC_PURCHASE"))
        {
            Job job = ProductCatalog.getProduct("app_basic");
            registerJob(job);
        }
    }

    /**
     * Writes the default values of the manager's settings.
     */
    protected void setDefaults(PropertyStore settings)
    {
        // UNCONNECTED true makes start put the manager straight into state 2, the only state in
        // which activate succeeds.
        settings.putBoolean("UNCONNECTED", true);

        settings.putBoolean("APP_BASIC_PREPAID", false);
        settings.putBoolean("APP_BASIC_PURCHASE", false);
    }

    /**
     * Posts a job {@linkplain JobEvent event} with the
     * given status to the dispatcher.
     */
    protected final void postJobEvent(Job job, int status)
    {
        // Type 1: in handleEvent a non-zero status puts the job back to state 0, and either status
        // marks the manager dirty.
        JobEvent event = new JobEvent();
        event.initialize(1, job, status, System.currentTimeMillis());
        dispatcher.post(event);
    }

    /**
     * Type 3 takes a time supplied by the caller; handleEvent completes the job (state 2) on
     * status 0 and resets it to state 0 otherwise.
     */
    protected final void postJobEventAt(Job job, int status, long time)
    {
        JobEvent event = new JobEvent();
        event.initialize(3, job, status, time);
        dispatcher.post(event);
    }

    /**
     * Passes the specified {@link JobEvent}
     * to all registered listeners.
     */
    protected void dispatch(JobEvent event)
    {
        JobListener listener;

        for(int n = 0, count = listeners.getSize(); n < count; n++)
        {
            listener = (JobListener)listeners.get(n);
            // Pass along
            listener.onJobEvent(event);
        }
    }

    /**
     * Adds a {@linkplain JobListener listener}
     * unless it is already registered.
     */
    public void addListener(JobListener listener)
    {
        // Duplicates are ignored, so a listener added twice is still called once per event.
        if(listeners.contains(listener) == false)
        {
            listeners.add(listener);
        }
    }

    @Override
    public void readFrom(DataInput stream) throws IOException
    {
        Job job;
        String name;

        // The marker must come first; otherwise reading stops with an IOException before any job
        // is touched.
        if(!stream.readUTF().equals("VALIDATE"))
        {
            throw new IOException("Record store corrupted!");
        }

        // Reads name-then-fields records until the empty-name terminator written by writeTo,
        // matching each name against the registered jobs.
        while(true)
        {
            name = stream.readUTF();

            if(name.equals(""))
            {
                break;
            }

            job = findJob(name);
            job.readFrom(stream);
        }
    }

    @Override
    public void writeTo(DataOutput stream) throws IOException
    {
        Job job;
        int count = jobs.getSize();
        stream.writeUTF("VALIDATE");

        for(int n = 0; n < count; n++)
        {
            job = (Job)jobs.get(n);

            // Only jobs with flag 64 (set on reaching state 2) and without flag 32 are saved, each
            // as its name followed by the fields written by Job.writeTo.
            if(job.hasAnyFlag(64) && !job.hasAnyFlag(32))
            {
                stream.writeUTF(job.getName());
                job.writeTo(stream);
            }
        }

        // The empty name marks the end of the records for readFrom.
        stream.writeUTF("");
    }

    /**
     * Sets the job active, provided the manager is in
     * state 2.
     * @return <code>true</code> if the job was activated
     */
    public boolean activate(Job job)
    {
        boolean success;

        // State 2 is reached through an unconnected start or through a stop event with status 0.
        if(state == 2)
        {
            job.setState(1);
            success = true;
        }
        else
        {
            success = false;
        }

        return success;
    }

    @Override
    public void setMode(int mode)
    {
        dispatcher.flush();

        // However many job changes were handled, the bank is written at most once per call, and
        // the flag is then cleared.
        if(needsFlush)
        {
            verifyAll();
            needsFlush = false;
        }
    }

    /**
     * Updates the manager's state.
     */
    protected void setState(int state)
    {
        this.state = state;
    }

    /**
     * Applies the default settings, registers the jobs
     * and sets the initial state.
     */
    public void start(AppSession session, RenderState2 state)
    {
        // Defaults are written before initJobs and the UNCONNECTED test read them, so those
        // getBoolean calls always find their keys.
        setDefaults(settings);
        initJobs(session, state);

        if(settings.getBoolean("UNCONNECTED"))
        {
            setState(2);
        }
        else
        {
            setState(0);
        }

        // Reads saved job records from the bank into the jobs just registered; the outcome later
        // decides the mask chosen on a start event.
        connected = verify();
    }

    @Override
    public void handleEvent(Event event)
    {
        JobEvent je = (JobEvent)event;
        Job job;

        switch(event.type)
        {
            // Type 0 (start) events are dispatched inside the inner switch, which then returns, so
            // they are not dispatched a second time at the end; types outside 0 to 3 change
            // nothing and are only passed along.
            case 0:
                switch(je.status)
                {
                    case 0:
                        // Without a bank record the mask is 3, which also resets every job; with a
                        // record it is 1.
                        setMask(!connected ? 3 : 1);
                        // Pass along
                        dispatch((JobEvent)event);
                        return;

                    case 3:
                        // Status 3 moves the manager to state 4, which isActive reports as
                        // inactive.
                        setState(4);
                        // Pass along
                        dispatch((JobEvent)event);
                        return;

                    default:
                        // Pass along
                        dispatch((JobEvent)event);
                        return;
                }

            case 1:
                // Status 0 leaves the job as it is; any other status puts it back to state 0.
                if(je.status != 0)
                {
                    je.job.setState(0);
                }
                // Something has changed
                needsFlush = true;
                break;

            case 2:
                // Maps the stop status from accumulateFlags: 0 leads to state 2, anything else
                // (such as 6) to state 3.
                if(je.status != 0)
                {
                    setState(3);
                }
                else
                {
                    setState(2);
                }
                break;

            case 3:
                job = je.job;

                if(je.status == 0)
                {
                    job.setState(2);
                }
                else
                {
                    job.setState(0);
                }

                // Something has changed
                needsFlush = true;
                break;
        }

        // Pass along
        dispatch((JobEvent)event);
    }

    public void registerJob(Job job)
    {
        jobs.add(job);

        // Jobs carrying flag 256 are stored but left out of the queued count.
        if(job.hasAnyFlag(256) == false)
        {
            queuedCount++;
        }
    }

    public void removeListener(JobListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Retrieves the job at the given index.
     */
    public Job getJob(int index)
    {
        return (Job)jobs.get(index);
    }

    /**
     * Determines whether the manager is currently in an
     * active {@linkplain #getStatus() state}.
     * @return <code>false</code> for the states -1, 0 and 4;
     * <code>true</code> otherwise
     */
    public final boolean isActive()
    {
        switch(state)
        {
            case 0:
            case -1:
            case 4:
                return false;
        }

        return true;
    }

    public final int getQueuedCount()
    {
        // An inactive manager reports zero, however many jobs are queued.
        return isActive() ? queuedCount : 0;
    }

    /**
     * Type 0 carries no job; in handleEvent status 0 sets the mask and status 3 sets state 4.
     */
    protected final void postStart(int status)
    {
        JobEvent event = new JobEvent();
        event.initialize(0, null, status, System.currentTimeMillis());
        dispatcher.post(event);
    }

    public final PropertyStore getSettings()
    {
        return settings;
    }

    public final int getJobCount()
    {
        return jobs.getSize();
    }

    /**
     * Sets the mask to 3, which also resets all
     * {@linkplain #jobs jobs}.
     */
    public void suspend()
    {
        setMask(3);
    }

    protected final int getMask()
    {
        return mask;
    }

    @Override
    public void dispose()
    {
    }

    public boolean verify()
    {
        // Passes the manager itself as the Streamable for a read from the host bank, using the
        // fixed name and the bank's own version and name.
        return ResourceUtil.readFromBank(this, host, seed, 12, host.getVersion(), host.getBankName());
    }

    public boolean verifyAll()
    {
        // Writes the manager as a Streamable under the same name, version and bank that verify
        // reads.
        return ResourceUtil.writeToBank(this, host, seed, 12, host.getVersion(), host.getBankName());
    }
}
