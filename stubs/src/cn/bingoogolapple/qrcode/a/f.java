/*
 * Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, not served): ScanBoxView under the
 * short name (a.f) some callers use.
 */
package cn.bingoogolapple.qrcode.a;

import android.content.Context;

import cn.bingoogolapple.qrcode.core.ScanBoxView;

public class f extends ScanBoxView {
    public f(Context context) {
        super(context);
    }
}
