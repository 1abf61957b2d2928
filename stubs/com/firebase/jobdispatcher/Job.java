// Stand-in for the job dispatcher's job: the service to run.
package com.firebase.jobdispatcher;

public class Job {
    private final Class<? extends JobService> service;

    private Job(Class<? extends JobService> service) {
        this.service = service;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    public static class Builder {
        private Class<? extends JobService> service;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        /**
         * Drops the tag, which the real dispatcher keeps to identify the job.
         */
        public Builder setTag(String tag) {
            return this;
        }

        public Job build() {
            return new Job(service);
        }
    }
}
