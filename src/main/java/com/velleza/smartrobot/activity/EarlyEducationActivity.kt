/*
 * Shows early-education categories in a grid filled from a network list request.
 * loadViewAndDataAfterOnCreate sets up the layout, computes the cell size from the shorter screen
 * side and the column count, attaches the adapter and calls onRefresh, which is also the
 * pull-to-refresh handler. A response with retcode 0 replaces classifications and notifies
 * CategoryGridAdapter, which reads that list and itemSize directly. Tapping a cell opens
 * SecondLevelClassificationListActivity with the tapped Classification as an extra.
 */
package com.velleza.smartrobot.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.IdaddyService
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.Classification
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.RequestParams
import com.velleza.smartrobot.utils.ViewUtils
import com.velleza.smartrobot.view.StatedButton

import retrofit2.Call
import retrofit2.Response

import kotlinx.android.synthetic.main.activity_early_education.*

class EarlyEducationActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    // Parsed from a string resource; it must be a non-zero integer, because itemSize divides by
    // it.
    private var columnCount: Int = 0
    // Cell size in pixels; icons use it as their minimum width and three quarters of it as their
    // minimum height.
    var itemSize: Int = 0
        private set
    private val adapter = CategoryGridAdapter()
    // Null until the first successful response; while it is null the adapter reports zero items.
    private var classifications: List<Classification>? = null

    inner class CategoryGridAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return classifications?.size ?: 0
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, rawConvertView: View?, parent: ViewGroup): View? {
            val classification = classifications?.get(position) ?: return rawConvertView
            val convertView = rawConvertView ?: View.inflate(activity, R.layout.item_edu, null)

            val icon = ViewUtils.ViewHolder.getCachedView(convertView, R.id.iv_icon) as StatedButton
            // For example, an itemSize of 200 gives a minimum height of 150 and a minimum width of
            // 200.
            icon.minHeight = itemSize * 3 / 4
            icon.minimumWidth = itemSize
            val name = ViewUtils.ViewHolder.getCachedView(convertView, R.id.tv_name) as TextView
            name.text = classification.cat_name

            // A category whose cat_id has no entry in CustomCatIconStore falls back to the
            // edu_default drawable.
            val texture = Classification.CustomCatIconStore[classification.cat_id]
            if (texture != null) {
                icon.setBackgroundResource(texture)
            } else {
                icon.setBackgroundResource(R.drawable.edu_default)
            }
            // The tag carries the Classification, so the shared click listener can tell which cell
            // was tapped.
            icon.tag = classification
            icon.setOnClickListener(itemClickListener)
            return convertView
        }

        /**
         * One listener instance serves every cell and reads the Classification back from the
         * clicked view's tag.
         */
        private val itemClickListener = View.OnClickListener {
            val intent = Intent(activity, SecondLevelClassificationListActivity::class.java)
            intent.putExtra("Classification_FFAB78365CB03", it.tag as Classification)
            startActivityWithAnimation(intent)
        }
    }

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_early_education)
        initToolbar2()
        setToolbarBackground(resources.getColor(R.color.toolbar_bgcolor))
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setColorSchemeColors(Color.rgb(0x2f, 0xdf, 0xbd))
        columnCount = resources.getString(R.string.gridview_item_cat_columns).toInt()
        // Throws NullPointerException if VellezaConfig holds no screen height or width.
        val screenHeight = VellezaConfig.getObject(VellezaConfig.Config.ScreenHeight, Int::class.java)!!
        val screenWidth = VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Int::class.java)!!
        // Example: a 1080x1920 screen with 3 columns and 16dp equal to 48px gives 1080 / 3 - 2 *
        // 48 = 264 px.
        itemSize = screenHeight.coerceAtMost(screenWidth) / columnCount - (columnCount - 1) * DensityUtils.dpToPx(activity, 16f)
        val gridView = findViewById<GridView>(R.id.mGridView)
        gridView.adapter = adapter
        // Loads the list at once instead of waiting for a pull gesture.
        onRefresh()
    }

    override fun initToolbar2() {
        super.initToolbar2()
        getToolbarTitle()?.setText(R.string.early_edu)
    }

    // #refresh#--------------------------------------------------------------------------------------------------------
    override fun onRefresh() {
        // Requests up to 50 items, starting at offset 0.
        val parmas = "{'offset':0,'limit':50,'cat_ids':['']}"

        apiClient.request("list", false, parmas, IdaddyService::class.java,
                object : RequestParams<JsonObject>() {

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        // The spinner stops before parsing, so it stops even if parsing throws.
                        mRefreshLayout.isRefreshing = false
                        try {
                            // A null body or a missing retcode, audioinfos or cats field throws
                            // into the catch below, which routes to onFailure. A non-zero retcode
                            // keeps the current list.
                            val jsonObject = response.body()!!
                            val retcode = jsonObject.get("retcode")
                            if (retcode.asInt == 0) {
                                val audioinfos = jsonObject.getAsJsonObject("audioinfos")
                                val catsJsonArray = audioinfos.getAsJsonArray("cats")
                                // 把json串转成实体列表
                                classifications = Gson().fromJson<List<Classification>>(catsJsonArray, object : TypeToken<List<Classification>>() {}.type)
                                adapter.notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onFailure(call, e)
                        }
                    }

                    // Only stops the refresh indicator; the grid keeps whatever list it last
                    // showed.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        mRefreshLayout.isRefreshing = false
                    }
                })
    }

}
