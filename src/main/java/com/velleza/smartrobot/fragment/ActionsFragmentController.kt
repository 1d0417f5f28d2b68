/*
 * When the actions fragment's view is created, colors its tab layout with the accent color and
 * gives its banner a fixed list of three drawable images.
 */
package com.velleza.smartrobot.fragment

import android.graphics.Color
import com.velleza.smartrobot.ThemeColors

class ActionsFragmentController constructor(private val actionsFragment: ActionsFragment) : FragmentCallbacks() {

    /**
     * Only this class can change the flag, and nothing here does, so it stays true.
     */
    var enabled: Boolean = true
        private set


    override fun onViewCreated() {
        actionsFragment.apply {
            tabLayout.setTabTextColors(Color.BLACK, ThemeColors.accentColor)
            tabLayout.setSelectedTabIndicatorColor(ThemeColors.accentColor)
            bannerView.setImageUris(listOf("drawable://2131230826","drawable://2131230829","drawable://2131230832"))
        }
    }
}
