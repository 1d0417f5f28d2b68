/*
 * Styles DeviceManageActivity elements by id. The unbind TextView gets a color list that uses the
 * theme color when not pressed and a fixed color when pressed. A non-empty bind-relationship
 * string maps to a fixed color string, and an empty one passes through. Null input and unknown ids
 * come back unchanged.
 */
package com.velleza.smartrobot.activity

import android.widget.TextView

import com.velleza.smartrobot.R
import com.velleza.smartrobot.ThemeColors
import com.velleza.smartrobot.utils.DrawableColorUtils

class DeviceManageStyler(private val activity: DeviceManageActivity) : ThemeStyler() {

    /**
     * casting compatibility test
     */
    fun <T> test(v: Any?, p: T?): Boolean
            = p != null
            && v != null
            && p::class.java == v::class.java

    @Suppress("UNCHECKED_CAST")
    override fun <T> styleFor(id: Int, v: T?): T? {
        if (v == null) {
            return v
        }

        val result: Any? = when (id) {
            R.id.btn_unbind -> {
                val view = v as? TextView
                if (null != view) {
                    view.setTextColor(DrawableColorUtils.createColorStateList(
                            arrayOf(intArrayOf(-android.R.attr.state_pressed), intArrayOf(ThemeColors.themeColor)),
                            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(0xFFD0B8B8.toInt()))))
                    return v
                }
                // A non-TextView under this id yields null, which the final check below turns back
                // into v.
                null
            }
            R.id.tv_bind_relationship -> {
                val string = v as? String
                if (string != null) {
                    return (if (string.isNotEmpty()) "#EC222A" else string) as T
                }
                null
            }
            -3 -> return v
            else -> v
        }

        // A result whose runtime class differs from the input's falls back to v, so the caller
        // gets back a value of the type it passed.
        return if (result != null && result::class.java == v::class.java) result as T else v
    }
}
