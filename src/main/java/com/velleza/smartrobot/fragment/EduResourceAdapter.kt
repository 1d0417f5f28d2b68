/*
 * Binds EduResource items into the fragment's two list pages. Each row gets a selector background
 * once, when its holder is created. bindItem then fills the name, performer, chapter, price and
 * age text and loads a round icon with Glide. A tap on a row opens the player with the tapped item
 * and the adapter's whole data list.
 */
package com.velleza.smartrobot.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.EduResourcePlayActivity
import com.velleza.smartrobot.entity.EduResource
import com.velleza.smartrobot.utils.CircleCropTransformation
import com.velleza.smartrobot.utils.ParentViewUtils
import com.velleza.smartrobot.view.StatedButton

class EduResourceAdapter(layoutResId: Int, private val fragment: EarlyEducationWithMoreFunctionsFragment) : BaseQuickAdapter<EduResource, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: EduResource) {

        bindItem(helper, item)
    }

    /**
     * The background is set once per created holder, not on every bind. Its normal drawable is a
     * white rectangle parsed from the described string, and listview_item_on is the selector's
     * other drawable.
     */
    override fun createBaseViewHolder(view: View): BaseViewHolder {
        val normal = StatedButton.parseSescribedBackgroundDrawable(fragment.context
                , "\$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}")
        ParentViewUtils.setBackground(view, StatedButton.newSelector(normal
                , fragment.context.resources.getDrawable(R.drawable.listview_item_on)))
        return super.createBaseViewHolder(view)
    }

    /**
     * The click listener is set again on every bind, so a recycled row always opens its current
     * item. The adapter's data is cast to an ArrayList of Parcelable to pass the whole list as an
     * extra.
     */
    protected fun bindItem(holder: BaseViewHolder, item: EduResource) {
        holder.itemView.apply {
            setOnClickListener {
                val temp = Intent(fragment.context, EduResourcePlayActivity::class.java).apply {
                    putExtra("Key_CurEduResource", item)
                    putParcelableArrayListExtra("Key_EduResourceList", this@EduResourceAdapter.data as ArrayList<out Parcelable>)
                }
                fragment.launchActivity(temp)
            }
        }
        val iconView = holder.getView<ImageView>(R.id.iv_edu_icon)
        (iconView.tag as? com.bumptech.glide.request.target.Target<*>)?.let { Glide.clear(it) }
        iconView.tag = Glide.with(fragment.context)
                .load(Uri.parse(item.icon))
                .transform(*arrayOf<com.bumptech.glide.load.resource.bitmap.BitmapTransformation>(CircleCropTransformation(fragment.context)))
                .placeholder(R.drawable.edu_default)
                .error(R.drawable.edu_default)
                .into(object : com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    // The loaded image, the placeholder and the error drawable (both edu_default)
                    // are each set as the view's background, not as its image source.
                    override fun onResourceReady(resource: com.bumptech.glide.load.resource.drawable.GlideDrawable, glideAnimation: com.bumptech.glide.request.animation.GlideAnimation<in com.bumptech.glide.load.resource.drawable.GlideDrawable>) {
                        ParentViewUtils.setBackground(holder.getView<ImageView>(R.id.iv_edu_icon), resource)
                    }

                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        ParentViewUtils.setBackground(holder.getView<ImageView>(R.id.iv_edu_icon), errorDrawable)
                    }

                    override fun onLoadStarted(placeholderDrawable: Drawable?) {
                        ParentViewUtils.setBackground(holder.getView<ImageView>(R.id.iv_edu_icon), placeholderDrawable)
                    }
                })
        holder.setText(R.id.tv_edu_name, item.name)
        holder.setText(R.id.tv_edu_performer, item.performer)
        // A chapter_count of 0 hides the chapter label; any other count is shown through
        // format_chapters.
        if (0 == item.chapter_count) {
            holder.setVisible(R.id.tv_edu_chapters, false)
        } else {
            holder.setVisible(R.id.tv_edu_chapters, true)
            holder.setText(R.id.tv_edu_chapters, String.format(fragment.context.getString(R.string.format_chapters), item.chapter_count))
        }
        // A price of exactly 0 shows free in grey. Any other price is formatted from its toString
        // in blue, so 9.9 becomes "9.9" inside format_price.
        if (0f == item.price) {
            holder.setText(R.id.tv_edu_price, R.string.free)
            holder.setTextColor(R.id.tv_edu_price, 0xFF767676.toInt())
        } else {
            holder.setText(R.id.tv_edu_price, String.format(fragment.context.getString(R.string.format_price), item.price.toString()))
            holder.setTextColor(R.id.tv_edu_price, 0xFF3B70F6.toInt())
        }
        // Replaces the raw performer text set above with the format_performer version.
        holder.setText(R.id.tv_edu_performer, String.format(fragment.context.getString(R.string.format_performer), item.performer))
        // The age range is written as "from-to", so ages 3 and 6 become "3-6" inside format_age.
        holder.setText(R.id.tv_edu_age, String.format(fragment.context.getString(R.string.format_age), item.age_from.toString() + "-" + item.age_to))
    }

}
