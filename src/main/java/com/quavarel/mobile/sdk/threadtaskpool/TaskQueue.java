/*
 * Runs named jobs on AsyncExecutor in dependency order. Jobs are registered with addJob before
 * start. start and every finished job call schedule: under the queue's lock it marks ready jobs
 * RUNNING and marks jobs whose dependencies failed as skipped, then launches the ready jobs
 * outside the lock. Dependencies must not form a cycle, since jobs in a cycle never leave PENDING
 * and completion would never be reported.
 */
package com.quavarel.mobile.sdk.threadtaskpool;

import android.content.Context;

import com.quavarel.mobile.sdk.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 带依赖关系的任务队列：任务在其依赖的任务都结束后才执行，没有依赖的任务在 start() 后立即并行执行。
 * <p>所有任务结束（成功、失败或被跳过）后回调一次 {@link OnCompleteListener}，在最后结束的任务的线程上。</p>
 */
public class TaskQueue {

    public interface OnCompleteListener {
        void onComplete();
    }

    private static final int PENDING = 0;
    private static final int RUNNING = 1;
    private static final int DONE = 2;

    private static class Job {
        final String name;
        final TaskJob job;
        final String[] dependsOn;
        final boolean runOnDependencyFailure;
        /**
         * Moves PENDING to RUNNING to DONE, or straight from PENDING to DONE when the job is
         * skipped. All changes happen while holding the TaskQueue lock.
         */
        int state = PENDING;
        ResultType result;

        Job(String name, TaskJob job, String[] dependsOn, boolean runOnDependencyFailure) {
            this.name = name;
            this.job = job;
            // A null dependsOn becomes an empty array, so schedule can loop over it without a null
            // check.
            this.dependsOn = dependsOn == null ? new String[0] : dependsOn;
            this.runOnDependencyFailure = runOnDependencyFailure;
        }
    }

    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private OnCompleteListener listener;
    /**
     * started blocks further addJob calls. completed makes the listener fire once even if several
     * finishing threads each find everything done.
     */
    private boolean started;
    private boolean completed;

    public TaskQueue(Context context) {
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * @param dependsOn names of jobs that must end first; null for none
     * @param runOnDependencyFailure whether the job still runs when a job it depends on failed;
     *                               otherwise it is skipped and counts as failed
     */
    public synchronized void addJob(String name, TaskJob job, String[] dependsOn, boolean runOnDependencyFailure) {
        if (started) {
            throw new IllegalStateException("TaskQueue already started");
        }
        // Reusing a name replaces the earlier job under that key.
        jobs.put(name, new Job(name, job, dependsOn, runOnDependencyFailure));
    }

    public void start() {
        synchronized (this) {
            // Set under the lock so that an addJob racing with start either gets in first or
            // throws.
            started = true;
        }
        schedule();
    }

    /**
     * Starts every job whose dependencies have ended, skips those that must not run, and reports
     * completion once nothing is left.
     */
    private void schedule() {
        List<Job> ready = new ArrayList<>();
        boolean fireComplete = false;
        synchronized (this) {
            boolean changed = true;
            // Skipping a job marks it DONE, which may unblock its own dependants, so the scan
            // repeats until a pass skips nothing. Example: A fails, B depends on A and C on B, and
            // neither may run on failure; B is skipped, the loop runs again, and then C is skipped
            // too.
            while (changed) {
                changed = false;
                for (Job j : jobs.values()) {
                    if (j.state != PENDING) {
                        continue;
                    }
                    boolean waiting = false;
                    boolean depFailed = false;
                    for (String dep : j.dependsOn) {
                        Job d = jobs.get(dep);
                        // A dependency name that was never added is ignored, so a misspelt name
                        // means the job does not wait for it.
                        if (d == null) {
                            continue;
                        }
                        if (d.state != DONE) {
                            waiting = true;
                        } else if (d.result != ResultType.RET_SUCCESS) {
                            depFailed = true;
                        }
                    }
                    if (waiting) {
                        continue;
                    }
                    if (depFailed && !j.runOnDependencyFailure) {
                        j.state = DONE;
                        j.result = ResultType.RET_FAILED;
                        changed = true;
                    } else {
                        j.state = RUNNING;
                        ready.add(j);
                    }
                }
            }
            // With no jobs at all, this check succeeds on the first call, so start reports
            // completion at once on the caller's thread.
            boolean allDone = true;
            for (Job j : jobs.values()) {
                allDone &= j.state == DONE;
            }
            if (allDone && !completed) {
                completed = true;
                fireComplete = true;
            }
        }
        for (final Job j : ready) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Starts as RET_FAILED so that a throwing job counts as failed. The finally
                    // block still records the result and reschedules, so dependants and completion
                    // go ahead while the exception propagates.
                    ResultType result = ResultType.RET_FAILED;
                    try {
                        result = j.job.execute();
                    } finally {
                        synchronized (TaskQueue.this) {
                            j.result = result;
                            j.state = DONE;
                        }
                        // Called after the lock is released; schedule takes the lock itself.
                        schedule();
                    }
                }
            });
        }
        // Runs on whichever thread made the final schedule call: the caller of start, or the
        // worker that finished last.
        if (fireComplete && listener != null) {
            listener.onComplete();
        }
    }
}
