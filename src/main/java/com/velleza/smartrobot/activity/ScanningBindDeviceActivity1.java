/*
 * Scans a QR code with the camera, checks that it is a 14-digit serial number and sends a bind
 * request pairing that serial with the current user's login name. The camera preview opens in
 * onStart, spotting starts in onResume and the camera stops in onStop. The scan delegate stops
 * spotting on each decoded code and restarts the preview after a rejected code, a failed request
 * or when a result dialog is shown. Every bind outcome ends in a dialog that cannot be cancelled
 * and whose OK button closes the screen, while a camera open error closes it after a one-second
 * timer instead. A successful bind also broadcasts an update action that carries the serial.
 */
package com.velleza.smartrobot.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;

public class ScanningBindDeviceActivity1 extends BaseActivity {

    /**
     * Public and static, so the value outlives the instance; each load resets it to false and only
     * the camera-error callback sets it to true.
     */
    public static final boolean[] scanningFlag = { false };
    private QRCodeView zxingView;

    /**
     * Kept so a repeated camera error can cancel the earlier timer and onDestroy can cancel a
     * pending one before it calls finish().
     */
    private CountDownTimer finishTimer = null;
    /**
     * Mirrors whether the button last switched the light on, since the view is only told to open
     * or close it and is not asked for its state.
     */
    private boolean flashlightOn = false;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.bind_device);
    }

    private VellezaUser user;

    /**
     * Resets the per-screen flags, reads the logged-in user whose login name the bind request
     * uses, sizes the scan box and installs the scan, manual-input and flashlight handlers. The
     * lifecycle methods below use zxingView, which is assigned here.
     */
    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {

        scanningFlag[0] = false;
        flashlightOn = false;
        user = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);

        setContentView(R.layout.activity_scaning_bind_device1);
        initToolbar2();
        setToolbarBackground(getResources().getColor(
                                     R.color.toolbar_bgcolor));
        zxingView = (ZXingView) findViewById(R.id.zxingview);
        // The scan square's side is 30% of the stored screen height and its top edge sits 35%
        // down. For a height of 1000 px that gives a 300 px square starting 350 px from the top,
        // and the int cast drops any fraction.
        int screenHeight = VellezaConfig.getObject(VellezaConfig.Config.ScreenHeight,
                                         int.class);
        // 单独设置扫描框大小
        ScanBoxView scanBoxView = zxingView
                                    .getScanBoxView();
        scanBoxView.setBarcodeRectHeight((int) (screenHeight * 0.3));
        zxingView.getScanBoxView().setRectWidth((int) (screenHeight * 0.3));
        zxingView.getScanBoxView().setTopOffset((int) (screenHeight * 0.35));

        // One callback handles a camera that cannot be opened and one handles each decoded code.
        zxingView.setDelegate(new QRCodeView.Delegate() {

            @Override
            public void onScanQRCodeOpenCameraError() {
                ToastUtils.showToastRes(activity,
                                        R.string.tips_open_camera_failed);
                // The screen that opened this one asks for the camera again when it resumes.
                scanningFlag[0] = true;
                if (finishTimer != null) {
                    finishTimer.cancel();
                }
                // The count runs for 1000 ms and onTick is empty, so the only effect is finish()
                // about one second after start.
                finishTimer = new CountDownTimer(1000, 1500) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        finish();
                    }
                };
                finishTimer.start();
            }

            @Override
            public void onScanQRCodeSuccess(final String serialNumber) {
                Log.e(tag, "result:" + serialNumber);
                // Spotting stops so no second code is decoded while this one is handled; every
                // branch below later restarts it.
                zxingView.stopSpot();

                vibrate3();

                // Only a whole 14-digit number with a non-zero first digit is sent for binding.
                // "10000000000000" passes, while "01234567890123" or a 13-digit code fails.
                // Anything else shows a toast and runs the same startCamera/showScanRect/startSpot/
                // startSpotAndShowRect sequence used in onError.
                if (!TextUtils.isEmpty(serialNumber)
                    && serialNumber.matches("[1-9][0-9]{13}")) {
                    // Called before the bind request, like in onStop. Each later outcome runs the
                    // startCamera/showScanRect/startSpot/startSpotAndShowRect sequence.
                    zxingView.stopCamera();
                    // Sends the bind request through the shared executor. The anonymous requester
                    // builds the call, judges the reply and reports back through onResult or
                    // onError.
                    apiExecutor.executeRequest(Api.R_BindDevice_V1,
                                    new BaseRequester(activity) {

                        // Accepts a non-null result whose text starts with 6 or 7, such as "6" or
                        // "7:ok"; a reply like "5:x" does not pass this check.
                        @Override
                        public boolean isValid(Object result) {
                            return result != null
                                   && (result.toString().startsWith("6") || result
                                                                                    .toString()
                                                                                    .startsWith("7"));
                        }

                        @Override
                        public retrofit2.Call createRequest(Api api,
                                                     @ResponseType
                                                     Class responseType,
                                                     RequestParams requestParams) {
                            requestParams.setResultType(false,
                                                   String.class);
                            // The default device name joins login name and serial with an
                            // underscore. For login bob and serial 10000000000000 the body becomes
                            // {'LoginName':'bob','Serialnumber':'10000000000000','Name':'bob_10000000000000'}.
                            String loginName = user.getLoginName();
                            String defaultName = loginName
                                                 + "_"
                                                 + serialNumber;
                            String params = String
                                                    .format("{'LoginName':'%s','Serialnumber':'%s','Name':'%s'}",
                                                            loginName,
                                                            serialNumber,
                                                            defaultName);
                            return apiClient
                                            .request(api.name(), false,
                                                     params,
                                                     responseType,
                                                     requestParams);
                        }

                        @Override
                        public void onResult(Object result,
                                             boolean isSuccess) {
                            // On success the dialog is shown first, then the update broadcast
                            // carries the bound serial under the key willSelectedDevice.
                            if (isSuccess) {
                                showResultDialog(6, getString(R.string.tips_bind_successed));
                                Intent intent = new Intent(
                                        BaseFragment.ACTION_NEED_TO_UPDATE);
                                intent.putExtra(
                                        "willSelectedDevice",
                                        serialNumber);
                                activity.sendBroadcast(intent);
                            }
                            else {
                                String code = result.toString();
                                // Only the first character picks the message. Codes outside 2–5
                                // fall to default and show the generic bind failure dialog.
                                switch (code.charAt(0)) {
                                    case '2': // 2用户不存在
                                        showResultDialog(2, getString(R.string.tips_user_not_exist));
                                        break;
                                    case '3':// 3设备不存在
                                        showResultDialog(3, getString(R.string.tips_device_not_exist));
                                        break;
                                    case '4':// 4 设备已经被绑定
                                        showResultDialog(4, getString(R.string.tips_the_device_has_bound));
                                        break;
                                    case '5':// 5 设备已经被其他用户绑定
                                        String str = getString(R.string.tips_the_device_has_bound_by_other);
                                        // The extra comes first from the application-wide extras
                                        // map keyed by serial. Only when that is empty is it cut
                                        // from the code after its first colon, so "5:alice" yields
                                        // "alice". A code with no colon yields the whole code,
                                        // because indexOf gives -1 and substring(0) returns all of
                                        // it.
                                        String extra = VellezaApplication
                                                                        .getInstance().extras.get(serialNumber);
                                        if (TextUtils
                                                     .isEmpty(extra)) {
                                            try {
                                                int index = code
                                                                        .indexOf(":");
                                                extra = code
                                                                    .substring(index + 1);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // With no extra, the literal token [%1$s] is removed from
                                        // the message text; otherwise the text is formatted with
                                        // the extra as its first argument.
                                        if (TextUtils
                                                     .isEmpty(extra)) {
                                            str = str.replace("[%1$s]",
                                                              "");
                                        }
                                        else {
                                            str = String.format(str,
                                                                extra);
                                        }
                                        showResultDialog(5, str);
                                        break;
                                    default:
                                        showResultDialog(6, getString(R.string.tips_bind_fail_with_error));
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex) {
                            // A failed call shows the generic failure dialog. The camera restart
                            // sequence runs inside showResultDialog and then again here.
                            showResultDialog(6, getString(R.string.tips_bind_fail_with_error));
                            zxingView.startCamera();
                            zxingView.showScanRect();
                            zxingView.startSpot();
                            zxingView.startSpotAndShowRect();
                        }
                    });
                }
                else {
                    ToastUtils.showShortToastRes(
                                                 activity,
                                                 R.string.tips_no_scan_14_bit_serinumber);
                    zxingView.startCamera();
                    zxingView.showScanRect();
                    zxingView.startSpot();
                    zxingView.startSpotAndShowRect();
                }
            }
        });

        // Opens BindDeviceActivity without passing any scanned data.
        findViewById(R.id.btn_input)
                                    .setOnClickListener(
                                                        new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {

                                                                Intent intent = new Intent(
                                                                        ScanningBindDeviceActivity1.this,
                                                                        BindDeviceActivity.class);
                                                                startActivityWithAnimation(intent);
                                                            }
                                                        });

        findViewById(R.id.btn_flashlight).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // flashlightOn is cleared on creation and in onPause, when the light is off, so the
                // first tap after either takes openFlashlight().
                if (flashlightOn) {
                    flashlightOn = false;
                    zxingView.closeFlashlight();
                }
                else {
                    flashlightOn = true;
                    zxingView.openFlashlight();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the preview and scan rectangle each time the screen becomes visible; because onStop
     * releases the camera, returning from another screen reopens it here.
     */
    @Override
    protected void onStart() {

        super.onStart();
        // 开启预览
        zxingView.startCamera();
        zxingView.showScanRect();
    }

    /**
     * Restarts spotting each time the screen resumes, after onStart has opened the camera.
     */
    @Override
    protected void onResume() {

        super.onResume();
        zxingView.startSpot();
    }

    /**
     * Releases the camera whenever the screen is no longer visible; onStart opens it again.
     */
    @Override
    protected void onStop() {

        zxingView.stopCamera();
        super.onStop();
    }

    /**
     * Vibrates once for 200 ms. It is called for every decoded code, valid or not, and
     * Vibrator.vibrate needs the VIBRATE permission.
     */
    private void vibrate3() {

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Cleared here so the next flashlight tap after returning takes the openFlashlight() branch.
        flashlightOn = false;
    }

    /**
     * Releases the scanner view and cancels any pending finish timer before the superclass
     * teardown. zxingView is null-checked because it is assigned only in the setup method.
     */
    @Override
    protected void onDestroy() {
        if (zxingView != null) {
            zxingView.onDestroy();
        }

        if (finishTimer != null) {
            finishTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Restarts preview and spotting first, then shows the message in a dialog that back and
     * outside taps cannot dismiss, so the OK button is the only way out.
     */
    private void showResultDialog(int i, String tips) {
        zxingView.startCamera();
        zxingView.showScanRect();
        zxingView.startSpot();
        zxingView.startSpotAndShowRect();
        // 绑定结果提示框，确定后退出当前页面
        AlertDialog dialog = new AlertDialog.Builder(this)
                                                                                            .setTitle(
                                                                                                      R.string.bind_device)
                                                                                            .setPositiveButton(
                                                                                                               R.string.ok,
                                                                                                               new DialogInterface.OnClickListener() {

                                                                                                                   @Override
                                                                                                                   public void onClick(
                                                                                                                                       DialogInterface dialog,
                                                                                                                                       int which) {
                                                                                                                       dialog.dismiss();
                                                                                                                       finish();
                                                                                                                   }

                                                                                                               })
                                                                                            .setMessage(
                                                                                                        tips)

                                                                                            .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The application object serves as the show listener for the dialog.
        dialog.setOnShowListener(VellezaApplication.getInstance());
        dialog.show();
    }
}
