/*
 * Adds a "mode" to an LED light: the user sets a colour, a brightness, a colour temperature and a
 * name, and ledLight.addMode sends them. show() opens the dialog with the light's id in its
 * arguments and an optional target fragment. onCreateView looks the light up through DeviceMgr and
 * hides controls that do not suit its type. On a colour light, the preview circle flagView toggles
 * between the colour picker and the name field, and OK switches to the name field first while the
 * name is empty. addMode callbacks are posted to the UI thread to show progress and toasts. On
 * success they report to the target fragment, or else the activity, with REQUEST_CODE before the
 * dialog closes.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.ColorLED;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.LEDLight;
import com.velleza.smarthome.cylife.FragmentHost;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceIconUtils;
import com.skydoves.multicolorpicker.MultiColorPickerView;

import java.lang.reflect.Method;

public class LedModeConfigDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {
    View flagView;
    Button okButton,closeButton;
    MultiColorPickerView colorPicker;
    /**
     * These are the values sent to addMode. They change only when the picker reports a colour or a
     * seek-bar drag ends, so an untouched control sends its default.
     */
    int colorTemp = 125, brightness = 125, color = Color.WHITE;
    /**
     * Taken from the attaching Context in onAttach, so the Context must implement
     * FragmentHost.HostProvider or the cast fails.
     */
    private FragmentHost dialogHost;
    private TextView colorLabel, colorTempLabel, brightnessLabel;
    private SeekBar colorTempSeekBar, brightnessSeekBar;
    /**
     * okDrawable is the OK button's own background, shown while it is enabled; cancelDrawable is
     * swapped in while it is disabled.
     */
    private Drawable okDrawable;
    private ViewGroup paletteContainer;
    /**
     * containerParams is changed in place. baseMargin keeps the margin from the layout, so the
     * toggle halves that figure each time instead of an already halved one.
     */
    private ConstraintLayout.LayoutParams containerParams;
    private int baseMargin;
    private GradientDrawable cancelDrawable, previewDrawable;
    private LEDLight ledLight;
    private EditText nameInput;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogHost = ((FragmentHost.HostProvider) context).getUiCallbacks();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dims what is behind the dialog to half, stretches it to full width and makes the window
        // background transparent.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cy_fragment_led_mode_config_dialog, null);
        flagView = rootView.findViewById(R.id.flagView);
        colorLabel = rootView.findViewById(R.id.tv_color);
        colorTempLabel = rootView.findViewById(R.id.tv_color_temp);
        brightnessLabel = rootView.findViewById(R.id.tv_brightness);
        nameInput=rootView.findViewById(R.id.et_name);
        this.paletteContainer = rootView.findViewById(R.id.mPaletteContainer);
        this.colorTempSeekBar = rootView.findViewById(R.id.seekbar_color_temp);
        this.brightnessSeekBar = rootView.findViewById(R.id.seekbar_brightness);
        this.colorPicker = rootView.findViewById(R.id.multiColorPickerView);

        // Both bars cover 0–255, the range of the colourTemp and brightness values sent to
        // addMode.
        colorTempSeekBar.setMax(255);
        brightnessSeekBar.setMax(255);

        this.okButton = rootView.findViewById(R.id.btn_ok);
        this.closeButton=rootView.findViewById(R.id.btn_close_dialog);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        this.okDrawable = okButton.getBackground();
        // The cast requires this drawable resource to be a GradientDrawable.
        this.cancelDrawable = (GradientDrawable)getResources().getDrawable(R.drawable.cy_btn_cancel_normal);

        this.colorPicker.setSelectedAlpha(1f);
        this.colorPicker.addSelector(getResources().getDrawable(R.drawable.cy_wheel),
                new com.skydoves.multicolorpicker.listeners.ColorListener() {
                    @Override
                    public void onColorSelected(com.skydoves.multicolorpicker.ColorEnvelope selectedColor) {
                        color = selectedColor.getColor();
                        previewDrawable.setColor(color);
                    }
                });

        previewDrawable = new GradientDrawable();
        previewDrawable.setShape(GradientDrawable.OVAL);
        previewDrawable.setStroke(2, 0xFF8A8A8A);
        // color starts as white, which is nonzero, so the preview begins with that colour.
        previewDrawable.setColor(color != 0 ? color : 0xFFF0F0F0);
        if (Build.VERSION.SDK_INT >= 16)
            flagView.setBackground(previewDrawable);
        else
            flagView.setBackgroundDrawable(previewDrawable);

        final SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One listener serves both bars and tells them apart by reference. Values are
                // copied only when a drag ends, not on every progress step.
                if (seekBar == colorTempSeekBar)
                    colorTemp = seekBar.getProgress();
                else if (seekBar == brightnessSeekBar)
                    brightness = seekBar.getProgress();
            }
        };

        this.colorTempSeekBar.setOnSeekBarChangeListener(barChangeListener);
        this.brightnessSeekBar.setOnSeekBarChangeListener(barChangeListener);

        containerParams = (ConstraintLayout.LayoutParams) paletteContainer.getLayoutParams();
        baseMargin = containerParams.leftMargin;

        this.flagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the colour picker and the name input. Name mode halves the
                // margins and centres the container. OK is enabled while the picker shows; in
                // name mode it is enabled when the name is non-blank, as in the text watcher.
                int margin = baseMargin;
                boolean isVisible = false;
                if(colorPicker.getVisibility()==View.VISIBLE){
                    nameInput.setVisibility(View.VISIBLE);
                    colorPicker.setVisibility(View.GONE);
                    // Example: with baseMargin 32 px, name mode uses 16 px. Picker mode goes back
                    // to the full 32 px because margin starts from baseMargin each time.
                    margin /= 2;
                    containerParams.verticalBias = 0.5f;
                }else{
                    nameInput.setVisibility(View.GONE);
                    colorPicker.setVisibility(View.VISIBLE);
                    containerParams.verticalBias = 0.68f;
                }
                containerParams.leftMargin = margin;
                containerParams.rightMargin = containerParams.leftMargin;
                if (Build.VERSION.SDK_INT >= 17) {
                    containerParams.setMarginStart(containerParams.leftMargin);
                    containerParams.setMarginEnd(containerParams.leftMargin);
                }
                isVisible = colorPicker.getVisibility() == View.VISIBLE
                        || !TextUtils.isEmpty(nameInput.getText().toString().trim());
                Drawable background = isVisible ? okDrawable : cancelDrawable;
                if (Build.VERSION.SDK_INT >= 16)
                    okButton.setBackground(background);
                else
                    okButton.setBackgroundDrawable(background);
                okButton.setEnabled(isVisible);
            }
        });

        // The "LedLightId" argument comes from show(). The id must name a device that is an
        // LEDLight, or this cast fails and getType below cannot run.
        ledLight = (LEDLight) DeviceMgr.getDeviceById(getArguments().getString("LedLightId"));

        // White, ceiling and dimming lights show only brightness and use the halved, centred
        // layout. Colour lights show the picker and preview and hide the name field. Temperature
        // lights add the temperature bar. Any other type keeps the layout's default visibility.
        switch (ledLight.getType()) {
            case CEILIING_LED:
            case WHITE_LED:
            case DIMMING_LED:
                containerParams.verticalBias = 0.5f;
                containerParams.leftMargin /= 2;
                containerParams.rightMargin = containerParams.leftMargin;
                if (Build.VERSION.SDK_INT >= 17) {
                    containerParams.setMarginStart(containerParams.leftMargin);
                    containerParams.setMarginEnd(containerParams.leftMargin);
                }
                this.colorPicker.setVisibility(View.GONE);
                this.colorLabel.setVisibility(View.GONE);
                this.flagView.setVisibility(View.GONE);
                this.colorTempSeekBar.setVisibility(View.GONE);
                this.colorTempLabel.setVisibility(View.GONE);
                break;

            case COLOR_LED:
                this.colorPicker.setVisibility(View.VISIBLE);
                this.colorLabel.setVisibility(View.VISIBLE);
                this.flagView.setVisibility(View.VISIBLE);
                this.colorTempSeekBar.setVisibility(View.GONE);
                this.colorTempLabel.setVisibility(View.GONE);
                this.nameInput.setVisibility(View.GONE);
                break;

            case TEMPADJUSTING_LED:
                containerParams.verticalBias = 0.5f;
                containerParams.leftMargin /= 2;
                containerParams.rightMargin = containerParams.leftMargin;
                if (Build.VERSION.SDK_INT >= 17) {
                    containerParams.setMarginStart(containerParams.leftMargin);
                    containerParams.setMarginEnd(containerParams.leftMargin);
                }
                this.colorPicker.setVisibility(View.GONE);
                this.colorLabel.setVisibility(View.GONE);
                this.flagView.setVisibility(View.GONE);
                this.colorTempSeekBar.setVisibility(View.VISIBLE);
                this.colorTempLabel.setVisibility(View.VISIBLE);
                break;
        }

        // Brightness controls are hidden when DeviceIconUtils says the light has none. brightness
        // then still sends its default of 125.
        if (!DeviceIconUtils.isBrightnessSupported(ledLight)) {
            this.brightnessLabel.setVisibility(View.GONE);
            this.brightnessSeekBar.setVisibility(View.GONE);
        }

        // Lights without a picker start with OK disabled until the name watcher sees a non-blank
        // name. Colour lights start enabled because the picker shows first.
        if (!(ledLight instanceof ColorLED)) {
            this.okButton.setEnabled(false);
            if (Build.VERSION.SDK_INT >= 16)
                okButton.setBackground(cancelDrawable);
            else
                okButton.setBackgroundDrawable(cancelDrawable);

        }

        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A name made only of spaces counts as empty, so it disables OK.
                boolean isEnabled = !TextUtils.isEmpty(editable.toString().trim());
                Drawable background = isEnabled ? okDrawable : cancelDrawable;
                if (Build.VERSION.SDK_INT >= 16)
                    okButton.setBackground(background);
                else
                    okButton.setBackgroundDrawable(background);
                okButton.setEnabled(isEnabled);
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close_dialog:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_ok:
                String name = nameInput.getText().toString().trim();
                // On a colour light, OK with the picker shown and no name only flips to the name
                // field. The toggle then disables OK until a name is typed.
                if(ledLight instanceof ColorLED && colorPicker.getVisibility() == View.VISIBLE && TextUtils.isEmpty(name)){
                    flagView.performClick();
                    return;
                }
                // Splits the ARGB int into 0–255 channels; >> binds tighter than &. Example:
                // 0xFF3366CC gives red 51, green 102 and blue 204.
                ledLight.addMode(name,color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, brightness,colorTemp,new BrandCallback() {
                    @Override
                    public void onStart() {
                        // Each callback posts through a view, so dialogHost is only called on the
                        // UI thread.
                        paletteContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogHost.showProgress(getResources().getString(R.string.cy_submitting));
                            }
                        });
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        paletteContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogHost.hideProgress();
                                dialogHost.showToast(ErrorMessages.format(errorCode,message));
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        paletteContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogHost.hideProgress();
                                dialogHost.showToast(R.string.cy_tips_operate_successed);
                                // A target fragment exists only when show() was given a sender.
                                // Otherwise the hosting activity's onActivityResult is called
                                // through reflection, and any failure is only printed.
                                Fragment targetFragment;
                                if((targetFragment=getTargetFragment()) != null){
                                    targetFragment.onActivityResult(REQUEST_CODE,Activity.RESULT_OK,null);
                                }
                                else{
                                    try{
                                        Method onActivityResultMethod=Activity.class.getDeclaredMethod("onActivityResult",int.class,int.class,Intent.class);
                                        if(onActivityResultMethod!=null){
                                            onActivityResultMethod.setAccessible(true);
                                            onActivityResultMethod.invoke(getActivity(),REQUEST_CODE,Activity.RESULT_OK,null);
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                // dismissAllowingStateLoss does not throw when the callback
                                // arrives after the activity has saved its state.
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * The same code is given to setTargetFragment in show() and passed back with RESULT_OK on
     * success.
     */
    private final static int REQUEST_CODE=-2004457882;

    /**
     * sender may be null, in which case the result goes to parentActivity through the reflective
     * call on success.
     */
    public static void show(AppCompatActivity parentActivity, Fragment sender, String ledLightID) {
        Bundle args=new Bundle();
        args.putString("LedLightId", ledLightID);
        LedModeConfigDialogFragment dialog = new LedModeConfigDialogFragment();
        dialog.setArguments(args);
        if(sender!=null){
            dialog.setTargetFragment(sender,REQUEST_CODE);
        }
        dialog.show(parentActivity.getSupportFragmentManager(), "ColorPaletteDialogFragment");
    }
}
