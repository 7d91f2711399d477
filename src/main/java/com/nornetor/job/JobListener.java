/*
 * Callback that JobManager invokes for each job event it passes along.
 */
package com.nornetor.job;

public interface JobListener
{
    void onJobEvent(JobEvent event);
}
