/*
 * Reuses the remote-control layout with its home key hidden. Five buttons share onClick, which
 * picks the TV command by view id, and the direction disk reports sectors to onSectorClick. Every
 * key press sends one command with a fresh commandCallback from the base.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.InfraredControlledTV;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.DiskView;

/**
 * 红外电视遥控: power, mute, menu, volume and the direction disk, each key sent once.
 */
public class InfraredControlledTVFragment extends BaseDeviceControlFragment implements View.OnClickListener, DiskView.DiskClickListener {
    private InfraredControlledTV tv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_controller_remote, container, false);
        // Precondition: device is an InfraredControlledTV by the time the view is created.
        tv = (InfraredControlledTV) device;
        // No TV command is bound to the layout's home key, so it is hidden rather than left
        // clickable.
        rootView.findViewById(R.id.btn_home).setVisibility(View.GONE);
        // Each of these five ids must exist in cy_fragment_controller_remote, or findViewById
        // returns null here.
        for (int id : new int[]{R.id.btn_power, R.id.btn_mute, R.id.btn_menu, R.id.btn_volume_up, R.id.btn_volume_down})
            rootView.findViewById(id).setOnClickListener(this);
        ((DiskView) rootView.findViewById(R.id.disk_direction)).setDiskClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // One callback is made per press, before the id is matched.
        BrandCallback cb = commandCallback();
        int id = v.getId();
        if (id == R.id.btn_power)
            tv.powerOnOff(cb);
        else if (id == R.id.btn_mute)
            tv.mute(cb);
        else if (id == R.id.btn_menu)
            tv.menu(cb);
        else if (id == R.id.btn_volume_up)
            tv.volumeUp(cb);
        else if (id == R.id.btn_volume_down)
            tv.volumeDown(cb);
    }

    /**
     * A press reports 0 right, 1 down, 2 left, 3 up, 4 OK; releases (5-9) send nothing.
     */
    @Override
    public void onSectorClick(int index) {
        // Indices above 4 match no case and send nothing.
        switch (index) {
            case 0:
                tv.keyRight(commandCallback());
                break;
            case 1:
                tv.keyDown(commandCallback());
                break;
            case 2:
                tv.keyLeft(commandCallback());
                break;
            case 3:
                tv.keyUp(commandCallback());
                break;
            case 4:
                tv.keyCenter(commandCallback());
                break;
        }
    }
}
