/*
 * Holds a speaker's playback state, volume, audio source and current song or album in plain fields
 * with getters and setters, and adds one asynchronous query of the device's network state. That
 * query runs on AsyncExecutor and reports to an optional BrandCallback: onStart first, then either
 * onError or onComplete. On success it updates the online flag through setOnline.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.xiami.XiamiSong;
import com.quavarel.mobile.sdk.xmly.XmlyAlbumInfo;

import org.json.JSONObject;

public abstract class AbsSpeaker extends WiseDevice {

	private static final long serialVersionUID = 1L;

	public enum PlayState {
		IDLE(0), PLAYING(1), PAUSE(2);

		private final int value;

		private PlayState(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}

		/**
		 * Maps a stored integer back to a state; any value other than 0, 1 or 2, e.g. 7, falls
		 * back to IDLE instead of failing.
		 */
		public static PlayState get(int value) {
			for (PlayState state : PlayState.values()) {
				if (state.value == value) {
					return state;
				}
			}
			return IDLE;
		}
	}

	public enum AudioSrcType {
		XMLY("xmly"), XIAMI("xiami");

		private final String value;

		private AudioSrcType(String value) {
			this.value = value;
		}

		/**
		 * Matches on the lowercase source key; an unknown key such as "qq", or null (equals on
		 * null is false), falls back to XMLY.
		 */
		public static AudioSrcType get(String value) {
			for (AudioSrcType type : AudioSrcType.values()) {
				if (type.value.equals(value)) {
					return type;
				}
			}
			return XMLY;
		}
	}

	private PlayState playState = PlayState.IDLE;
	private int currVolumn;
	private int maxVolumn;
	private AudioSrcType audioSrcType = AudioSrcType.XMLY;

	private XiamiSong xiamiSong;
	private XmlyAlbumInfo xmlyAlbumInfo;

	public PlayState getPlayState() {
		return playState;
	}

	public void setPlayState(PlayState playState) {
		this.playState = playState;
	}

	public int getCurrVolumn() {
		return currVolumn;
	}

	public void setCurrVolumn(int currVolumn) {
		this.currVolumn = currVolumn;
	}

	public int getMaxVolumn() {
		return maxVolumn;
	}

	public void setMaxVolumn(int maxVolumn) {
		this.maxVolumn = maxVolumn;
	}

	public AudioSrcType getAudioSrcType() {
		return audioSrcType;
	}

	public void setAudioSrcType(AudioSrcType audioSrcType) {
		this.audioSrcType = audioSrcType;
	}

	public XiamiSong getXiamiSong() {
		return xiamiSong;
	}

	public void setXiamiSong(XiamiSong xiamiSong) {
		this.xiamiSong = xiamiSong;
	}

	public XmlyAlbumInfo getXmlyAlbumInfo() {
		return xmlyAlbumInfo;
	}

	public void setXmlyAlbumInfo(XmlyAlbumInfo xmlyAlbumInfo) {
		this.xmlyAlbumInfo = xmlyAlbumInfo;
	}

	/**
	 * Runs off the caller's thread, and the callback may be null, in which case the query still
	 * updates the online flag. Network failures report the localized network-error string, while
	 * other failures pass the server's code and message through unchanged.
	 */
	public void queryDeviceNetState(final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				CommandResult result = WiseDeviceBiz.queryWifiState(AbsSpeaker.this);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code,
								ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}

				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}

				JSONObject jsonResult = (JSONObject)result.data;
				// optInt returns 0 for a missing or non-numeric field, so a reply without
				// net_status marks the speaker offline; any nonzero value, e.g. 1 or 2, marks it
				// online.
				int netState = jsonResult.optInt("net_status");
				if (netState == 0) {
					setOnline(false);
				}
				else {
					setOnline(true);

					// 网络类型目前未使用
					String netType = jsonResult.optString("net_type");
					if (netType != null && !netType.equals("wifi")) {
						netType.equals("lan");
					}
				}

				if (callback != null) {
					callback.onComplete();
				}
			}
		});
	}

}
