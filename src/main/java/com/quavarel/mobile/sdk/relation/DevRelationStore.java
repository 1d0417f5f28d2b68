/*
 * Keeps a process-wide, synchronized list of device relations, keyed by device id plus channel.
 * setRelations replaces the whole list, and upsert either merges one entry into an existing one
 * via copyFrom or appends it. The remove methods drop entries by key or by scene id. getByDevId
 * returns a new list, but it holds the stored instances themselves, so changes to them change the
 * store.
 */
package com.quavarel.mobile.sdk.relation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 面板场景关系的仓库
 *
 */
public class DevRelationStore {
	private static List<DevRelation> relations = new ArrayList<DevRelation>();
	private static String hubDeviceId;

	public synchronized static void setHubDeviceId(String hubId) {
		hubDeviceId = hubId;
	}

	public synchronized static void setRelations(List<DevRelation> list) {
		relations.clear();
		if (list != null && !list.isEmpty()) {
			relations.addAll(list);
		}
	}

	public synchronized static void clear() {
		relations.clear();
	}

	/**
	 * Stored entries must have a non-null dev_id, since it is dereferenced here. Only the first
	 * entry with a matching key is updated, so duplicates loaded through setRelations stay as they
	 * are.
	 */
	public synchronized static void upsert(DevRelation relation) {
		if (relation == null) {
			return;
		}

		boolean exist = false;
		for (DevRelation rel : relations) {
			if (rel.dev_id.equals(relation.dev_id) && rel.dev_channel == relation.dev_channel) {
				exist = true;
				rel.copyFrom(relation);
				break;
			}
		}

		//新增
		if (!exist) {
			relations.add(relation);
		}
	}

	public synchronized static void remove(DevRelation relation) {
		if (relation == null) {
			return;
		}

		for (Iterator<DevRelation> iterator = relations.iterator(); iterator.hasNext(); ) {
			DevRelation rel = iterator.next();
			if (rel.dev_id.equals(relation.dev_id) && rel.dev_channel == relation.dev_channel) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Removes every matching entry, not just the first. Only entries with uc_cate 2 are removed;
	 * other categories with the same scene id stay.
	 */
	public synchronized static void removeBySceneId(String sceneId) {
		if (TextUtils.isEmpty(sceneId)) {
			return;
		}

		for (Iterator<DevRelation> iterator = relations.iterator(); iterator.hasNext(); ) {
			DevRelation rel = iterator.next();
			if (!TextUtils.isEmpty(rel.uc_scene_id) && rel.uc_scene_id.equals(sceneId) && rel.uc_cate == 2) {
				iterator.remove();
			}
		}
	}

	/**
	 * Unlike remove, this compares the caller's devId against the stored value, so a stored null
	 * dev_id does not throw here.
	 */
	public synchronized static void removeByDevIdAndChannel(String devId, int devChannel) {
		if (TextUtils.isEmpty(devId)) {
			return;
		}

		for (Iterator<DevRelation> iterator = relations.iterator(); iterator.hasNext(); ) {
			DevRelation rel = iterator.next();
			if (devId.equals(rel.dev_id) && devChannel == rel.dev_channel) {
				iterator.remove();
				break;
			}
		}
	}

	public synchronized static List<DevRelation> getByDevId(String devId) {
		List<DevRelation> list = new ArrayList<DevRelation>();
		if (TextUtils.isEmpty(devId)) {
			return list;
		}

		for (DevRelation rel : relations) {
			if (devId.equals(rel.dev_id)) {
				list.add(rel);
			}
		}
		return list;
	}
}
