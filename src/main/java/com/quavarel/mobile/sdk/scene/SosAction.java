/*
 * Scene action with no device behind it: the id and address are empty, the type is null, and cmd
 * and cmdType are both fixed to "sos". Its only payload is the comma-separated list of mobile
 * numbers held in cmdContent.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.log.LogManager;

import org.json.JSONObject;

/**
 * SOS 动作：情景执行时给 cmdContent 中的手机号（逗号分隔）发求救通知。
 */
public class SosAction extends Action {

	private static final long serialVersionUID = 1L;

	public SosAction(String mobiles) {
		super("", null, "", "sos", "sos", mobiles, 0, 0);
	}

	@Override
	protected JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd_type", getCmdType());
			json.put("cmd", getCmd());
			json.put("cmd_content", getCmdContent());
			json.put("index", getIndex());
		} catch (Exception e) {
			LogManager.error("SosAction", e);
		}
		return json;
	}

	@Override
	public String getDescription() {
		return getCmdContent();
	}
}
