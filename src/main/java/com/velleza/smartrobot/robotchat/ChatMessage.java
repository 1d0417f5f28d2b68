package com.velleza.smartrobot.robotchat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A message of the voice chat with the robot. On the wire it is its JSON form (toString).
 * type 0 is a control message (channel 1 login, with the ChatSession JSON as content; channel 2
 * heartbeat), type 2 a text message.
 */
public class ChatMessage implements Parcelable {
    private static final Gson gson = new Gson();

    public int type;
    public int channel;
    public String content;
    public String text;
    /**
     * The address it came from; not sent.
     */
    public transient String sourceAddress;

    /**
     * Null when text is not a chat message.
     */
    public static ChatMessage parse(String text) {
        if (text == null) return null;
        try {
            return gson.fromJson(text, ChatMessage.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return gson.toJson(this);
    }

    /**
     * Who is chatting: the signed-in user and the app.
     */
    public static class ChatSession {
        public String loginName;
        public String nickName;
        public String packageName;
        public String sex;
        public String phone;
        public String email;
        public String versionName;
        public String versionCode;
        public String deviceId;
        public boolean active;
        public List<String> loginNames;

        @Override
        public String toString() {
            return gson.toJson(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
        dest.writeString(sourceAddress);
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            ChatMessage message = parse(in.readString());
            message.sourceAddress = in.readString();
            return message;
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
