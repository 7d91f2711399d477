/*
 * Event carrying a job and a status: initialize fills in the type and timestamp inherited from
 * Event, and reset also drops the job reference.
 */
package com.nornetor.job;

import com.nornetor.engine.event.Event;

public class JobEvent extends Event
{
    public Job job;
    public int status;

    @Override
    public void reset()
    {
        super.reset();
        job = null;
    }

    public void initialize(int type, Job job, int status, long timestamp)
    {
        this.type = type;
        this.job = job;
        this.status = status;
        this.timestamp = timestamp;
    }
}
