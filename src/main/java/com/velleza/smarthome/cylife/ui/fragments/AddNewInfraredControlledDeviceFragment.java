/*
 * Shows a form with name, brand, model and remote-model fields filled from the device in the
 * arguments. On OK it either adds the device to the remote control or modifies it. ResultCallback
 * carries the entered values, so that on success the local device object gets the returned id and
 * those values and is registered with DeviceDataCenter before the page closes.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.InfraredControlledDevice;
import com.quavarel.mobile.sdk.dev.RemoteControl;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;

/**
 * Adds a TV or air conditioner to the infrared remote ("IsAdd"), or edits one: its name, brand,
 * model and remote-control model (arguments "AddInfraredControlledDevice",
 * "InfraredRemoteControl").
 */
public class AddNewInfraredControlledDeviceFragment extends BaseSmartHomeFragment implements View.OnClickListener {
    private InfraredControlledDevice irDevice;
    private RemoteControl remoteControl;
    private boolean isAdd;
    private EditText nameInput, factoryInput, modelInput, rcModelInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must hold the device and, for saving, the remote; neither is checked for
        // null.
        Bundle args = getArguments();
        irDevice = (InfraredControlledDevice) args.getSerializable("AddInfraredControlledDevice");
        remoteControl = (RemoteControl) args.getSerializable("InfraredRemoteControl");
        // A missing "IsAdd" means edit mode.
        isAdd = args.getBoolean("IsAdd", false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        // 16 dp is converted to pixels for the screen's density.
        int padding = DensityUtil.dp2px(activity, 16);
        root.setPadding(padding, padding, padding, padding);
        // Each field starts with the device's current value, so an edit shows what is stored.
        nameInput = addInput(root, R.string.cy_hint_device_name, irDevice.getName());
        factoryInput = addInput(root, R.string.cy_hint_brand, irDevice.getFactory());
        modelInput = addInput(root, R.string.cy_hint_model, irDevice.getModel());
        rcModelInput = addInput(root, R.string.cy_hint_rc_model, irDevice.getRcModel());
        Button okButton = new Button(activity);
        okButton.setText(R.string.cy_ok);
        okButton.setOnClickListener(this);
        root.addView(okButton);
        rootView = root;
        return rootView;
    }

    private EditText addInput(LinearLayout root, int hintRes, String text) {
        EditText input = new EditText(activity);
        input.setHint(hintRes);
        input.setText(text);
        root.addView(input);
        return input;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is set only when the page is shown again with a host attached; it is the
        // device type's name.
        if (!hidden && host != null)
            host.setTitleText(irDevice.getType().getName());
    }

    @Override
    public void onClick(View v) {
        // The name is required after trimming; the other fields may be left empty.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            host.showToast(R.string.cy_tips_input_not_null);
            return;
        }
        String factory = factoryInput.getText().toString().trim(), model = modelInput.getText().toString().trim(),
                rcModel = rcModelInput.getText().toString().trim();
        // One callback object serves all three SDK calls and holds the trimmed values for
        // onSuccess.
        final ResultCallback cb = new ResultCallback(name, factory, model, rcModel);
        // Editing keeps the device's id and location and passes its type name with the new values.
        // Adding picks the call by type: an air conditioner uses addAirConditioner, and every
        // other type is added as a TV.
        if (!isAdd)
            remoteControl.modifyDevice(irDevice.getId(), name, irDevice.getLocation(), irDevice.getType().getName(),
                    factory, model, rcModel, cb);
        else if (irDevice.getType() == DeviceType.AIR_CONDITIONER)
            remoteControl.addAirConditioner(name, factory, model, rcModel, cb);
        else
            remoteControl.addInfraredControledTV(name, factory, model, rcModel, cb);
    }

    /**
     * Progress while saving; back to the remote's page once saved.
     */
    private class ResultCallback implements BrandCallback, DataCallback<String> {
        /**
         * Copies of the form values, written into irDevice in onSuccess.
         */
        private final String name, factory, model, rcModel;

        ResultCallback(String name, String factory, String model, String rcModel) {
            this.name = name;
            this.factory = factory;
            this.model = model;
            this.rcModel = rcModel;
        }

        @Override
        public void onStart() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showProgress(activity.getString(R.string.cy_submitting));
                }
            });
        }

        @Override
        public void onError(final int code, final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    host.showToast(ErrorMessages.format(code, message));
                }
            });
        }

        /**
         * Runs without posting; the device is updated here, and then onComplete posts the UI work.
         */
        @Override
        public void onSuccess(String devId) {
            // the new appliance joins the SDK's list (the remote's page and the home list show it)
            irDevice.setId(devId);
            irDevice.setName(name);
            // ctl_type gets the same type name that the page uses as its title.
            irDevice.setCtl_type(irDevice.getType().getName());
            irDevice.setFactory(factory);
            irDevice.setModel(model);
            irDevice.setRcModel(rcModel);
            // The device is fully updated before it is added, so the list receives the finished
            // object.
            DeviceDataCenter.addDevice(irDevice);
            onComplete();
        }

        @Override
        public void onComplete() {
            // Success hides progress, shows a toast and goes Back, which leaves this form.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    host.showToast(R.string.cy_tips_operate_successed);
                    activity.onBackPressed();
                }
            });
        }
    }
}
