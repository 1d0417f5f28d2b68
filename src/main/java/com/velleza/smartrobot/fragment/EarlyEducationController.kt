/*
 * Adapts the early education fragment and the host activity's toolbar to the current robot type.
 * onViewCreated moves the fragment's battery indicator container into the activity's rightRipple
 * view and caches that view. Event 1 then shows or hides the cached view depending on whether the
 * current device has the HongKaiDesktopRobot type, and onVisibilityChanged and onDeviceBound both
 * re-run that check. onDeviceBound also fills and shows the flash banner for that type, and clears
 * and hides it otherwise.
 */
package com.velleza.smartrobot.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.gc.flashview.FlashView
import com.gc.flashview.listener.FlashViewListener
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.BaseActivity
import com.velleza.smartrobot.activity.MainActivity
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.Device
import com.velleza.smartrobot.entity.Device_Bind

class EarlyEducationController constructor(private val educationWithMoreFunctionsFragment: EarlyEducationWithMoreFunctionsFragment) : FragmentCallbacks() {
    /**
     * Set in onViewCreated to the toolbar view that now holds the battery container; while it is
     * null, onVisibilityChanged does nothing.
     */
    private var cachedView: View? = null
    /**
     * A true flag hides the cached view outright; a false flag re-runs event 1 so its visibility
     * follows the current device.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        cachedView?.run {
            if (visible) {
                visibility = View.GONE
            } else {
                onEvent(1, this)
            }
        }
    }

    override fun onEvent(eventId: Int, target: Any) {
        // Event ids mix the literal 1 with a view resource id, and any other id is ignored. Both
        // handled cases do nothing when there is no current device.
        when (eventId) {
            1 -> {
                VellezaConfig.getCurrentDevice()?.run {
                    if (DeviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type) {
                        (target as? ViewGroup)?.run {
                            visibility = View.VISIBLE
                            // Also shows the first child, which after onViewCreated is the moved
                            // battery container.
                            getChildAt(0)?.apply { visibility = View.VISIBLE }
                        }
                    } else {
                        (target as? View)?.visibility = View.GONE
                    }
                }
            }
            // Sets the title text to the home string for the HongKaiDesktopRobot type, and to the
            // early education string otherwise.
            R.id.toolbar_title -> {
                VellezaConfig.getCurrentDevice()?.run {
                    if (DeviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type) {
                        (target as? TextView)?.setText(R.string.home)
                    } else {
                        (target as? TextView)?.setText(R.string.early_edu)
                    }
                }
            }

        }
    }

    override fun onViewCreated() {
        educationWithMoreFunctionsFragment?.apply {
            // These casts are not null-checked, so a layout without either view throws here.
            val imageView = view.findViewById<View>(R.id.mFlashView) as FlashView
            imageView.visibility = View.GONE
            val battery = view.findViewById<View>(R.id.mRobotBattery) as ImageView
            // Detach the battery indicator's container so it can be moved into the toolbar
            val parent = (battery.parent as ViewGroup).apply {
                (this.parent as ViewGroup).removeView(this)
            }
            (hostActivity as? BaseActivity)?.apply {
                rightRipple?.let {
                    cachedView = it
                    // Visibility is applied before the children are swapped, so the first-child
                    // step in event 1 touches the old content.
                    onEvent(1, it)
                    (it as ViewGroup).run {
                        removeAllViewsInLayout()
                        // Replaces the container's layout params before adding it, so it is sized
                        // to its content inside the new parent.
                        parent.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        addView(parent)
                    }
                }
            }
        }
    }


    /**
     * Ignores the clicked page index; every click asks a MainActivity host to refresh with a null
     * argument, and other hosts are skipped.
     */
    private class PageClickListener constructor(private val device: Device, private val controller: EarlyEducationController) : FlashViewListener {
        override fun onClick(i: Int) {
            controller?.apply { (hostActivity as? MainActivity)?.refreshSteeringEngineData(null) }
        }
    }

    override fun onDeviceBound(entity: Device_Bind?) {
        entity?.Dev?.run device@{
            (hostActivity as? BaseActivity)?.rightRipple?.let {
                onEvent(1, it)
            }

            educationWithMoreFunctionsFragment?.apply {
                // Unlike the cast in onViewCreated, this nullable cast skips the banner step when
                // the view is missing.
                val flashView = view.findViewById<View>(R.id.mFlashView) as FlashView?
                flashView?.run {
                    if (DeviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type) {
                        visibility = View.VISIBLE
                        setImageUris(arrayListOf("drawable://2131230828", "drawable://2131230831", "drawable://2131230833"))
                        setOnPageClickListener(PageClickListener(this@device, this@EarlyEducationController))
                        // Worked example: a 750×300 drawable on a 1080-pixel screen gives 300 ×
                        // 1080 / 750 = 432. Multiplying before dividing keeps the integer result
                        // exact, and !! throws if no screen width is stored.
                        val drawable = resources.getDrawable(R.drawable.ad1_jiujiang)
                        // Scale the banner height to the screen width, keeping the drawable's aspect ratio
                        layoutParams.height = drawable.intrinsicHeight * VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Int::class.java)!! / drawable.intrinsicWidth
                    } else {
                        // Clearing the image list as well as hiding the banner means a later
                        // switch back reloads it from scratch.
                        setImageUris(arrayListOf())
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    fun onTabChanged(index: Int) {
    }


}
