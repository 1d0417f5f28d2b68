/*
 * Lets a user request password recovery by entering a login name. initToolbar2 hides the left
 * toolbar button's group and replaces the right group's content with a white Close label that
 * finishes the activity. The send button checks the trimmed input and sends it through
 * R_FindPwdByLoginName_V2 with backslashes and single quotes escaped. It then shows an alert
 * chosen by the first character of the string result.
 */
package com.velleza.smartrobot.activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.utils.BaseRequester
import com.velleza.smartrobot.utils.ParentViewUtils
import com.velleza.smartrobot.utils.RequestParams
import com.velleza.smartrobot.view.EditTextClearable
import com.velleza.smartrobot.view.StatedButton

import retrofit2.Call

class ForgetPasswordActivity : BaseActivity() {
    override fun initToolbar2() {
        super.initToolbar2()
        toolbarTitle?.setText(R.string.forget_password)

        val leftGroup = leftButton?.let { ParentViewUtils.getParentGroup(it) }
        leftGroup?.visibility = View.GONE

        val group = rightButton?.let { ParentViewUtils.getParentGroup(it) }
        if (group != null) {
            group.removeAllViews()
            group.visibility = View.VISIBLE
            val textView = TextView(this)
            textView.textSize = 16f
            textView.setTextColor(0xffffffff.toInt())
            textView.gravity = Gravity.CENTER
            textView.setText(R.string.close)
            textView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The label is not clickable, so taps fall through to the group, whose listener
            // finishes the activity.
            textView.isClickable = false
            group.addView(textView)

            group.setOnClickListener {
                finish()
            }
        }
    }

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_forget_password)
        initToolbar2()
        setToolbarBackground(resources.getColor(R.color.toolbar_bgcolor))

        val tv_tips = findViewById<TextView>(R.id.tv_tips)
        tv_tips.text = String.format(getString(R.string.tips_forget_password), "v1.3_20180516")

        val et_email = findViewById<EditText>(R.id.et_email)
        EditTextClearable.addClearable(et_email)

        // Local helper shared by the empty-input check and every request outcome; a null title
        // shows the dialog without a title.
        fun showResultDialog(title: String?, tips: CharSequence) {
            val builder = AlertDialog.Builder(this)
            title?.let {
                builder.setTitle(it)
            }
            builder.setMessage(tips)
                    .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    .create()
                    .show()
        }

        val btn_send = findViewById<StatedButton>(R.id.btn_send)
        btn_send.setOnClickListener {
            val et_email = findViewById<EditText>(R.id.et_email)
            val s = et_email.text.toString().trim()
            // Blank or whitespace-only input shows a prompt and sends nothing.
            if (s.isEmpty()) {
                showResultDialog(getString(R.string.tips), getString(R.string.tips_input_register_name))
                return@setOnClickListener
            }

            apiExecutor.executeRequest(Api.R_FindPwdByLoginName_V2, object : BaseRequester() {

                override fun createRequest(api: Api, service: Class<*>, callback: RequestParams<*>): Call<*> {
                    // Asks for the result as a String, which onResult then casts and indexes.
                    callback.setResultType(false, String::class.java)
                    // Backslashes are escaped before quotes, because the other order would double
                    // the backslash added for each quote. For example, a'b becomes a\'b in the
                    // payload.
                    return apiClient.request(api.name, false, "{'_id':'${s.replace("\\", "\\\\").replace("'", "\\'")}','ext':''}", service, callback)
                }

                override fun onResult(result: Any?, isSuccess: Boolean) {
                    if (isSuccess) {
                        // Only the first character decides; any first character other than '1',
                        // '2' or '3' shows no dialog.
                        val retcode = (result as String)[0]
                        when (retcode) {
                            '1' -> showResultDialog(getString(R.string.tips), getString(R.string.tips_username_not_existed))
                            '2' -> showResultDialog(getString(R.string.tips), getString(R.string.tips_recver_password_no_existed_email))
                            '3' -> showResultDialog(getString(R.string.tips), String.format(getString(R.string.tips_send_password_to_email), s))
                        }
                    } else {
                        showResultDialog(getString(R.string.tips), getString(R.string.tips_error))
                    }
                }

                // A failed result and a thrown error both show the same generic error tip.
                override fun onError(t: Throwable) {
                    showResultDialog(getString(R.string.tips), getString(R.string.tips_error))
                }
            })
        }
    }

}
