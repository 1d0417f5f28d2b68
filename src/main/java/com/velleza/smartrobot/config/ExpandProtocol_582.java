/*
 * Lists the extended commands for the 582 device. Each pairs a numeric command code with an
 * optional key for its cloud data, null where the command has none. Helpers pack integers into
 * most-significant-first bytes and set or read single bits.
 */
package com.velleza.smartrobot.config;

// 582设备扩展协议
public enum ExpandProtocol_582 {

    // 发送红外代码
    SendInfaredCode(1, null),

    // 设置免扰时间
    SetNoDisturb(2, "NoDisturbDuration"),
    // 保存遥控器数据
    SavaRemoteControlData(3, "RemoteControlData"),
    // 设置睡眠检测
    SetSleepCheck(4, "SleepCheckSetting"),
    // 防脱落报警
    SetFallOffAlarm(5, "FallOffAlarmSetting"),
    // 时区设置
    SetTimeZone(6, "TimeZoneSetting"),
    // 游戏时间
    SetGameTime(7, "GameTimeSetting"),
    // 设备蓝牙名称
    SetDeviceBluetoothName(8, "DeviceBluetoothNameSetting"),
    // 超级闹钟
    SetSuperAlarmClock(9, "SuperAlarmClockSetting"),
    // 免扰设置
    SetNoDisturb2(10, "NoDisturbDurationSetting"),
    // 计时提醒设置
    SetTimerReminder(11, "TimerReminderSetting"),

    // 播放小朋友学习资料
    PlayEducationResource(12, null),

    ;

    private int cmd;
    public int getCmd() {
        return cmd;
    }
    private ExpandProtocol_582(int cmd, String cloudDataKey) {
        this.cmd = cmd;
        this.cloudDataKey = cloudDataKey;
    }
    private String cloudDataKey;
    public String getCloudDataKey() {
        return cloudDataKey;
    }

    public static byte[] intToBytes(int value, int lastBytes){

        // Keeps only the low lastBytes bytes, most significant first, capped at four:
        // intToBytes(0x1234, 2) gives {0x12, 0x34}, and intToBytes(0x1234, 1) gives {0x34}.
        if (lastBytes <= 0) return new byte[]{};

        if (lastBytes > 4) lastBytes = 4;
        byte[] result = new byte[lastBytes];

        for(int i = result.length - 1, j=0;
            i >= 0;
            i--, j++) {
            result[i] = (byte) ((value >> 8 * j) & 0xFF);
        }

        return result;
    }

    public static Integer bytesToInt(byte... data){

        if (data == null) return null;

        if (data.length <= 0) return null;

        byte[] buffer = data;
        // Shorter input is right-aligned with zero high bytes, and longer input keeps only its
        // last four, so {0x12, 0x34} reads as 0x1234. A four-byte array is read in place.
        if (data.length != 4)
            buffer = new byte[4];

        if (data.length > 4)
            System.arraycopy(data, data.length - 4, buffer, 0, buffer.length);
        else if (data.length < 4)
            System.arraycopy(data, 0, buffer, buffer.length - data.length, data.length);

        int value = 0;
        for(int i = buffer.length - 1, j = 0;
            i >= 0;
            i--, j++) {
            // Each byte is widened as unsigned, so 0xFF adds 255 rather than -1.
            value |= ((buffer[i] < 0 ? 256 + buffer[i] : buffer[i]) << 8 * j);
        }

        return value;
    }


    public static byte chanageBitValue(byte src, int bitIndex_From_0, int bitValue){
        // Any bitValue other than 1 clears the bit: chanageBitValue(0x00, 3, 1) gives 0x08.
        if(bitValue==0x01) return (byte) ((src|(0x01<<bitIndex_From_0))&0xFF);
        else return (byte) ((src&(~(0x01<<bitIndex_From_0)))&0xFF);
    }
    public static byte getBitValue(byte src, int bitIndex_From_0){
        return (byte) ((src>>bitIndex_From_0)&0x01);
    }
}
