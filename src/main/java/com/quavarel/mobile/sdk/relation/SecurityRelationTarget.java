/*
 * A relation target for home security that adds nothing to the id and name.
 */
package com.quavarel.mobile.sdk.relation;

/**
 * 联动家庭安防
 */
public class SecurityRelationTarget extends RelationTarget {

	private static final long serialVersionUID = 1L;

	public SecurityRelationTarget(String id) {
		super(id);
	}
}
