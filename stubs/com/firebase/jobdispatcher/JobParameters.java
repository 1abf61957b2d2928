// Stand-in for the job dispatcher's job parameters.
package com.firebase.jobdispatcher;

public class JobParameters {
}
