/*
 * Restyles the main activity's tab buttons with the theme colors, and switches the tab set between
 * four and two fragments depending on the bound device's type. Both methods work on state owned by
 * the MainActivity passed in: its tabButtons, its fragments array and its selectedTab index. Each
 * branch of updateForDevice acts only when the array has the other branch's size, so repeating a
 * call for the same device type changes nothing.
 */
package com.velleza.smartrobot.activity

import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.Fragment
import android.view.View
import com.quavarel.mobile.sdk.AppEnv
import com.velleza.smartrobot.R
import com.velleza.smartrobot.ThemeColors
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.Device_Bind
import com.velleza.smartrobot.fragment.ActionsFragment
import com.velleza.smartrobot.fragment.HomeFragment
import com.velleza.smartrobot.utils.DrawableColorUtils
import com.velleza.smartrobot.utils.ParentViewUtils
import com.velleza.smartrobot.view.StatedButton

/**
 * Keeps the MainActivity it styles and overrides the ThemeStyler hooks to act on that activity's
 * views and fragments.
 */
class MainTabController constructor(private val mainActivity: MainActivity) : ThemeStyler() {
    override fun applyTheme() {
        AppEnv.setProductProvider(3)
        mainActivity?.run {
            tabButtons.forEach {
                (it as StatedButton).apply {
                    // Only buttons that already have a pressed-layer drawable are changed. That
                    // drawable's bitmap is replaced by a tinted copy, and the text gets a
                    // two-state color list whose pressed state uses the accent color.
                    layerDownDrawable?.run {
                        layerDownDrawable = BitmapDrawable(DrawableColorUtils.tintBitmap(this.bitmap, ThemeColors.tintColor))
                        setTextColor(DrawableColorUtils.createColorStateList(
                                arrayOf(intArrayOf(-android.R.attr.state_pressed), intArrayOf(0xFFCCBBBC.toInt())),
                                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(ThemeColors.accentColor))))
                    }
                }
            }
        }
    }

    override fun updateForDevice(entity: Device_Bind?) {
        entity?.Dev?.run {
            // Devices of the HongKaiDesktopRobot type get the two-tab layout; any other type gets
            // the four-tab layout; a null entity or Dev changes nothing.
            if (DeviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type) {
                mainActivity?.apply {
                    // Collapsing runs only from the four-fragment layout. Afterwards the array has
                    // two entries, so old indices 2 and 3 become 0 and 1.
                    if (fragments.size == 4) {
                        supportFragmentManager.beginTransaction().apply {
                            remove(fragments[0] as Fragment)
                            remove(fragments[1] as Fragment)
                            fragments = arrayOf(fragments[2], fragments[3])
                            // The row hidden for each tab is the button's grandparent, covering
                            // buttons 1 and 2; a missing parent at either level skips that row.
                            val eduTab = ParentViewUtils.getParentGroup(tabButtons[1])
                            eduTab?.let { ParentViewUtils.getParentGroup(it) }?.let {
                                it.visibility = View.GONE
                            }
                            val myProfileTab = ParentViewUtils.getParentGroup(tabButtons[2])
                            myProfileTab?.let { ParentViewUtils.getParentGroup(it) }?.let {
                                it.visibility = View.GONE
                            }
                            // selectedTab is not rewritten here: a value of 3 shows what is now
                            // fragments[1], and any other value shows fragments[0].
                            show(fragments[if (selectedTab == 3) 1 else 0] as Fragment)
                            // Runs the transaction at once and does not throw if the activity's
                            // state has already been saved.
                            commitNowAllowingStateLoss()
                        }
                    }
                }
            } else {
                mainActivity?.apply {
                    if (fragments.size == 2) {
                        // New home and actions fragments take indices 0 and 1, and the two kept
                        // fragments move to 2 and 3, matching the four-fragment layout.
                        fragments = arrayOf(HomeFragment(), ActionsFragment(), fragments[0], fragments[1])
                        supportFragmentManager.beginTransaction().apply {
                            add(R.id.container, fragments[0] as Fragment, "tab0")
                            add(R.id.container, fragments[1] as Fragment, "tab1")
                            val eduTab = ParentViewUtils.getParentGroup(tabButtons[1])
                            eduTab?.let { ParentViewUtils.getParentGroup(it) }?.let {
                                it.visibility = View.VISIBLE
                            }
                            val myProfileTab = ParentViewUtils.getParentGroup(tabButtons[2])
                            myProfileTab?.let { ParentViewUtils.getParentGroup(it) }?.let {
                                it.visibility = View.VISIBLE
                            }
                            show(fragments[if (selectedTab == 3) 3 else 0] as Fragment)
                            commitNowAllowingStateLoss()
                            // A selectedTab of 1 is stored as 3 once the transaction has run; the
                            // show call above reads the value before this change.
                            if (selectedTab == 1) {
                                selectedTab = 3
                            }
                        }
                    }
                }
            }
        }
    }
}
