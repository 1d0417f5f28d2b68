/*
 * Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, not served): QRCodeView under the
 * short name (a.e) some callers use, with its Delegate as a.e.a_2 (a(text) found, a() no camera).
 */
package cn.bingoogolapple.qrcode.a;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;

public abstract class e extends QRCodeView {
    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScanBoxView newScanBoxView(Context context) {
        return new f(context);
    }

    @Override
    public f getScanBoxView() {
        return (f) super.getScanBoxView();
    }

    public interface a_2 extends QRCodeView.Delegate {
        void a(String result);

        void a();

        @Override
        default void onScanQRCodeSuccess(String result) {
            a(result);
        }

        @Override
        default void onScanQRCodeOpenCameraError() {
            a();
        }
    }
}
