// Stands for the code the Kotlin Android Extensions plugin generates for layout
// activity_early_education (the plugin does not run in this Maven build): each view the screen
// uses, found by its id.
package kotlinx.android.synthetic.main.activity_early_education

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.GridView
import com.velleza.smartrobot.R

val Activity.mRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)
val Activity.mGridView get() = findViewById<GridView>(R.id.mGridView)
