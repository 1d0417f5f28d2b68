/*
 * Shows the early-education tab: a four-column grid of function buttons above a two-page pager of
 * audio resource lists, plus a robot battery indicator. A device selection rebuilds functionList,
 * which the grid adapter reads by position. A click on a grid cell either launches an Intent,
 * relaunches a screen by code, or passes the cell's string id to the EarlyEducationController as a
 * tab change. A refresh starts a HotListThread that requests the weekly hot list and then, from
 * that response's callback, a second list; each result is parsed with Gson on the UI thread into
 * one of the two eduContentViews. onViewCreated builds those views and itemWidth, which the grid
 * adapter and the callbacks then rely on.
 */
package com.velleza.smartrobot.fragment

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velleza.smarthome.cylife.ui.fragments.MainFragment
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.ActionControlActivity
import com.velleza.smartrobot.activity.BaseActivity
import com.velleza.smartrobot.activity.ContactsActivity
import com.velleza.smartrobot.activity.CySmartHomeActivity
import com.velleza.smartrobot.activity.DailyRemindersActivity
import com.velleza.smartrobot.activity.EarlyEducationActivity
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity
import com.velleza.smartrobot.activity.SecondLevelClassificationListActivity
import com.velleza.smartrobot.activity.WifiQrActivity
import com.velleza.smartrobot.config.IdaddyService
import com.velleza.smartrobot.config.VellezaApplication
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.Classification
import com.velleza.smartrobot.entity.Device_Bind
import com.velleza.smartrobot.entity.EduResource
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.ParentViewUtils
import com.velleza.smartrobot.utils.RequestParams
import com.velleza.smartrobot.view.StatedButton
import retrofit2.Call
import retrofit2.Response
import kotlinx.android.synthetic.main.fragment_early_education_with_more_functions.*

class EarlyEducationWithMoreFunctionsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    // Width of one grid column, set in onViewCreated and 0 until then; the grid adapter sizes
    // cells and icons from it on first bind.
    var itemWidth: Int = 0
    // Each entry pairs a string resource with a drawable resource. The string is both the button
    // label and the button's view id, which the click listener switches on; the order here is the
    // grid order.
    private val defaultFunctions = arrayOf(
            intArrayOf(R.string.child_song, R.drawable.fun_nursery_rhymes)
            , intArrayOf(R.string.story, R.drawable.fun_story)
            , intArrayOf(R.string.music, R.drawable.fun_music)
            , intArrayOf(R.string.english, R.drawable.fun_english)
            , intArrayOf(R.string.sinology, R.drawable.fun_sinology)
            , intArrayOf(R.string.polular_science, R.drawable.fun_polular_science)
            , intArrayOf(R.string.classic, R.drawable.fun_classic)
            , intArrayOf(R.string.more, R.drawable.fun_more)
    )
    // List the grid adapter reads by position. It starts as a copy of defaultFunctions and is
    // rebuilt in onDeviceSelected, so it needs notifyDataSetChanged before the grid shows a
    // change.
    val functionList: MutableList<IntArray> = arrayListOf(*defaultFunctions)
    // Six static battery icons, indexed 0 to 5 by updateBattery; index 0 is also the fallback.
    private val batteryIcons = intArrayOf(R.drawable.charge0, R.drawable.charge1, R.drawable.charge2, R.drawable.charge3, R.drawable.charge4, R.drawable.charge5)
    // Looping charge animation built in onCreateView; it is null before that, so updateBattery
    // reaches it only through safe calls.
    private var chargeAnimation: AnimationDrawable? = null
    // The two pager pages: index 0 holds the hot list and index 1 the second list. The request
    // callbacks write to these fixed indexes, so the build order in onViewCreated must stay.
    val eduContentViews = ArrayList<RecyclerView>()

    init {
        // The controller is set at construction, so onDeviceSelected and onShown can forward to it
        // before any view exists.
        lifecycleListener = EarlyEducationController(this)
    }

    // Rebuilds the function list for the device type, then forwards the bind to the controller in
    // every case. When bind or its Dev is null, the list is left as it was.
    override fun onDeviceSelected(bind: Device_Bind?) {
        if (bind?.Dev != null) {
            val deviceType = bind.Dev.DeviceTypeID
            // the toolbar title is this tab's only while it is shown (the first tab for HongKai robots)
            if (!isHidden) onShown()
            // For this type, the list becomes 3 + 5 = 8 entries: wifi, reminders and intercom,
            // then the five remaining defaults in their original order.
            if (deviceType == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type) {
                // This robot has no sinology, popular science or classic content; its own functions go first
                functionList.clear()
                val temp = defaultFunctions.filter { it[0] != R.string.sinology && it[0] != R.string.polular_science && it[0] != R.string.classic }
                functionList.add(intArrayOf(R.string.wifi_connection, R.drawable.fun_wifi))
                functionList.add(intArrayOf(R.string.daily_reminders, R.drawable.fun_remindsy_1))
                functionList.add(intArrayOf(R.string.intercom_speaking, R.drawable.fun_intercom_speaking_1))
                functionList.addAll(temp)
            } else {
                functionList.clear()
                functionList.addAll(defaultFunctions)
            }
            // The grid is looked up through view, so before the view exists or before its adapter
            // is set the call is skipped. The list still changes and is read once the adapter is
            // created.
            view?.findViewById<RecyclerView>(R.id.rv_main_functions)?.adapter?.notifyDataSetChanged()
        }
        lifecycleListener.onDeviceBound(bind)
    }

    // Sets the host activity's toolbar title and hands the title view's id and the view itself to
    // the controller. Nothing happens if the context is not a BaseActivity or has no toolbarTitle.
    override fun onShown() {
        (context as? BaseActivity)?.toolbarTitle?.apply {
            setText(R.string.early_edu)
            lifecycleListener?.onEvent(id, this)
        }
    }

    // Starts the list refresh before inflating. It then builds the charge animation from six
    // frames of 300 ms each, so one full cycle lasts 1.8 s.
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        onRefresh()
        rootView = inflater?.inflate(R.layout.fragment_early_education_with_more_functions, null, false)
        chargeAnimation = AnimationDrawable().also {
            // Not one-shot, so the frames keep repeating until updateBattery stops the animation.
            it.isOneShot = false

            it.addFrame(resources.getDrawable(R.drawable.charge_0), 300)
            it.addFrame(resources.getDrawable(R.drawable.charge_1), 300)
            it.addFrame(resources.getDrawable(R.drawable.charge_2), 300)
            it.addFrame(resources.getDrawable(R.drawable.charge_3), 300)
            it.addFrame(resources.getDrawable(R.drawable.charge_4), 300)
            it.addFrame(resources.getDrawable(R.drawable.charge_5), 300)
        }
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic views (mRefreshLayout, mViewPager, tabs, mScrollableLayout,
        // rv_main_functions) resolve against the inflated root, so setup runs only when inflation
        // produced one.
        if (super.rootView != null) {
            mRefreshLayout.setOnRefreshListener(this)
            eduContentViews.clear()
            // Two pages, each a vertical list with its own EduResourceAdapter bound to it. Old
            // pages are cleared first, so every onViewCreated starts again with exactly two.
            for (i in 0..1) {
                eduContentViews.add(
                        RecyclerView(context).apply {
                            layoutManager = LinearLayoutManager(this@EarlyEducationWithMoreFunctionsFragment.context)
                            itemAnimator = DefaultItemAnimator()
                            EduResourceAdapter(R.layout.list_item_eduresource, this@EarlyEducationWithMoreFunctionsFragment).bindToRecyclerView(this)
                        }
                )
            }

            // Pager over the prebuilt RecyclerViews. Each page object is the view itself, so
            // isViewFromObject compares them directly, and instantiateItem adds the kept view
            // instead of inflating a new one.
            mViewPager.adapter = object : PagerAdapter() {
                override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
                    return view == `object`
                }

                override fun getCount(): Int {
                    return eduContentViews.count()
                }

                override fun instantiateItem(container: ViewGroup?, position: Int): Any {
                    val v = eduContentViews[position]
                    container?.addView(v)
                    return v
                }

                override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
                    container?.removeViewAt(position)
                }

                // Position 0 is titled hot_list; every other position gets wonderful_story.
                override fun getPageTitle(position: Int): CharSequence? {
                    return context.getString(
                            when (position) {
                                0 -> R.string.hot_list
                                else -> R.string.wonderful_story
                            })
                }
            }
            // setupWithViewPager makes one tab per page from getPageTitle. Fixed mode with fill
            // gravity splits the width evenly between the two tabs.
            tabs.setupWithViewPager(mViewPager)
            tabs.setTabMode(TabLayout.MODE_FIXED)
            tabs.tabGravity = TabLayout.GRAVITY_FILL
            mScrollableLayout.setDraggableView(tabs)
            // The scrollable header asks the visible page whether it can still scroll and passes
            // leftover fling distance to that same page, so the header and the list move as one.
            mScrollableLayout.setCanScrollVerticallyDelegate { eduContentViews[mViewPager.currentItem].canScrollVertically(it) }
            mScrollableLayout.setOnFlingOverListener { dy, duration -> eduContentViews[mViewPager.currentItem].smoothScrollBy(0, dy) }
            // Screen width from config minus eight 8 dp gaps; a null config value makes the !!
            // throw. For example, a 1080 px screen at density 3 gives 1080 − 24×8 = 888 px, so
            // itemWidth is 888 / 4 = 222.
            val padding = (VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Int::class.java)!! as Number).toInt() - DensityUtils.dpToPx(context, 8f) * 8
            itemWidth = padding / 4
            // Called after itemWidth is set, because the adapter derives cell width and icon scale
            // from it.
            setupFunctionGrid()
            lifecycleListener.onViewCreated()
        }

    }

    // Loads the weekly hot list first, then the story list
    class HotListThread(private val fragment: EarlyEducationWithMoreFunctionsFragment) : Thread() {
        /**
         * The request is issued from this worker thread. Its body asks for items 0 to 49 of the
         * hot_week list with verbose 0, and HotListCallback handles the reply.
         */
        override fun run() {
            fragment.settings.request("list", true, "{\"offset\":0,\"limit\":50,\"verbose\":0,\"listtype\":\"hot_week\"}"
                    , IdaddyService::class.java,
                    HotListCallback(this)
            )

        }

        /**
         * Handles the hot-list reply and chains the second request. Every view change it makes is
         * posted with runOnUiThread.
         */
        class HotListCallback(private val thread: HotListThread) : RequestParams<JsonObject>() {
            /**
             * Stops the refresh spinner. It is used only when the first request fails; in that
             * case the second request is never sent.
             */
            class HotListStopRefreshTask(private val callback: HotListCallback) : Runnable {
                override fun run() {
                    callback.thread.fragment.mRefreshLayout.isRefreshing = false
                }
            }

            /**
             * Parses the contents array into EduResource items through a TypeToken, because a
             * generic list type cannot be passed as a plain class, then replaces page 0's data.
             * The spinner is left running here; the second request's callback stops it.
             */
            class HotListFirstPageUpdater(private val array: JsonArray, private val callback: HotListCallback) : Runnable {

                override fun run() {
                    val list = Gson().fromJson<ArrayList<EduResource>>(array, object : TypeToken<ArrayList<EduResource>>() {

                    }.type)
                    callback.thread.fragment.eduContentViews[0].apply {
                        (adapter as BaseQuickAdapter<EduResource, BaseViewHolder>).setNewData(list)
                    }
                }
            }


            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                thread.fragment.activity.runOnUiThread(HotListStopRefreshTask(this))
            }

            /**
             * With retcode 0, page 0 is updated; any other code leaves page 0 unchanged, but the
             * second request is sent either way. A missing body or field, or a parse error, lands
             * in the catch, which calls onFailure: the spinner stops and the second request is not
             * sent.
             */
            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                if (response != null) {
                    try {
                        val temp = response.body()!!
                        val rt = temp.get("retcode").asInt
                        if (rt == 0) {
                            val contents = temp.getAsJsonObject("audioinfos").getAsJsonArray("contents")
                            thread.fragment.activity.runOnUiThread(HotListFirstPageUpdater(contents, this))

                        }
                        // The second request goes out only after the first reply arrives, so the
                        // two lists always load in this order.
                        thread.fragment.settings.request("list", true, "{'cat_ids':[6711],'chapter':1,'offset':0,'limit':50,'verbose':1}", IdaddyService::class.java,
                                ListCallback(this))

                    } catch (e: Exception) {
                        e.printStackTrace()
                        onFailure(call, e)
                    }
                }
            }

            /**
             * Ends the chain. The failure path, the non-zero retcode path and the success path
             * each stop the spinner, and on retcode 0 the parsed list replaces page 1's data.
             */
            class ListCallback(private val callback: HotListCallback) : RequestParams<JsonObject>() {

                override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                    callback.thread.fragment.activity.runOnUiThread({ callback.thread.fragment.mRefreshLayout.isRefreshing = false })
                }

                override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                    if (response != null) {
                        try {
                            val temp = response.body()!!
                            val rt = temp.get("retcode").asInt
                            if (rt == 0) {
                                val contents = temp.getAsJsonObject("audioinfos").getAsJsonArray("contents")
                                callback.thread.fragment.activity.runOnUiThread {
                                    callback.thread.fragment.mRefreshLayout.isRefreshing = false
                                    val list = Gson().fromJson<ArrayList<EduResource>>(contents, object : TypeToken<ArrayList<EduResource>>() {

                                    }.type)
                                    callback.thread.fragment.eduContentViews[1].apply {
                                        (adapter as BaseQuickAdapter<EduResource, BaseViewHolder>).setNewData(list)
                                    }
                                }

                            } else {
                                callback.thread.fragment.activity.runOnUiThread({ callback.thread.fragment.mRefreshLayout.isRefreshing = false })
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onFailure(call, e)
                        }
                    }
                }
            }
        }

    }

    // Each pull-to-refresh, and each onCreateView, starts a new HotListThread; overlapping
    // refreshes each run their own two-request chain.
    override fun onRefresh() {
        HotListThread(this).start()
    }

    // Four columns with vertical scrolling turned off, so the grid never scrolls by itself and the
    // outer layout does the scrolling.
    fun setupFunctionGrid() {
        rv_main_functions.layoutManager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_main_functions.setPadding(0, DensityUtils.dpToPx(context, 16f), 0, DensityUtils.dpToPx(context, 16f))
        rv_main_functions.itemAnimator = DefaultItemAnimator()

        rv_main_functions.adapter = object : RecyclerView.Adapter<FunctionViewHolder>() {
            // Computed once on the first bind and reused for every cell; a value of 0 means not
            // yet computed.
            private var cellWidth = 0
            private var drawableScale: Float = 0.0F

            // Switches on the clicked button's id, which onBindViewHolder sets to the entry's
            // string resource. Each branch either stores an Intent in temp or acts directly, and
            // the state code read here gates everything after the when.
            private val clickListener = View.OnClickListener {
                var temp: Intent? = null
                val code = (activity.application as VellezaApplication).getStateCode()

                val currentDevice = VellezaConfig.getCurrentDevice()

                when (it.id) {
                    R.string.smarthome -> if (0 < code) {
                        CySmartHomeActivity.launchWithFragment(context as BaseActivity, MainFragment())
                    }
                    R.string.daily_reminders -> {
                        temp = Intent(context, DailyRemindersActivity::class.java)
                    }
                    R.string.wifi_connection, R.string.wifi_qr -> {
                        // way is 2 only for the wifi_connection entry while the current device is
                        // of the DesktopRobot or HongKaiDesktopRobot type; wifi_qr, or any other
                        // device, gives 0.
                        val way = if (it.id == R.string.wifi_connection && currentDevice != null && (currentDevice.deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot.type || currentDevice.deviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type)) 2 else 0
                        temp = Intent(context, WifiQrActivity::class.java).apply {
                            putExtra("DeviceWifiConnectWay", way)
                        }
                    }
                    R.string.address_book -> {
                        temp = Intent(context, ContactsActivity::class.java)
                    }
                    R.string.more -> {
                        temp = Intent(context, EarlyEducationActivity::class.java)
                    }
                    // A device of the SmartRobot_JiaYuan type gets ActionControlActivity. Any
                    // other device is relaunched with code 113 when the state code is positive.
                    // With no current device, nothing is built.
                    R.string.video_monitor -> {
                        if (currentDevice != null) {
                            if (currentDevice.deviceTypeID == VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.type) {
                                temp = Intent(context, ActionControlActivity::class.java)
                            } else if (0 < code) {
                                LunchModeStartActivityForResultCompatibleActivity.relaunch(context, 113)
                            }
                        }

                    }
                    R.string.video_call -> if (0 < code) {
                        LunchModeStartActivityForResultCompatibleActivity.relaunch(context, 112)
                    }
                    R.string.intercom_speaking -> if (0 < code) {
                        LunchModeStartActivityForResultCompatibleActivity.relaunch(context, 115)
                    }
                    // Each content entry opens the second-level list with a Classification built
                    // from a fixed category number and the entry's own label, always under the
                    // same extra key.
                    R.string.child_song -> {
                        temp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                            putExtra("Classification_FFAB78365CB03", Classification(6707, context.getString(it.id)))
                        }
                    }
                    R.string.story -> {
                        temp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                            putExtra("Classification_FFAB78365CB03", Classification(6708, context.getString(it.id)))
                        }
                    }
                    R.string.music -> {
                        temp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                            putExtra("Classification_FFAB78365CB03", Classification(6948, context.getString(it.id)))
                        }
                    }
                    R.string.english -> {
                        temp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                            putExtra("Classification_FFAB78365CB03", Classification(7156, context.getString(it.id)))
                        }
                    }
                    R.string.sinology -> {
                        temp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                            putExtra("Classification_FFAB78365CB03", Classification(7716, context.getString(it.id)))
                        }
                    }
                    R.string.polular_science -> {
                        temp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                            putExtra("Classification_FFAB78365CB03", Classification(16815, context.getString(it.id)))
                        }
                    }
                    R.string.classic -> {
                        temp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                            putExtra("Classification_FFAB78365CB03", Classification(17164, context.getString(it.id)))
                        }
                    }

                }
                // This check runs after the when; the relaunch calls and the smarthome branch above
                // act only with code above zero. With code at zero or below, a built Intent or the
                // tab change is dropped, and a toast is shown instead.
                if (0 >= code) {
                    showToast(R.string.tips_no_controled_device)
                    return@OnClickListener
                }
                // When no Intent was built, the id goes to the controller's onTabChanged. That
                // covers the smarthome branch, the relaunch branches and any id without a branch,
                // and it also happens after those branches have already started their screen.
                if (null != temp) {
                    launchActivity(temp)
                } else {
                    (lifecycleListener as EarlyEducationController).onTabChanged(it.id)
                }
            }

            // Writes the entry's string id into the button's view id so the shared listener can
            // tell cells apart. The first bind fixes cellWidth at 85% of itemWidth: with 222 that
            // is 188. It also fixes the icon scale: 222 × 0.46 ≈ 102 px, so a 150 px-wide drawable
            // gets a scale of about 0.68.
            override fun onBindViewHolder(holder: FunctionViewHolder, position: Int) {
                val entry = functionList[position]
                holder.button.apply {
                    id = entry[0]
                    setOnClickListener(clickListener)
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    setText(entry[0])
                    val drawable = this@EarlyEducationWithMoreFunctionsFragment.context.resources.getDrawable(entry[1])

                    if (0 == cellWidth || 0f == drawableScale) {
                        cellWidth = (itemWidth * 0.85).toInt()

                        // Lists of more than six entries get smaller icons (46% of itemWidth
                        // instead of 60%); both lists built in onDeviceSelected have eight
                        // entries.
                        var temp = (itemWidth * if (6 < functionList.size) 0.46f else 0.6f)

                        drawableScale = temp / drawable.intrinsicWidth
                    }
                    params.width = cellWidth
                    params.topMargin = 0
                    setDrawableScale(drawableScale)
                    setBackgroundDrawable(null)
                    setDrawableScaleEnabled(true)
                    // The icon is set as the top compound drawable, so it sits above the label.
                    setCompoundDrawables(null, drawable, null, null)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FunctionViewHolder {
                return FunctionViewHolder(View.inflate(context, R.layout.rv_item_function, null))
            }

            override fun getItemCount(): Int {
                return functionList.size
            }

        }
    }

    // Expects the item layout's root to hold a ViewGroup whose first child is a StatedButton; any
    // other layout makes these casts throw when the holder is created.
    class FunctionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val button = (((itemView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)) as StatedButton
    }

    // Does nothing unless the battery view exists and its parent group is visible. State 1 shows
    // the looping charge animation with the percent. Any other state stops the animation and shows
    // a static icon chosen by value.
    fun updateBattery(RobotDeviceState: Int, value: Int) {
        if (null != mRobotBattery) {
            val parent = ParentViewUtils.getParentGroup(mRobotBattery)
            if (parent == null || parent.visibility != View.VISIBLE) {
                return
            }
            when (RobotDeviceState) {
                1 -> {
                    mRobotBatteryPercent.text = value.toString() + "%"
                    mRobotBattery.setBackgroundDrawable(chargeAnimation)
                    if (chargeAnimation?.isRunning == false) {
                        chargeAnimation?.start()
                    }
                }
                else -> {
                    chargeAnimation?.stop()
                    var icon = batteryIcons[0]

                    // Value bands map to icon indexes: for example 45 gives 2, anything from 51 to
                    // 80 gives 3, and 100 or more gives 5. Values below 0 match no band and keep
                    // index 0.
                    when (value) {
                        in 0..20 -> {
                            icon = batteryIcons[0]
                        }

                        in 21..40 -> {
                            icon = batteryIcons[1]
                        }


                        in 41..50 -> {
                            icon = batteryIcons[2]
                        }
                        in 51..60 -> {
                            icon = batteryIcons[3]
                        }

                        in 61..80 -> {
                            icon = batteryIcons[3]
                        }

                        in 81..99 -> {
                            icon = batteryIcons[4]
                        }

                        in 100..Int.MAX_VALUE -> {
                            icon = batteryIcons[5]
                        }
                    }
                    mRobotBattery.setBackgroundResource(icon)
                    mRobotBatteryPercent?.text = value.toString() + "%"
                }
            }
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
