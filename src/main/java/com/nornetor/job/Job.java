/*
 * Represents a named job with priority, timeout and retry counts, passing a class-wide running
 * counter to its base and persisting only a state, payload length and checksum. setState is the
 * single place where state changes, and reaching state 2 also sets flag 64. JobManager saves only
 * jobs carrying that flag, and isFinished counts state 2 or flag 128 as done.
 */
package com.nornetor.job;

import com.nornetor.pool.BaseNode;
import com.nornetor.b.serial.Streamable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Job extends BaseNode implements Streamable
{
    private static int idCounter;
    private String title;
    private int state;
    private int payloadLength;
    private int checksum;
    private int parentId = -1;
    private String name;
    private int priority;
    private int timeout;
    private int retries;

    public Job(String name, int priority, int timeout, int retries, int flags)
    {
        // The static counter is post-incremented, so the first job constructed passes 0 and the
        // next passes 1, whichever manager registers them.
        super(null, 1300, idCounter++);

        this.name = name;
        this.priority = priority;
        this.timeout = timeout;
        this.retries = retries;

        setState(0);
        addFlags(flags);
        setKind(this.priority);
    }

    @Override
    public void readFrom(DataInput stream) throws IOException
    {
        // The version int is read and then discarded, so the remaining field order must match
        // writeTo exactly.
        stream.readInt(); // Version
        setState(stream.readInt());
        payloadLength = stream.readInt();
        checksum = stream.readInt();
    }

    @Override
    public void writeTo(DataOutput stream) throws IOException
    {
        stream.writeInt(1); // Version
        stream.writeInt(state);
        stream.writeInt(payloadLength);
        stream.writeInt(checksum);
    }

    protected void setState(int state)
    {
        this.state = state;

        // State 2 also sets flag 64
        if(state == 2)
        {
            addFlags(64);
        }
    }

    public final String getName()
    {
        return name;
    }

    public final int getPriority()
    {
        return priority;
    }

    public final int getTimeout()
    {
        return timeout;
    }

    public final int getRetries()
    {
        return retries;
    }

    public final String getTitle()
    {
        return title;
    }

    public final int getState()
    {
        return state;
    }

    public boolean isFinished()
    {
        return state == 2 || hasAnyFlag(128);
    }

    public final int getParentId()
    {
        return parentId;
    }
}
