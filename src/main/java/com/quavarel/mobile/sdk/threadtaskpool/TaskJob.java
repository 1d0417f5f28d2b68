/*
 * Unit of work for TaskQueue. execute runs on an executor thread, and its result decides whether
 * dependent jobs run.
 */
package com.quavarel.mobile.sdk.threadtaskpool;

/**
 * 任务队列中的一个任务，在后台线程上执行。
 */
public abstract class TaskJob {

    public abstract ResultType execute();
}
