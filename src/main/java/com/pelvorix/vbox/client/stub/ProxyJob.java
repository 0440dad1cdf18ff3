/*
 * A job service that takes no work: both callbacks return false, so no job is kept running and a
 * stopped job is not asked to be rescheduled.
 */
package com.pelvorix.vbox.client.stub;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The job service slot a clone's scheduled jobs run through; no job is scheduled on it here.
 */
public class ProxyJob extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
