package com.quavarel.mobile.sdk.xiami;

import java.io.Serializable;

/**
 * 虾米电台信息类
 */
public class XiamiRadio implements Serializable, Cloneable {

	/** 默认电台：每日推荐 */
	public static final String RADIO_ID_DAILY = "-10001";

	/** 默认电台：虾米推荐 */
	public static final String RADIO_ID_HOT = "-10002";

	/** 默认电台：我的收藏 */
	public static final String RADIO_ID_FAV = "-10003";

	/** serialVersionUID(long) */
	private static final long serialVersionUID = 1L;

	/** 电台ID */
	private String id;

	/** 电台名称 */
	private String name;

	/** 电台封面url */
	private String logo;

	/** 电台播放数量 */
	private int playCount;

	/** 是否正在播放 */
	private boolean isPlaying = false;
	
	/**
	 * Shallow copy. Every field is a String or a primitive, so the copy shares nothing mutable
	 * with the original. It also copies the current isPlaying flag.
	 */
	@Override
	public XiamiRadio clone(){
		try {
			return (XiamiRadio) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		// Reached only if super.clone throws, which cannot happen here because this class
		// implements Cloneable.
		return null;
	}

	/**
	 * 获取虾米电台ID
	 * 
	 * @return 虾米电台ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置虾米电台ID
	 * 
	 * @param id
	 *            虾米电台ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取虾米电台名称
	 * 
	 * @return 虾米电台名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置虾米电台名称
	 * 
	 * @param name
	 *            虾米电台名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取虾米电台封面url
	 * 
	 * @return 虾米电台封面url
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * 设置虾米电台封面url
	 * 
	 * @param logo
	 *            虾米电台封面url
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * 获取电台播放数量
	 * 
	 * @return 电台播放数量
	 */
	public int getPlayCount() {
		return playCount;
	}

	/**
	 * 设置电台播放数量
	 * 
	 * @param playCount
	 *            电台播放数量
	 */
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

}
