/*
 * Recolors an ActionPlayActivity1 to the current theme. For each of its three button containers, a
 * StatedButton first child gets its bitmap background tinted with ThemeColors.tintColor. The tab
 * layout gets theme-colored selected text and a theme-colored indicator. Any other activity is
 * left unchanged.
 */
package com.velleza.smartrobot.activity

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build

import com.velleza.smartrobot.ThemeColors
import com.velleza.smartrobot.utils.DrawableColorUtils
import com.velleza.smartrobot.view.StatedButton

class ActionPlayThemeStyler(private val activity: BaseActivity) : ThemeStyler() {
    override fun applyTheme() {
        val playActivity = activity as? ActionPlayActivity1
        if (playActivity != null) {
            arrayOf(playActivity.sendActionButton, playActivity.previousButton, playActivity.nextButton)
                    .forEach {
                        val child = it?.getChildAt(0)
                        val statedButton = child as? StatedButton
                        if (null != statedButton) {
                            val d = statedButton.background
                            // Assumes the background is a BitmapDrawable; any other drawable type
                            // makes this cast throw ClassCastException.
                            val bitmap = (d as BitmapDrawable).bitmap
                            val drawable = BitmapDrawable(playActivity.resources, DrawableColorUtils.tintBitmap(bitmap, ThemeColors.tintColor))
                            // API 16 and newer set the background property; older versions fall
                            // back to setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= 16) {
                                statedButton.background = drawable
                            } else {
                                statedButton.setBackgroundDrawable(drawable)
                            }
                        }
                    }
            playActivity.tabLayout.setTabTextColors(Color.BLACK, ThemeColors.themeColor)
            playActivity.tabLayout.setSelectedTabIndicatorColor(ThemeColors.themeColor)
        }
    }
}
