/*
 * Serializable value holder for one song's details, including the radio it belongs to and a
 * favourite flag; only toString reads the fields here.
 */
package com.quavarel.mobile.sdk.xiami;

import java.io.Serializable;

/**
 * 虾米歌曲信息类
 */

public class XiamiSong implements Serializable {

	/** 歌曲ID */
	private String songId;

	/** 歌曲名称 */
	private String songName;

	/** 演唱者 */
	private String singer;

	/** 专辑ID */
	private int albumId;

	/** 专辑名称 */
	private String albumName;

	/** 歌曲播放地址 */
	private String listenUrl;

	/** 歌曲封面图url */
	private String coverUrl;

	/** 歌曲时长 */
	private int duration;

	/** 所在虾米电台ID */
	private String radioId;

	/** 所在虾米电台名称 */
	private String radioName;

	/** 是否收藏 */
	private boolean favorite;

	@Override
	public String toString() {
		// Every field appears, but songId, songName and favorite print under the shorter labels
		// id, name and isFav.
		return "XiamiSong [id=" + songId + ", name=" + songName + ", singer="
				+ singer + ", albumId=" + albumId + ", albumName=" + albumName
				+ ", listenUrl=" + listenUrl + ", coverUrl=" + coverUrl
				+ ", duration=" + duration + ", radioId=" + radioId
				+ ", radioName=" + radioName + ", isFav=" + favorite + "]";
	}

}
