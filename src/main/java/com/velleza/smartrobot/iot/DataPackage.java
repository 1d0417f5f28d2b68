/*
 * Holds one command exchange: the Api, an input map, an output string, raw content bytes, a
 * session id, source and destination addresses and an IotResponse. It is passed between components
 * as a Parcelable, and writeToParcel and readFromParcel must keep the same field order: session
 * id, content, out, IotResponse, source, destination, api. The input map is not written to the
 * parcel, so a copy read back has it null. Address keeps each address both as text and as bytes,
 * deriving one form from the other when it is created.
 */
package com.velleza.smartrobot.iot;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * @description：这个请求数据包包含了输入参数、数据包内容，以及消息指令等，该实体类并不是消息包
 */
public class DataPackage implements Parcelable, Serializable {

	
    private Address SrcAddr;

    private Address DestAddr;

    /**
     * -1 until a caller assigns a session id.
     */
    public int sessionId = -1;
    private Map<String, Object> in;

    private Api api;

    public byte[] content;

    private String out;

    IotResponse IotResponse;

    public static class Address implements Parcelable, Serializable {
        private static final long serialVersionUID = -9083086416112270587L;

        /**
         * Private, so addresses come only from the two create factories or from a parcel.
         */
        private Address() {

        }

        /**
         * Reads in the order writeToParcel writes: text, then bytes, then the flag as one byte.
         */
        protected Address(Parcel in) {
            addrStr = in.readString();
            addrByteArray = in.createByteArray();
            isUseHexStrConvertByteArray = in.readByte() != 0;
        }

        public String addrStr;

        public byte[] addrByteArray;

        /**
         * True when addrByteArray is the hex decoding of addrStr, or addrStr the hex form of the
         * bytes, rather than a UTF-8 conversion.
         */
        public boolean isUseHexStrConvertByteArray;

        /**
         * Returns null for null or empty text. Hex decoding is used only when it is requested and
         * PacketCodec.isHexString accepts the text; otherwise the bytes are the text in UTF-8. The
         * flag records which path was taken.
         */
        public static Address create(String addrStr, boolean useHexStrTobytes) {
            if (TextUtils.isEmpty(addrStr)) return null;
            Address address = new Address();
            address.addrStr = addrStr;
            if (useHexStrTobytes) {
                useHexStrTobytes = PacketCodec.isHexString(addrStr);//验证输入地址是否为十六进制字符串
            }
            address.isUseHexStrConvertByteArray = useHexStrTobytes;//为true时把16进制字符串转换为byte[]数组，否则把字符串转换为byte[]
            if (!useHexStrTobytes) {
                try {
                    address.addrByteArray = addrStr.getBytes("UTF-8");//用UTF-8把字符串转换为byte数组
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                address.addrByteArray = PacketCodec.hexToBytes(addrStr);
            }
            return address;
        }

        /**
         * Returns null for a null array. The text is the hex string when the bytes equal the first
         * entry of PacketCodec.ZERO_ID or FF_MASK, or when hex is requested; otherwise the bytes
         * are decoded as UTF-8.
         */
        public static Address create(byte[] addrByteArray, boolean useToHexString) {
            if (addrByteArray == null) return null;
            Address address = new Address();
            address.addrByteArray = addrByteArray;
            //判定是否将十六进制的byte[]数组转换成字符
            address.isUseHexStrConvertByteArray = PacketCodec.deepEquals(addrByteArray, PacketCodec.ZERO_ID[0])
                    || PacketCodec.deepEquals(addrByteArray, PacketCodec.FF_MASK[0]) || useToHexString;
            if (!address.isUseHexStrConvertByteArray) {
                //用UTF-8把byte数组转换为字符串
                try {
                    address.addrStr = new String(addrByteArray, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                address.addrStr = PacketCodec.toHexString(addrByteArray);
            }
            return address;
        }

        public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

            @Override
            public Address createFromParcel(Parcel in) {
                return new Address(in);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(addrStr);
            dest.writeByteArray(addrByteArray);
            dest.writeByte((byte) (isUseHexStrConvertByteArray ? 0x1 : 0x0));
        }
    }

    private static final long serialVersionUID = 7436342339007477202L;

    public Map<String, Object> getIn() {
        return in;
    }

    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public void setIn(Map<String, Object> in) {
        this.in = in;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }


    public DataPackage(){

    }

    /**
     * Each constructor sets only the fields it names, so sessionId stays -1 and both addresses
     * stay null.
     */
    public DataPackage(Api api, Map<String, Object> inParam){
        this.in = inParam;
        this.api = api;
    }

    public DataPackage(com.velleza.smartrobot.iot.IotResponse IotResponse, Api api) {
        this.api = api;
        this.IotResponse = IotResponse;
    }

    public DataPackage(String out, Api api) {
        this.out = out;
        this.api = api;
    }


    /**
     * Fills this instance in writeToParcel's order and leaves the input map untouched, so a
     * package built by CREATOR has it null.
     */
    public void readFromParcel(Parcel in) {
        this.sessionId = in.readInt();
        this.content = in.createByteArray();
        this.out = in.readString();
        IotResponse = in.readParcelable(IotResponse.class.getClassLoader());
        SrcAddr = in.readParcelable(Address.class.getClassLoader());
        DestAddr = in.readParcelable(Address.class.getClassLoader());
        this.api = in.readParcelable(Api.class.getClassLoader());
    }

    public static final Parcelable.Creator<DataPackage> CREATOR = new Parcelable.Creator<DataPackage>() {
        @Override
        public DataPackage createFromParcel(Parcel in) {
            DataPackage dataPackage = new DataPackage();
            dataPackage.readFromParcel(in);
            return dataPackage;
        }

        @Override
        public DataPackage[] newArray(int size) {
            return new DataPackage[size];
        }
    };

    public Address getSrcAddr() {
        return SrcAddr;
    }

    public void setSrcAddr(Address srcAddr) {
        SrcAddr = srcAddr;
    }

    public Address getDestAddr() {
        return DestAddr;
    }

    public void setDestAddr(Address destAddr) {
        DestAddr = destAddr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nested objects are written with writeParcelable; the Api constant writes only its numeric
     * id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessionId);
        dest.writeByteArray(this.content);
        dest.writeString(out);
        dest.writeParcelable(IotResponse, flags);
        dest.writeParcelable(this.SrcAddr, flags);
        dest.writeParcelable(this.DestAddr, flags);
        dest.writeParcelable(this.api, flags);
    }

    @Override
    public String toString() {
        // Leaves out the addresses, content, session id and IotResponse.
        return "DataPackage [in=" + in + ", out=" + out + ", api=" + api + "]";
    }


}
