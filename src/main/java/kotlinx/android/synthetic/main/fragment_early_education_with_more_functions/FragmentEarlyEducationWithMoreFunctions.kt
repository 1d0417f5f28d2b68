// Stands for the code the Kotlin Android Extensions plugin generates for layout
// fragment_early_education_with_more_functions (the plugin does not run in this Maven build):
// each view the fragment uses, found by its id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_early_education_with_more_functions

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.velleza.smartrobot.R
import ru.noties.scrollable.ScrollableLayout

val Fragment.mRefreshLayout get() = view.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)
val Fragment.mScrollableLayout get() = view.findViewById<ScrollableLayout>(R.id.mScrollableLayout)
val Fragment.mViewPager get() = view.findViewById<ViewPager>(R.id.mViewPager)
val Fragment.tabs get() = view.findViewById<TabLayout>(R.id.tabs)
val Fragment.rv_main_functions get() = view.findViewById<RecyclerView>(R.id.rv_main_functions)
val Fragment.mRobotBattery get() = view.findViewById<ImageView>(R.id.mRobotBattery)
val Fragment.mRobotBatteryPercent get() = view.findViewById<TextView>(R.id.mRobotBatteryPercent)
