/*
 * Keeps a process-wide, in-memory cache of scenes and home-weather services in two static lists,
 * with every method but createHomeWeather synchronized on the class. Entries are matched by id
 * string. addScene and addHomeWeather drop any entry with the same id before appending.
 * Home-weather readers return deep clones, except getOriginalHomeWeather, which hands out the
 * stored object so callers can edit it in place. Scene readers return the stored objects.
 * getService checks the security service held by SecurityDataCenter before searching both lists.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SceneDataCenter {

    /**
     * updateScenes can replace this reference with the caller's own list, which is why getScenes
     * returns a copy rather than the field.
     */
    private static List<Scene> mScenes = new ArrayList<>();
    private static List<HomeWeather> homeWeatherList = new ArrayList<>();

    /**
     * Calling the synchronized removeAllHomeWeather here is fine because Java monitors are
     * reentrant.
     */
    public static synchronized void clear() {
        mScenes.clear();
        removeAllHomeWeather();
    }

    public static synchronized void removeAllHomeWeather() {
        homeWeatherList.clear();
    }

    /**
     * The match is removed after the loop because removing inside a for-each would throw
     * ConcurrentModificationException. Only the first match is removed, and an unknown id changes
     * nothing.
     */
    public static synchronized void removeHomeWeather(String id) {
        HomeWeather removeHomeWeatherItem = null;
        for (HomeWeather homeWeatherItem : homeWeatherList) {
            if (homeWeatherItem.getId().equals(id)) {
                removeHomeWeatherItem = homeWeatherItem;
                break;
            }
        }
        if (removeHomeWeatherItem != null) {
            homeWeatherList.remove(removeHomeWeatherItem);
        }
    }

    /**
     * Search order is the security service, then scenes, then home weather, and the first hit
     * wins. Scenes come back as stored objects, home weather as a deep clone, and null comes back
     * when nothing matches.
     */
    public static synchronized Service getService(String serviceId) {
        SecurityService service = SecurityDataCenter.getSecurityService();
        if (service != null && service.getId().equals(serviceId)) {
            return service;
        }
        for (Scene scene : mScenes) {
            if (scene.getId().equals(serviceId)) {
                return scene;
            }
        }
        for (HomeWeather homeWeather : homeWeatherList) {
            if (homeWeather.getId().equals(serviceId)) {
                return (HomeWeather) homeWeather.deepClone();
            }
        }
        return null;
    }

    public static synchronized HomeWeather getHomeWeather(String id) {
        for (HomeWeather homeWeather : homeWeatherList) {
            if (homeWeather.getId().equals(id)) {
                return (HomeWeather) homeWeather.deepClone();
            }
        }
        return null;
    }
    public static synchronized HomeWeather getOriginalHomeWeather(String id) {
        for (HomeWeather homeWeather : homeWeatherList) {
            if (homeWeather.getId().equals(id)) {
                return homeWeather;
            }
        }
        return null;
    }

    /**
     * Mutates and returns the given object, or returns null if either argument is null. The name
     * is always rebuilt from the format resource and the device location. Default bounds are set
     * only for a new record, one whose name was null or empty. Example: a record named "X" with
     * humidity 60–40 keeps 60–40 but gets its name replaced.
     */
    public static HomeWeather createHomeWeather(HomeWeather HomeWeather, DumbDevice dev) {
        if (HomeWeather == null || dev == null) {
            return null;
        }

        // This must be read before setName below, since setName always leaves a non-empty name.
        boolean isCreate = TextUtils.isEmpty(HomeWeather.getName());
        HomeWeather.setName(String.format(ResourceUtil.getString(R.string.cy_format_room_home_weather),
                dev.getLocation().getLocateValue()));
        HomeWeather.setType("3");
        HomeWeather.setConstantTempHumDevId(dev.getId());
        HomeWeather.setConstantTempHumDevAddr(dev.getAddr());

        if (isCreate) {
            HomeWeather.setHumidityHigh(70);
            HomeWeather.setHumidityLow(50);
            HomeWeather.setTemperatureHigh(27);
            HomeWeather.setTemperatureLow(25);
        }
        return HomeWeather;
    }

    public static synchronized void addHomeWeather(HomeWeather HomeWeather) {
        // if HomeWeather exist, remove first, then add new one.
        removeHomeWeather(HomeWeather.getId());
        // A replaced entry moves to the end of the list instead of keeping its old position.
        homeWeatherList.add(HomeWeather);
    }
    /**
     * Both the list and each element are new, so edits by the caller never reach the cache.
     */
    public static synchronized List<HomeWeather> getHomeWeatherList() {
        List<HomeWeather> result = new ArrayList<>();
        for (HomeWeather homeWeather : homeWeatherList) {
            result.add((HomeWeather) homeWeather.deepClone());
        }
        return result;
    }

    /**
     * A null argument empties the current list. Otherwise the caller's list becomes the cache
     * itself, so later changes the caller makes to that list show up here.
     */
    public static synchronized void updateScenes(List<Scene> scenes) {
        if (scenes == null) {
            mScenes.clear();
        } else {
            mScenes = scenes;
        }
    }

    public static synchronized void addScene(Scene scene) {
        delScene(scene.getId());
        mScenes.add(scene);
    }

    /**
     * Using iterator.remove allows removal during traversal, and every scene with the id is
     * removed, not just the first.
     */
    public static synchronized void delScene(String sceneId) {
        Iterator<Scene> iterator = mScenes.iterator();
        while (iterator.hasNext()) {
            Scene scene = iterator.next();
            if (scene.getId().equals(sceneId)) {
                iterator.remove();
            }
        }
    }

    public static synchronized boolean isExist(String sceneId) {
        for (Scene scene : mScenes) {
            if (scene.getId().equals(sceneId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the first match at its own index so order is kept, otherwise appends. Example: with
     * [a,b,c], updating b gives [a,b',c], and updating d gives [a,b,c,d].
     */
    public static synchronized void updateScene(Scene scene) {
        boolean exist = false;
        for (int i = 0; i < mScenes.size(); i++) {
            if (mScenes.get(i).getId().equals(scene.getId())) {
                mScenes.remove(i);
                mScenes.add(i, scene);
                exist = true;
                break;
            }
        }

        if (!exist) {
            mScenes.add(scene);
        }

    }

    /**
     * Shallow copy: the list is new but the Scene objects are shared with the cache.
     */
    public static synchronized List<Scene> getScenes() {
        return new ArrayList<>(mScenes);
    }

    public static synchronized Scene getSceneById(String id) {

        // A null or empty id returns null without scanning the list.
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        for (Scene scene : mScenes) {
            if (scene.getId().equals(id)) {
                return scene;
            }
        }

        return null;
    }
}
