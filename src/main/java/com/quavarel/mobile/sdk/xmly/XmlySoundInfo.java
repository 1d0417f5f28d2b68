/*
 * Carries the details of one sound or track along with its album (id, title, intro, play and track
 * counts, image, author) and a countdown to the end of playback. Only the two-argument constructor
 * sets the duration and an end point on SystemClock.elapsedRealtime, a clock that keeps running
 * while the device sleeps. getTimeLeftMillis and getCurrPos recompute from that end point on every
 * call, so repeated calls return different values.
 */
package com.quavarel.mobile.sdk.xmly;

import android.os.SystemClock;

import java.io.Serializable;

/**
 * 喜马拉雅声音信息类
 */

public class XmlySoundInfo implements Serializable {

	private long albumId;
	private long playCount;
	private String albumTitle;
	private String albumIntro;
	private long includeTrackCount;
	private int index;
	private String trackTitle;
	private String trackImgUrl;
	private long durationMillis; // 单位：ms
	/**
	 * -1 until the two-argument constructor replaces it; nothing else writes it.
	 */
	private long endTimeMillis = -1; // 单位：ms
	private String avatarUrl;
	private String nickname;

	/**
	 * Leaves durationMillis at 0 and endTimeMillis at -1; only the setter-backed fields can be
	 * filled later.
	 */
	public XmlySoundInfo() {
	}

	/**
	 * Same arithmetic as XmlyAlbumInfo. Duration 30000 and timeLeft 10000 at now 5000 give
	 * endTimeMillis 15000, so getCurrPos starts at 20000.
	 */
	public XmlySoundInfo(long duration, long timeLeft) {
		endTimeMillis = SystemClock.elapsedRealtime() + timeLeft;
		durationMillis = duration;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public long getPlayCount() {
		return playCount;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getAlbumIntro() {
		return albumIntro;
	}

	public void setAlbumIntro(String albumIntro) {
		this.albumIntro = albumIntro;
	}

	public long getIncludeTrackCount() {
		return includeTrackCount;
	}

	public void setIncludeTrackCount(long includeTrackCount) {
		this.includeTrackCount = includeTrackCount;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public String getTrackImgUrl() {
		return trackImgUrl;
	}

	public void setTrackImgUrl(String trackImgUrl) {
		this.trackImgUrl = trackImgUrl;
	}

	/**
	 * 获取专辑/电台时长，单位ms
	 * 
	 * @return
	 */
	public long getDuration() {
		return durationMillis;
	}

	/**
	 * 获取完成播放剩余时长，单位ms
	 * 
	 * @return
	 */
	public long getTimeLeftMillis() {
		// Drops below zero after the end point; at now 20000 with the example end 15000 it returns
		// -5000.
		return endTimeMillis - SystemClock.elapsedRealtime();
	}

	/**
	 * 获取当前播放的时间位置点，单位ms
	 * 
	 * @return
	 */
	public long getCurrPos() {
		// Example: 2000 ms after the construction above this is 22000.
		return durationMillis - getTimeLeftMillis();
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public String toString() {
		// albumIntro is the one field left out of the string.
		return "XmlySoundInfo [albumId=" + albumId + ", playCount=" + playCount
				+ ", albumTitle=" + albumTitle + ", includeTrackCount="
				+ includeTrackCount + ", index=" + index + ", trackTitle="
				+ trackTitle + ", trackImgUrl=" + trackImgUrl
				+ ", durationMillis=" + durationMillis + ", endTimeMillis="
				+ endTimeMillis + ", avatarUrl=" + avatarUrl + ", nickname="
				+ nickname + "]";
	}

}
