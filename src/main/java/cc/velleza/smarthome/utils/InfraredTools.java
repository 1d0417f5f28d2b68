package cc.velleza.smarthome.utils;

import android.content.Context;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.InfraredDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of remote-controlled appliances and the brands the robot's infrared codes cover
 * (res/raw/infrared_brands: "type id,brand,number of code groups;code groups separated by ;" per
 * line; InfraredPairActivity steps through the groups from index 1, after the number).
 */
public class InfraredTools {

    public enum InfraredDeviceType {
        Arc(1), TV(2), DVD(3), STB(4), Fan(5), Projector(6), IPTV(7);

        private final int id;

        InfraredDeviceType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static InfraredDeviceType getById(int id) {
            for (InfraredDeviceType t : values()) {
                if (t.id == id) return t;
            }
            return null;
        }
    }

    /**
     * "12;40;41" gives {12, 40, 41}.
     */
    public static int[] parseIndexRow(String indexRow) {
        if (indexRow == null || indexRow.trim().isEmpty()) return new int[0];
        String[] parts = indexRow.trim().split("[;,]");
        int[] codes = new int[parts.length];
        for (int i = 0; i < parts.length; i++) codes[i] = Integer.parseInt(parts[i].trim());
        return codes;
    }

    /**
     * The brands of a kind of appliance, each with its candidate code groups.
     */
    public static List<InfraredDevice> getDevices(Context context, InfraredDeviceType type) {
        List<InfraredDevice> devices = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.infrared_brands), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.split(",", 3);
                if (cols.length < 3 || !cols[0].trim().equals(String.valueOf(type.getId()))) continue;
                InfraredDevice device = new InfraredDevice();
                device.setInfraredType(type);
                device.setBrandName(cols[1].trim());
                device.setName(cols[1].trim());
                device.indexRow = cols[2].trim();
                devices.add(device);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return devices;
    }
}
