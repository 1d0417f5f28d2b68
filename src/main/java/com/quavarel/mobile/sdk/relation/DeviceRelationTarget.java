/*
 * A relation target whose id is a device id; getDeviceId only returns the id passed to the
 * constructor.
 */
package com.quavarel.mobile.sdk.relation;

/**
 * 联动一个设备
 */
public class DeviceRelationTarget extends RelationTarget {

	private static final long serialVersionUID = 1L;

	public DeviceRelationTarget(String id) {
		super(id);
	}

	public String getDeviceId() {
		return getId();
	}
}
