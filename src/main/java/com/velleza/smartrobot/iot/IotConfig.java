package com.velleza.smartrobot.iot;

import android.os.Parcel;
import android.os.Parcelable;

import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;

/**
 * How to reach a robot over the IoT cloud: this client's address (localAddress), the robot's
 * (remoteAddress), the engine type and the packet key. The cloud server itself is
 * serverAddresses[0]:serverPort, which the setting setting_iot_server gives.
 */
public class IotConfig implements Parcelable, Cloneable {
    public static boolean isTestMode;
    public static boolean debug;
    public static String[] serverAddresses = {null};
    public static int serverPort;
    /**
     * Request timeouts in ms; the first is the default.
     */
    public static int[] timeoutTable = {10000, 20000, 30000};

    /**
     * The engine's own address; engines are told apart by address and service type.
     */
    public String address;
    public BaseIotServiceEngine.ServiceType serviceType = BaseIotServiceEngine.ServiceType.Cloud;
    public boolean noResponse;
    /**
     * The packet key, as hex or as text.
     */
    public String key;
    public byte[] id = new byte[4];
    public byte[] mask = new byte[4];
    public byte flag;
    /**
     * How long a request waits for its reply, in ms; 0 for timeoutTable[0].
     */
    public int timeout;
    public String remoteAddress;
    public String localAddress;
    public String account;
    public String password;
    public boolean addressFlag;
    public boolean isServer;
    public transient IotManager.IotDataListener listener;

    public IotConfig() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        IotConfig config = (IotConfig) super.clone();
        config.id = id.clone();
        config.mask = mask.clone();
        return config;
    }

    protected IotConfig(Parcel in) {
        address = in.readString();
        String type = in.readString();
        serviceType = type == null ? null : BaseIotServiceEngine.ServiceType.valueOf(type);
        noResponse = in.readByte() != 0;
        key = in.readString();
        id = in.createByteArray();
        mask = in.createByteArray();
        flag = in.readByte();
        timeout = in.readInt();
        remoteAddress = in.readString();
        localAddress = in.readString();
        account = in.readString();
        password = in.readString();
        addressFlag = in.readByte() != 0;
        isServer = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(serviceType == null ? null : serviceType.name());
        dest.writeByte((byte) (noResponse ? 1 : 0));
        dest.writeString(key);
        dest.writeByteArray(id);
        dest.writeByteArray(mask);
        dest.writeByte(flag);
        dest.writeInt(timeout);
        dest.writeString(remoteAddress);
        dest.writeString(localAddress);
        dest.writeString(account);
        dest.writeString(password);
        dest.writeByte((byte) (addressFlag ? 1 : 0));
        dest.writeByte((byte) (isServer ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IotConfig> CREATOR = new Creator<IotConfig>() {
        @Override
        public IotConfig createFromParcel(Parcel in) {
            return new IotConfig(in);
        }

        @Override
        public IotConfig[] newArray(int size) {
            return new IotConfig[size];
        }
    };
}
