/*
 * Gives callers scene operations. Reads delegate straight to SceneDataCenter, while load, create,
 * update, delete and execute each run on AsyncExecutor and make one ServiceBiz or SceneBiz
 * request. Those tasks share one shape: an optional BrandCallback gets onStart, then onError with
 * a localized message on a network failure, or with the server code and message on other failures.
 * On success, every task except execute updates SceneDataCenter before onComplete. Because the
 * cache changes only after success, a failed request leaves local state as it was.
 * updateServiceByVoiceService is synchronous and turns a JSON reply into Service objects.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneMgr {

    public static List<Scene> getScenes() {
        return SceneDataCenter.getScenes();
    }

    public static Scene getSceneById(String id) {
        return SceneDataCenter.getSceneById(id);
    }

    /**
     * Requests the service list with the arguments "1" and "", keeps only Scene instances, and
     * replaces the whole scene cache with them. Other service types in the reply are dropped, and
     * the home-weather list is not touched.
     */
    public static void loadData(final BrandCallback callback) {

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                CommandResult result = ServiceBiz.getServiceList("1", "");
                // The network-error check comes first so that case gets the localized message
                // rather than whatever message the result carries.
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // Unchecked cast: on success, result.data is expected to be a list of Service
                    // objects.
                    List<Service> services = (List<Service>)result.data;
                    List<Scene> scenes = new ArrayList<>();
                    for (Service service : services) {
                        if (service instanceof Scene) {
                            scenes.add((Scene)service);
                        }
                    }
                    SceneDataCenter.updateScenes(scenes);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Reads scene_id, scene_name and scene_type from each entry. For types "1" and "3" it renames
     * the cached object in place, or builds a new one with that id and name. Types not listed are
     * skipped. An entry that is not an object or lacks a key throws, which is caught per entry so
     * the rest are still processed. A null array yields an empty list. Example: with scene "a"
     * cached, {"scene_id":"a","scene_name":"N","scene_type":"1"} renames the cached scene to "N"
     * and returns it.
     */
    public static List<Service> updateServiceByVoiceService(JSONArray jsonReply) {
        List<Service> result = new ArrayList<>();
        if (jsonReply != null) {
            int length = jsonReply.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject jsonObject = jsonReply.getJSONObject(i);
                    String scene_id = jsonObject.getString("scene_id");
                    String scene_name = jsonObject.getString("scene_name");
                    String scene_type = jsonObject.getString("scene_type");
                    switch (scene_type) {
                        case "1": {
                            // getSceneById returns the stored object, so this setName changes the
                            // cache too.
                            Scene scene = getSceneById(scene_id);
                            if (scene != null) {
                                scene.setName(scene_name);
                            } else {
                                scene = new NormalScene();
                                scene.setName(scene_name);
                                scene.setId(scene_id);
                            }
                            result.add(scene);
                        }
                        break;
                        case "3": {
                            // getOriginalHomeWeather is used rather than getHomeWeather because
                            // the latter returns a clone, and renaming that clone would leave the
                            // cache untouched.
                            HomeWeather scene = SceneDataCenter.getOriginalHomeWeather(scene_id);
                            if (scene != null) {
                                scene.setName(scene_name);
                            } else {
                                scene = new HomeWeather();
                                scene.setId(scene_id);
                                scene.setName(scene_name);
                            }
                            result.add(scene);
                        }
                        break;
                        case "9":
                            SecurityService service = SecurityDataCenter.getSecurityService();
                            // The held security service is reused and renamed only when its id
                            // matches. Otherwise a new SecurityService is built, and its
                            // constructor already sets type "9".
                            if (service != null && scene_id.equals(service.getId())) {
                                service.setName(scene_name);
                                service.setId(scene_id);
                            } else {
                                service = new SecurityService();
                                service.setName(scene_name);
                                service.setId(scene_id);
                            }
                            result.add(service);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Saves the scene together with its trigger time. On success, updateScene replaces the cached
     * entry with the same id or appends the scene.
     */
    public static void createScene(final Scene scene, final TriggerTime triggerTime, final BrandCallback callback) {

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }

                CommandResult result = ServiceBiz.saveNewSceneInfo(scene, triggerTime);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    SceneDataCenter.updateScene(scene);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Any service that is not a Scene is cast to HomeWeather after success, so only Scene or
     * HomeWeather arguments are expected here. Home weather goes through addHomeWeather, which
     * moves it to the end of its list.
     */
    public static void updateScene(final Service service, final BrandCallback callback) {

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }

                CommandResult result = ServiceBiz.setService(service);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    if (service instanceof Scene) {
                        SceneDataCenter.updateScene((Scene) service);
                    } else {
                        SceneDataCenter.addHomeWeather((HomeWeather) service);
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    public static void deleteScene(final String sceneId, final BrandCallback callback) {

        // A null or empty id returns at once without invoking the callback at all, not even
        // onStart.
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }

                CommandResult result = ServiceBiz.delService(sceneId);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // Only the scene list is changed: every scene with this id is removed.
                    SceneDataCenter.delScene(sceneId);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Runs the scene through SceneBiz. On success it only reports onComplete and leaves the cache
     * unchanged.
     */
    public static void execute(final Scene scene, final BrandCallback callback) {

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }

                CommandResult result = SceneBiz.execute(scene);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }
}
