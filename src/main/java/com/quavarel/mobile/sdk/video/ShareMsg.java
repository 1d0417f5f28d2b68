/*
 * Holds one shared or pushed message as public fields that callers read and write directly, with
 * no checks. makeCreateTableSQL gives the matching share_msg schema, and getShowingMsgContent
 * picks the text to display.
 */
package com.quavarel.mobile.sdk.video;

import android.text.TextUtils;

/**
 * 分享消息：家人分享的视频、频道，以及云端推送的设备、安防、健康等消息。
 * <p>字段名与云端消息及本地表 share_msg 的列名一致。</p>
 */
public class ShareMsg {

    /**
     * Kept as a string even though the table's _id column is an auto-incrementing integer key.
     */
    public String _id;
    public String type;
    public String src_mobile;
    public String src_user_name;
    public String src_user_icon;
    public String src_home_id;
    public String src_home_name;
    public String dest_mobile;
    public String dest_home_id;
    public String title;
    public String desc;
    public String user_comment;
    public String send_time;
    public String url;
    public String pic_url;
    public String json_data;
    public String dev_addr;
    public String old_addr;
    public int dev_type;
    public String product_code;
    public String product_name;
    public String dev_name;
    public String chip_id;
    public String trans_id;
    public int is_wifi;
    public String trigger_type;
    public String trigger_src;
    public String create_time;
    public String msg_id;
    public String net_mode;

    /**
     * Neither object has a column in share_msg, so that table does not keep them.
     */
    public VideoInfo video_info;
    public ChannelInfo channelInfo;

    public ShareMsg() {
    }

    /**
     * The text shown for the message: its description, else the sender's comment, else the title.
     */
    public String getShowingMsgContent() {
        // TextUtils.isEmpty treats null and "" alike, so an empty description falls through to the
        // comment; the title is returned even when it is null or empty.
        if (!TextUtils.isEmpty(desc)) {
            return desc;
        }
        if (!TextUtils.isEmpty(user_comment)) {
            return user_comment;
        }
        return title;
    }

    public static String makeCreateTableSQL() {
        // IF NOT EXISTS makes a repeat call do nothing, so an existing table keeps its old
        // columns.
        return "CREATE TABLE IF NOT EXISTS share_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                + " src_mobile TEXT, src_user_name TEXT, src_user_icon TEXT, src_home_id TEXT, src_home_name TEXT,"
                + " dest_mobile TEXT, dest_home_id TEXT, title TEXT, desc TEXT, user_comment TEXT, send_time TEXT,"
                + " url TEXT, pic_url TEXT, json_data TEXT, dev_addr TEXT, old_addr TEXT, dev_type INTEGER,"
                + " product_code TEXT, product_name TEXT, dev_name TEXT, chip_id TEXT, trans_id TEXT, is_wifi INTEGER,"
                + " trigger_type TEXT, trigger_src TEXT, create_time TEXT, msg_id TEXT, net_mode TEXT)";
    }

    @Override
    public String toString() {
        // Prints only five of the fields.
        return "ShareMsg [_id=" + _id + ", type=" + type + ", msg_id=" + msg_id + ", title=" + title
                + ", send_time=" + send_time + "]";
    }
}
