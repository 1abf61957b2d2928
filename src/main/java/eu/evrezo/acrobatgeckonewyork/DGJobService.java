package eu.evrezo.acrobatgeckonewyork;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The job that DGFirebaseMessagingService schedules for a message that carries data.
 */
public class DGJobService extends JobService
{
    /**
     * PushTest expects the service to have stopped itself after this start.
     */
    @Override public boolean onStartJob(JobParameters job)
    {
        // No work is left running, so the job is finished at once.
        return false;
    }

    @Override public boolean onStopJob(JobParameters job)
    {
        // No retry.
        return false;
    }
}
