/*
 * A status code and message that travel between components as a Parcel and, through PacketCodec,
 * as a packet's JSON payload.
 */
package com.velleza.smartrobot.iot;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The status of an answer: statusCode 0 and a message.
 */
public class IotResponse implements Parcelable, Serializable {
    /**
     * Gson names the JSON fields after these fields, so renaming them changes the payload.
     */
    public int statusCode;
    public String msg;

    public IotResponse() {
    }

    /**
     * Reads in the order writeToParcel writes: the int first, then the string.
     */
    protected IotResponse(Parcel in) {
        statusCode = in.readInt();
        msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IotResponse> CREATOR = new Creator<IotResponse>() {
        @Override
        public IotResponse createFromParcel(Parcel in) {
            return new IotResponse(in);
        }

        @Override
        public IotResponse[] newArray(int size) {
            return new IotResponse[size];
        }
    };
}
