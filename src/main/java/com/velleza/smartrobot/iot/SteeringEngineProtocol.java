/*
 * Builds and checks frames for a servo command protocol. create fills a frame from an Api command
 * code and a payload, encode joins the parts and writes a byte checksum, and decode validates a
 * received frame and extracts its inner bytes. A frame runs header AC 5C, a length byte, the
 * command, the payload, a checksum slot and footer 0D.
 */
package com.velleza.smartrobot.iot;

import android.util.Log;

public class SteeringEngineProtocol {
    public enum Api {
        SetTimeMovement(0x1),
        SetSpeedMovement(0x2),
        SetLossPower(0x5),
        SetDeviation(0x8),
        ReadMotorControlVoltmeter(0x26),
        ReadCurrentInputVoltmeter(0x27),
        ReadCurrentInputElectricity(0x28),
        ReadStreeringEngineAngle(0x24),
        ReadCurrentTemperature(0x25),
        ReadBatteryVoltmeter(0x80),
        ReadBatteryCapacity(0x81);
        private int cmd;

        Api(int cmd) {
            this.cmd = cmd;
        }

        public int getCmd() {
            return cmd;
        }
    }

    private SteeringEngineProtocol() {

    }

    /**
     * The length byte counts the whole frame, payload plus six fixed bytes, so a 2-byte payload
     * gives 8; it is cast to a byte, so payloads over 249 bytes wrap.
     */
    public static SteeringEngineProtocol create(Api api, byte[] payload) {
        SteeringEngineProtocol param = new SteeringEngineProtocol();
        param.payload = payload;
        param.command[0] = (byte) (api.getCmd() & 0xff);
        param.length[0] = (byte) (param.header.length + (param.length.length + param.command.length + param.payload.length + param.reserved.length + param.footer.length));
        return param;
    }


    public byte[] header = new byte[]{(byte) 0xAC, (byte) 0x5C};
    public byte[] length = new byte[]{(byte) 0x00};
    public byte[] command = new byte[]{(byte) 0x00};
    public byte[] payload;
    /**
     * Placeholder byte that encode overwrites with the checksum.
     */
    public byte[] reserved = new byte[]{(byte) 0x00};
    public byte[] footer = new byte[]{0x0D};

    /**
     * 生成舵机协议
     *
     */
    public byte[] encode() {
        byte[] bytes = PacketCodec.concat(new byte[][]{header, length, command, payload, reserved, footer});
        byte check = 0x00;
        // Sums every byte except the last two, wrapping within a byte: the header alone gives 0xAC
        // + 0x5C = 0x108, which is kept as 0x08.
        for (int i = 0; i < bytes.length - 2; i++) {
            check += bytes[i];
        }
        bytes[bytes.length - 2] = (byte) (check & 0xff);
        return bytes;
    }

    public static byte[] decode(byte[] byps) {
        // Rejects frames of six bytes or fewer, frames whose length byte differs from the real
        // length, and frames with a wrong header or footer; the length byte is compared as a
        // signed value, so frames of 128 bytes or more never pass.
        if (byps == null || byps.length <= 6 || byps[2] != byps.length
                || byps[0] != (byte) 0xAC || byps[1] != (byte) 0x5C || byps[byps.length - 1] != (byte) 0x0D) {
            return null;
        }
        byte check = 0x00;
        for (int i = 0; i < byps.length - 2; i++) {
            check += byps[i];
        }
        if (check != byps[byps.length - 2]) {
            Log.e("SteeringEngineProtocol", "SteeringEngineProtocol校验未通过");
            return null;
        }
        // Returns the bytes from index 3, where the command byte sits, bounded by the checksum
        // position.
        byte[] payload = PacketCodec.copyRange(3, byps.length - 2, byps);
        return payload;
    }

}
