/*
 * Serializable description of one radio category, filled either through the setters or from a JSON
 * object by parseFromJson.
 */
package com.quavarel.mobile.sdk.xmly;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class XiamiRadioCategory implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String radioLogo;
	private String type;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRadioLogo() {
		return radioLogo;
	}
	public void setRadioLogo(String radioLogo) {
		this.radioLogo = radioLogo;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Reads four required keys in order. A missing or unconvertible key makes org.json throw
	 * JSONException, and any setters already called before that key keep their new values.
	 */
	public void parseFromJson(JSONObject jsonObject) throws JSONException {
		setId(jsonObject.getInt("category_id"));
		setName(jsonObject.getString("category_name"));
		setRadioLogo(jsonObject.getString("radio_logo"));
		setType(jsonObject.getString("category_type"));
	}
}
