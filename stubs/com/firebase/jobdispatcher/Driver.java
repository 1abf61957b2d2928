// Stand-in for the job dispatcher's driver.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);
}
