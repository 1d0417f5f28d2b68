package com.velleza.smartrobot.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The robot's daily reminders, stored on the backend under the robot's serial number (_id).
 */
public class SHX520Alarmclock implements Serializable {
    private String _id;
    private List<SHX520AlarmClockEntity> SHX520AlarmClockEntity;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public List<SHX520AlarmClockEntity> getSHX520AlarmClockEntity() {
        return SHX520AlarmClockEntity;
    }

    public void setSHX520AlarmClockEntity(List<SHX520AlarmClockEntity> entities) {
        this.SHX520AlarmClockEntity = entities;
    }

    /**
     * One reminder: hour H, minute S, a remark and a mode (0 off). An entry without a time is
     * not in use.
     */
    public static class SHX520AlarmClockEntity implements Serializable {
        private int H = -1;
        private int S = -1;
        private String Remork;
        private int Mode;

        public boolean isUseable() {
            return H >= 0 && S >= 0;
        }

        public int getH() {
            return H;
        }

        public void setH(int h) {
            H = h;
        }

        public int getS() {
            return S;
        }

        public void setS(int s) {
            S = s;
        }

        public String getRemork() {
            return Remork;
        }

        public void setRemork(String remork) {
            Remork = remork;
        }

        public int getMode() {
            return Mode;
        }

        public void setMode(int mode) {
            Mode = mode;
        }
    }
}
