/*
 * Styles LoginActivity elements by id. A TextView with the forgot-password id gets a color list
 * that uses the theme color when not pressed and a fixed color when pressed. Every other id passes
 * through untouched, and null input returns null.
 */
package com.velleza.smartrobot.activity

import android.widget.TextView

import com.velleza.smartrobot.R
import com.velleza.smartrobot.ThemeColors
import com.velleza.smartrobot.utils.DrawableColorUtils

class LoginStyler(private val activity: LoginActivity) : ThemeStyler() {
    @Suppress("UNCHECKED_CAST")
    override fun <T> styleFor(id: Int, v: T?): T? {
        return v?.let {
            val result: Any? = when (id) {
                R.id.tv_forget_password -> {
                    val view = it as? TextView
                    if (null != view) {
                        view.setTextColor(DrawableColorUtils.createColorStateList(
                                arrayOf(intArrayOf(-android.R.attr.state_pressed), intArrayOf(ThemeColors.themeColor)),
                                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(0x8FEE1616.toInt()))))
                    }
                    view
                }
                else -> it
            }
            // A result of a different runtime class falls back to the input, it.
            if ((result as Any)::class.java != it::class.java) it else result as T
        }
    }
}
