/*
 * Outcome of a TaskJob; TaskQueue treats anything other than RET_SUCCESS as a failure for
 * dependent jobs.
 */
package com.quavarel.mobile.sdk.threadtaskpool;

/**
 * 任务执行结果
 */
public enum ResultType {
    RET_SUCCESS,
    RET_FAILED
}
