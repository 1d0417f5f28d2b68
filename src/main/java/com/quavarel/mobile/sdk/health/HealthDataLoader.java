/*
 * Fetches a user's weight, blood pressure, blood sugar and, optionally, temperature records
 * through HealthApi, either all together or one kind at a time. loadAll registers one TaskJob per
 * kind on a new TaskQueue. Each job stores its list into a shared HealthDataBundle, and the
 * queue's completion listener hands that bundle to onSuccess. Each later job lists the previous
 * job's name in its String[] argument, chaining weight, blood pressure, blood sugar and
 * temperature in that order. The single-kind loaders make one HealthApi call inside AsyncExecutor
 * and report through the same DataCallback sequence: onStart, then either onError or onSuccess.
 */
package com.quavarel.mobile.sdk.health;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.threadtaskpool.ResultType;
import com.quavarel.mobile.sdk.threadtaskpool.TaskJob;
import com.quavarel.mobile.sdk.threadtaskpool.TaskQueue;

import java.util.List;

/**
 * 健康数据统一加载器
 * 
 * <p>使用 {@link TaskQueue} 管理体重、血压、血糖等数据请求队列
 */
public class HealthDataLoader {

    /**
     * 健康数据加载结果
     */
    public static class HealthDataBundle {
        /**
         * Exactly one job in loadAll writes each list. A list stays null if its job never reaches
         * the assignment, and temperatureList always stays null when loadAll is called with
         * withTemprature false.
         */
        public List<WeightData> weightList;
        public List<BpData> bpList;
        public List<BloodSugarData> bloodSugarList;
        public List<TemperatureData> temperatureList;
    }

    /**
     * 加载所有健康数据
     * 
     * @param userId 用户 ID
     * @param callback 统一加载回调
     */
    public static void loadAll(final String userId, boolean withTemprature, final DataCallback<HealthDataBundle> callback) {
        // One bundle is created per call and shared by all of this queue's jobs. Each job writes
        // only its own field, so the jobs never overwrite each other's results.
        final HealthDataBundle bundle = new HealthDataBundle();

        // A fresh queue is built on every call, so concurrent loadAll calls do not share jobs or
        // bundles.
        TaskQueue taskQueue = new TaskQueue(SdkManager.getContext());
        // The listener passes the bundle as it is. If it runs after a job failed, that job's list
        // is still null, so callers must check each field.
        taskQueue.setOnCompleteListener(new TaskQueue.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onSuccess(bundle);
                }
            }
        });
        // onStart fires synchronously on the calling thread, after the listener is attached and
        // before any job is added or the queue is started.
        if (callback != null) {
            callback.onStart();
        }
        
        // 添加体重任务
        taskQueue.addJob("query_weight_data", new TaskJob() {
            // Maps the CommandResult to RET_SUCCESS or RET_FAILED. A failure is reported through
            // callback.onError from inside the job, while success is reported only once, by the
            // completion listener, with the whole bundle.
            @Override
            public ResultType execute() {
                CommandResult result = HealthApi.getWeightData(userId);
                // The network-error check comes first so that the caller receives the localized
                // cy_network_error string instead of result.message.
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return ResultType.RET_FAILED;
                }

                // Any other non-success result passes the server's code and message through
                // unchanged.
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return ResultType.RET_FAILED;
                }

                // Unchecked cast: result.data must hold a list of WeightData, or a
                // ClassCastException surfaces later, when an element is read.
                bundle.weightList = (List<WeightData>) result.data;
                return ResultType.RET_SUCCESS;
            }
        }, null, true);

        // 添加血压任务
        taskQueue.addJob("query_bp_data", new TaskJob() {
            // Listed with query_weight_data in its String[] argument. Otherwise it works like the
            // weight job, but it calls HealthApi.getBpData and fills only bpList.
            @Override
            public ResultType execute() {
                CommandResult result = HealthApi.getBpData(userId);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return ResultType.RET_FAILED;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return ResultType.RET_FAILED;
                }

                bundle.bpList = (List<BpData>) result.data;
                return ResultType.RET_SUCCESS;
            }
        }, new String[] {"query_weight_data"}, true);

        // 添加血糖任务
        taskQueue.addJob("query_bs_data", new TaskJob() {
            // Names query_bp_data in its String[] argument and fills bloodSugarList in the same
            // way.
            @Override
            public ResultType execute() {
                CommandResult result = HealthApi.getBloodSugarData(userId);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return ResultType.RET_FAILED;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return ResultType.RET_FAILED;
                }

                bundle.bloodSugarList = (List<BloodSugarData>) result.data;
                return ResultType.RET_SUCCESS;
            }
        }, new String[] {"query_bp_data"}, true);

        // 添加体温任务
        if (withTemprature) {
            // Added only when withTemprature is true. When it is false, the queue holds three jobs
            // and temperatureList is never assigned.
            taskQueue.addJob("query_temp_data", new TaskJob() {
                @Override
                public ResultType execute() {
                    CommandResult result = HealthApi.getTemperatureData(userId);
                    if (result.isNetworkError()) {
                        if (callback != null) {
                            callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                        }
                        return ResultType.RET_FAILED;
                    }

                    if (!result.isSuccess()) {
                        if (callback != null) {
                            callback.onError(result.code, result.message);
                        }
                        return ResultType.RET_FAILED;
                    }
                
                    bundle.temperatureList = (List<TemperatureData>) result.data;
                    return ResultType.RET_SUCCESS;
                }
            }, new String[] {"query_bs_data"}, true);
        }

        // Up to this point jobs are only registered. start() comes last, after every job and the
        // listener are in place.
        taskQueue.start();
    }

    /**
     * 加载体重数据
     */
    public static void loadWeightData(final String userId, final DataCallback<List<WeightData>> callback) {
        // Returns immediately. The request and every callback, including onStart, run inside the
        // Runnable on whatever thread AsyncExecutor uses, unlike loadAll, which calls onStart on
        // the caller's thread.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                // Blocks until HealthApi returns. The result is used without a null check, so
                // HealthApi must return a CommandResult.
                CommandResult result = HealthApi.getWeightData(userId);
                // Each failure branch returns right after onError. After onStart the callback
                // gets either onError or onSuccess, never both.
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }

                if (callback != null) {
                    // result.data is passed on as it is, so a successful result with null data
                    // reaches onSuccess as a null list.
                    callback.onSuccess((List<WeightData>) result.data);
                }
            }
        });
    }

    /**
     * 加载血压数据
     */

    public static void loadBpData(final String userId, final DataCallback<List<BpData>> callback) {
        // Same flow as loadWeightData, but for HealthApi.getBpData and List<BpData>.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                CommandResult result = HealthApi.getBpData(userId);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess((List<BpData>) result.data);
                }
            }
        });
    }
    
    /**
     * 加载体温数据
     */
    public static void loadTemperatureData(final String userId, final DataCallback<List<TemperatureData>> callback) {
        // Same flow, for HealthApi.getTemperatureData. This is the way to get temperature on its
        // own, since loadAll includes it only when its flag is set.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                CommandResult result = HealthApi.getTemperatureData(userId);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess((List<TemperatureData>) result.data);
                }
            }
        });
    }

    /**
     * 加载血糖数据
     */
    public static void loadBloodSugarData(final String userId, final DataCallback<List<BloodSugarData>> callback) {
        // Same flow, for HealthApi.getBloodSugarData and List<BloodSugarData>.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                CommandResult result = HealthApi.getBloodSugarData(userId);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess((List<BloodSugarData>) result.data);
                }
            }
        });
    }
}
