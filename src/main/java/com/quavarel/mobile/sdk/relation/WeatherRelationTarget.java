/*
 * A relation target for home weather that adds nothing to the id and name.
 */
package com.quavarel.mobile.sdk.relation;

/**
 * 联动家庭天气
 */
public class WeatherRelationTarget extends RelationTarget {

	private static final long serialVersionUID = 1L;

	public WeatherRelationTarget(String id) {
		super(id);
	}
}
