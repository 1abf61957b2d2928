// Stand-in for the job dispatcher's Google Play driver: it starts the job's service at once.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public int schedule(Job job) {
        context.startService(new Intent(context, job.getService()));
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
