/*
 * A relation target whose id is a scene id, returned by getSceneId.
 */
package com.quavarel.mobile.sdk.relation;

/**
 * 联动一个情景
 */
public class SceneRelationTarget extends RelationTarget {

	private static final long serialVersionUID = 1L;

	public SceneRelationTarget(String id) {
		super(id);
	}

	public String getSceneId() {
		return getId();
	}
}
