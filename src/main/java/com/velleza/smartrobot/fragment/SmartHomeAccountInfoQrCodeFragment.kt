/*
 * Dialog fragment that shows a QR code carrying smart home account credentials. The static show
 * call stores account, password and provider id in the fragment's arguments, and onCreateView
 * reads them back. onCreateView also builds an encoded JSON payload, then after layout renders it
 * to a cached PNG sized to the image view and displays it. onStart styles the dialog window each
 * time it starts.
 */
package com.velleza.smartrobot.fragment

import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.CryptoUtils
import com.velleza.smartrobot.utils.QrCodeUtils
import org.json.JSONObject
import java.io.File

class SmartHomeAccountInfoQrCodeFragment : AppCompatDialogFragment() {

    companion object {
        /**
         * Returns without showing anything if any argument is null. The values travel in the
         * arguments Bundle so a recreated fragment can read them again.
         */
        @JvmStatic
        fun show(context: AppCompatActivity, account: String?, password: String?, productProviderId: Int?) {
            val type = productProviderId
            if (type == null || account == null || password == null) {
                return
            }
            val dialogFragment = SmartHomeAccountInfoQrCodeFragment().apply {
                arguments = Bundle().apply {
                    putString("Account", account)
                    putString("Password", password)
                    putInt("ProductProviderId", type)
                }
            }
            dialogFragment.show(context.supportFragmentManager, "SmartHomeAccountInfoQrCodeFragment")
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    private var account: String? = null
    private var password: String? = null
    /**
     * Placeholder until onCreateView reads the arguments.
     */
    private var productProviderId: Int? = -1

    override fun onStart() {
        super.onStart()
        // The !! throws if the dialog has no window. A transparent background and full width let
        // the layout's own shape fill the screen horizontally over a half dim.
        val window = dialog.window!!
        val layoutParams = window.attributes
        layoutParams.dimAmount = 0.5f
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawable(ColorDrawable(0))
        window.attributes = layoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_smarthome_account_info_qr_code, null)
        // arguments must have been set, as show() does, or this throws; a missing provider id
        // reads as 0.
        account = arguments!!.getString("Account")
        password = arguments!!.getString("Password")
        productProviderId = arguments!!.getInt("ProductProviderId")
        val sureTv = view.findViewById<Button>(R.id.btn_close)
        val iv = view.findViewById<ImageView>(R.id.iv_qr)
        val dialogLayout = view.findViewById<ConstraintLayout>(R.id.dialog_layout)
        sureTv.setOnClickListener { dismissAllowingStateLoss() }
        // Account and password are escaped and quoted by JSONObject.quote, while the provider id
        // is inserted as a bare number.
        val qrContent = CryptoUtils.encode("{\"productProvider\":${productProviderId},\"account\":${JSONObject.quote(account)},\"pwd\":${JSONObject.quote(password)}}", null)
        // The PNG uses the same cache-dir name on every show, so each dialog overwrites the
        // previous file.
        val path = StringBuilder().append(context?.cacheDir?.absolutePath).append(File.separator).append("wifi_qr.png").toString()
        // Posted so that the measured height and on-screen positions are read after layout.
        iv?.post {
            // The image view's height is used for both QR dimensions, so the code is square.
            val qrRedY = iv.measuredHeight
            val location = IntArray(2)
            iv.getLocationOnScreen(location)
            val y = location[1] + qrRedY
            // This reuses location, which from here on holds the dialog's position rather than the
            // image's.
            dialogLayout.getLocationOnScreen(location)
            val maxY = location[1] + dialogLayout.measuredHeight
            // Grow the dialog when the QR image would extend past its bottom edge
            if (y >= maxY) {
                val dialogLayoutLayoutParams = dialogLayout.layoutParams
                // Worked example: dialog top at 200, image bottom at 1500 and parent bottom
                // padding 20 give 1500 − 200 + 20 + 10 = 1330.
                dialogLayoutLayoutParams.height = y - location[1] + (iv.parent as ViewGroup).paddingBottom + 10
                dialogLayout.requestLayout()
            }
            // The launcher icon is passed in along with the content; if saving fails, the image
            // view stays empty.
            if (QrCodeUtils.saveToFile(qrContent, qrRedY, qrRedY, BitmapFactory.decodeResource(iv.resources, R.mipmap.ic_launcher), path)) {
                iv.setImageBitmap(BitmapFactory.decodeFile(path))
            }
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
