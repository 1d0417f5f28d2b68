/*
 * Base of the key-binding targets. The id is fixed at construction and the name may be set later;
 * subclasses only add typed accessors to the id.
 */
package com.quavarel.mobile.sdk.relation;

import java.io.Serializable;

/**
 * 面板按键联动的目标：设备、情景、家庭安防或家庭天气
 */
public abstract class RelationTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private String name;

	protected RelationTarget(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
