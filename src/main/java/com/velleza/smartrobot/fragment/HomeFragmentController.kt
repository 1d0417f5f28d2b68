/*
 * When the home fragment's view is created, colors its vertical divider with the accent color and
 * loads a fixed set of three banner images.
 */
package com.velleza.smartrobot.fragment

import android.view.View
import com.velleza.smartrobot.R
import com.velleza.smartrobot.ThemeColors

class HomeFragmentController constructor(private val homeFragment: HomeFragment) : FragmentCallbacks() {
    var enabled: Boolean = true
        private set

    override fun onViewCreated() {
        homeFragment.apply {
            // findViewById result is used without a null check, so the layout must contain this
            // divider.
            rootView.findViewById<View>(R.id.view_line_vertical).setBackgroundColor(ThemeColors.accentColor)
            flashView.setImageUris(arrayListOf("drawable://2131230826",
                    "drawable://2131230829", "drawable://2131230832"))

        }
    }
    fun onTabChanged(index: Int) {
    }
}
