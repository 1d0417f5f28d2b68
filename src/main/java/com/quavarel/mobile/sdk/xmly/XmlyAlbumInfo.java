/*
 * Holds one album or radio entry's display data (titles, intro, logo, counts, author avatar and
 * nickname, category, current track) together with a playback countdown. The countdown is not
 * stored as a position. The two-argument constructor fixes an end point on
 * SystemClock.elapsedRealtime, getTimeLeftMillis measures the distance to it on each call, and
 * getCurrPos subtracts that distance from the duration. Neither duration nor end point has a
 * setter, so only that constructor can set them.
 */
package com.quavarel.mobile.sdk.xmly;

import android.os.SystemClock;

import java.io.Serializable;

/**
 * 喜马拉雅专辑信息类
 */

public class XmlyAlbumInfo implements Serializable {

	private long albumId;
	private String avatarUrl;
	private String nickname;
	private long playCount;
	private String albumTitle;
	private String albumIntro;
	private String albumLogo;
	private long includeTrackCount;
	private int index;
	private String trackTitle;
	private String trackImgUrl;
	private String categoryName;
	/**
	 * Total length used by getCurrPos; it is 0 unless the two-argument constructor set it.
	 */
	private long durationMillis; // 单位：ms
	/**
	 * Stays -1 after the no-argument constructor, and getEndTimeMillis returns it unchanged.
	 */
	private long endTimeMillis = -1; // 单位：ms

	/**
	 * Fields keep Java defaults; the display data is set through the setters afterwards.
	 */
	public XmlyAlbumInfo() {

	}

	/**
	 * The end point is fixed on the boot-relative clock, which keeps counting in deep sleep and
	 * ignores wall-clock changes. Example: now 10000, duration 60000 and timeLeft 45000 give
	 * endTimeMillis 55000. Straight away getTimeLeftMillis is 45000 and getCurrPos is 15000.
	 */
	public XmlyAlbumInfo(long duration, long timeLeft) {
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

	public String getAlbumLogo() {
		return albumLogo;
	}

	public void setAlbumLogo(String albumLogo) {
		this.albumLogo = albumLogo;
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
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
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
		// Goes negative once the end point has passed: 60000 ms after the constructor's example it
		// is 55000 - 70000 = -15000. With the no-argument constructor it is -1 minus the current
		// uptime, so it is always negative.
		return endTimeMillis - SystemClock.elapsedRealtime();
	}

	/**
	 * 获取当前播放的时间位置点，单位ms
	 * 
	 * @return
	 */
	public long getCurrPos() {
		// Grows with elapsed time. For example, 5000 ms after the example construction it is
		// 20000.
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
		// Prints most fields; albumIntro, albumLogo and categoryName are not included.
		return "XmlySoundInfo [albumId=" + albumId + ", playCount=" + playCount
				+ ", albumTitle=" + albumTitle + ", includeTrackCount="
				+ includeTrackCount + ", index=" + index + ", trackTitle="
				+ trackTitle + ", trackImgUrl=" + trackImgUrl
				+ ", durationMillis=" + durationMillis + ", endTimeMillis="
				+ endTimeMillis + ", avatarUrl=" + avatarUrl + ", nickname="
				+ nickname + "]";
	}

}
