/*
 * Synchronized static store of timer relations, keyed by scene id for upsert and lookup. Callers
 * load it with setRelations and merge single updates with upsert. Removal by timer id drops the
 * first match; removal by scene id drops every match.
 */
package com.quavarel.mobile.sdk.relation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 时间任务场景关系仓库
 *
 */
public class TimeRelationStore {
	private static List<TimeRelation> relations = new ArrayList<TimeRelation>();

	public synchronized static void setRelations(List<TimeRelation> list) {
		relations.clear();
		if (list != null && !list.isEmpty()) {
			relations.addAll(list);
		}
	}

	public synchronized static void clear() {
		relations.clear();
	}

	public synchronized static void upsert(TimeRelation relation) {
		if (relation == null) {
			return;
		}

		boolean exist = false;
		for (TimeRelation rel : relations) {
			// A matching entry is updated in place and keeps its position in the list. The stored
			// uc_scene_id is dereferenced, so it must be non-null.
			if (rel.uc_scene_id.equals(relation.uc_scene_id)) {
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

	public synchronized static void removeByTimerId(String timerId) {
		if (TextUtils.isEmpty(timerId)) {
			return;
		}

		for (Iterator<TimeRelation> iterator = relations.iterator(); iterator.hasNext(); ) {
			TimeRelation rel = iterator.next();
			if (rel.timer_id.equals(timerId)) {
				iterator.remove();
				break;
			}
		}
	}

	public synchronized static void removeBySceneId(String sceneId) {
		if (TextUtils.isEmpty(sceneId)) {
			return;
		}

		for (Iterator<TimeRelation> iterator = relations.iterator(); iterator.hasNext(); ) {
			TimeRelation rel = iterator.next();
			if (!TextUtils.isEmpty(rel.uc_scene_id) && rel.uc_scene_id.equals(sceneId)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Returns the first entry with a matching scene id, or null for an empty id or no match. The
	 * result is the stored object, so changing it changes the store.
	 */
	public synchronized static TimeRelation getBySceneId(String sceneId) {
		if (TextUtils.isEmpty(sceneId)) {
			return null;
		}

		for (TimeRelation relation : relations) {
			if (sceneId.equals(relation.uc_scene_id)) {
				return relation;
			}
		}
		return null;
	}
}
