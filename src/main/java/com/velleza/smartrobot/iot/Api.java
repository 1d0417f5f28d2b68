/*
 * Lists the robot commands, each with a fixed numeric id, and hands out per-request sequence
 * numbers. A Parcel carries only the id, which createFromParcel maps back through getApiById; that
 * method scans all constants and returns null for an unknown id. nextIndex draws from one counter
 * shared by every constant and records which constant took each number, so getApiByIndex can find
 * the command later.
 */
package com.velleza.smartrobot.iot;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * @description： api操作封装
 */
public enum Api implements Parcelable {
    Test(0x0000_FFFF),//65535

    HeartPackage(0x0001),//1
    UnvarnishedTransmissionData(0x0002),//2


    SendActonGroupFile(0x0005),//5

    /**
     * 按名称执行动作组
     */
    ExcuteActionGroupByName(0x0009),//9

    GetActionGroupList(0x0012),//18

    ExcuteMandiAction(0x0014),//20

    PlayEducationResource(0x0015),//21

    ExcuteNetworkAction(0x0016),//22
    /**
     * 自检
     */
    ExcuteRobotCheckSelf(0x0017),//23

    RobotChat(0x0018),//24

    GetKfcRobotStates(0x0019),//25

    SetKfcRobotState(0x0020),//32
    ;


    /**
     * 索引范围
     */
    private static final int MaxValue = 0X1_0000;//最大不超过65536

    private int apiId;


    public int getApiId() {
        return apiId;
    }

    private Api(int apiId) {
        this.apiId = apiId;
    }


    public static final Parcelable.Creator<Api> CREATOR = new Parcelable.Creator<Api>() {

        public Api createFromParcel(Parcel in) {
            return Api.getApiById(in.readInt());
        }

        public Api[] newArray(int size) {
            return new Api[size];
        }
    };

    private static final class ApiIndex {
        public int index = 0;
        public SparseArray<Api> apiMap = new SparseArray<Api>(30);
    }

    private static final ApiIndex mApiIndex = new ApiIndex();

    /**
     * Outside test mode numbers run from 1 to 65536: when the counter equals MaxValue it resets to
     * 0 and is then incremented to 1. In test mode the number stays the same and its map entry
     * goes to the latest caller.
     */
    public int nextIndex() {
      synchronized (Api.class) {
        if (mApiIndex.index == MaxValue) {
            mApiIndex.index = 0;
        }
        if (!IotConfig.isTestMode) {
            mApiIndex.index++;//测试模式下指令编号保持不变
        }
        mApiIndex.apiMap.put(mApiIndex.index, this);
        return mApiIndex.index;
      }
    }

    /**
     * Reads and sets the shared counter, not a value kept per constant.
     */
    public int getIndex() {
        return mApiIndex.index;
    }

    public void setIndex(int index) {
        mApiIndex.index = index;
    }

    /**
     * Takes the Api.class lock, as nextIndex does; with remove set, the mapping is dropped after
     * it is read.
     */
    public synchronized static Api getApiByIndex(int index, boolean remove) {
        Api api = mApiIndex.apiMap.get(index, null);
        if (remove) {
            mApiIndex.apiMap.remove(index);
        }
        return api;
    }

    public static Api getApiById(int id) {
        for (Api api : Api.values()) {
            if (id == api.apiId) return api;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(apiId);
    }
}
