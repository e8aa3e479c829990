/*
 * Callback that receives a batch of jobs in one call.
 */
package com.quabelor.qless.job;

import java.util.List;

public interface JobHandler {

    public void onReceiveJobs(List<Job> jobs);
}
