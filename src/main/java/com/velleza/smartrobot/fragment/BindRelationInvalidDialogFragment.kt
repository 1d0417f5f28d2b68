/*
 * Shows a full-screen dialog whose bottom-anchored card is built entirely in code: a title, tips
 * text, a code input with a resend button gated by a 60-second countdown, and a confirm button.
 * showDialog writes the texts and request code into the arguments and picks a fragment manager.
 * onCreateView reads them back, builds a full-size root that dismisses on outside taps, and asks
 * buildContentView for the card, which is built only when the request code equals one of the two
 * view ids. Confirming sends the trimmed code through onActivityResult to the target fragment, or
 * else to the host activity by reflection. onDestroyView cancels the countdown timer that
 * buildContentView creates.
 */
package com.velleza.smartrobot.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.annotation.IdRes
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.velleza.smartrobot.R

/**
 * Dialog fragment for entering a code. The request code doubles as the selector in
 * buildContentView, so callers must pass titleId or tipsId for any card to appear.
 */
class BindRelationInvalidDialogFragment : AppCompatDialogFragment() {
    companion object {
        /**
         * Extra key under which the confirm button puts the trimmed input code into the result
         * Intent.
         */
        private const val keyInvalidCode = "Key_InvalidCode"
        /**
         * Extra key under which the result Intent carries this fragment's whole arguments Bundle,
         * so the receiver gets back what showDialog stored.
         */
        private const val keyExtraData = "Key_ExtraData"
        // View ids assigned in code, outside the generated resource id range
        @IdRes
        private const val titleId = 0xFF0001
        @IdRes
        private const val tipsId = 0xFF0002

        /**
         * Kotlin-side accessor. readInvalidCodeKey returns the same key and is the one exposed to
         * Java as a static.
         */
        fun getInvalidCodeKey() = keyInvalidCode
        fun getExtraDataKey() = keyExtraData
        @JvmStatic
        fun readInvalidCodeKey() = keyInvalidCode
        @JvmStatic
        fun readExtraDataKey() = keyExtraData
        @JvmStatic
        fun getTitleViewId(): Int = titleId

        /**
         * Reuses any arguments already on the passed instance and adds the request code and texts
         * to them. The texts are read back in onCreateView under the same capitalised keys.
         */
        @JvmStatic
        fun showDialog(
            activity: AppCompatActivity,
            requestCode: Int,
            targetFragment: Fragment?,
            title: String?,
            tips: String?,
            btnGetText: String?,
            btnConfirmText: String?,
            bindRelationInvalidDialogFragment: BindRelationInvalidDialogFragment
        ) {
            val argument = bindRelationInvalidDialogFragment.arguments ?: Bundle()
            argument.putInt("ReqCode", requestCode)
            argument.putString("Title", title)
            argument.putString("Tips", tips)
            argument.putString("BtnGetText", btnGetText)
            argument.putString("BtnConfirmText", btnConfirmText)
            bindRelationInvalidDialogFragment.arguments = argument
            // Only with a target does targetRequestCode become non-zero. Without one, onCreateView
            // falls back to the "ReqCode" argument.
            targetFragment?.let { bindRelationInvalidDialogFragment.setTargetFragment(it, requestCode) }
            // A target fragment means the dialog joins that fragment's manager. Otherwise the
            // activity's support manager is used.
            bindRelationInvalidDialogFragment.show(if (targetFragment == null) activity.supportFragmentManager else targetFragment.fragmentManager, "BindRelationInvalidDialogFragment")
        }

        /**
         * Builds a StateListDrawable with one GradientDrawable per state entry. Each entry is a
         * two-element array: [stateSet, values]. values[0] is the fill colour, and if values has
         * three or more items, values[1] is the stroke colour and values[2] the stroke width. Any
         * malformed or null entry makes the whole call return null, and the states added so far
         * are discarded.
         */
        fun createStateDrawable(
            shape: Int,
            /*
            * 8：每个角独立设置
            * 4：每组独立设置
            * 1设置全部
            * */
            radius: FloatArray?,
            vararg stateValueAndConfigs: Array<IntArray?>?
        ): StateDrawable? {
            val stateDrawable = StateDrawable()
            stateValueAndConfigs.forEach {
                // An entry that is null or does not hold exactly two arrays aborts the whole
                // drawable.
                if (it == null || it.count() != 2) {
                    return null
                }
                val stateSet = it[0]
                val value = it[1]
                if (stateSet == null || value == null) {
                    return null
                }
                val gradientDrawable = GradientDrawable().also {
                    it.shape = shape
                    radius?.let { r ->
                        when (r.count()) {
                            1 -> it.setCornerRadius(r[0])
                            8 -> it.cornerRadii = radius
                            // Expands four radii into GradientDrawable's eight x/y values by
                            // repeating each one. For example, [0, c, c, 0] becomes
                            // [0,0,c,c,c,c,0,0], which rounds only the top-right and bottom-right
                            // corners.
                            4 -> it.cornerRadii = FloatArray(8).mapIndexed { index, _ -> radius[index / 2] }.toFloatArray()
                        }
                    }
                    it.setColor(value[0])
                    if (value.count() >= 3) {
                        it.setStroke(value[2], value[1])
                    }
                }
                // StateListDrawable uses the first state set that matches. Callers list the
                // pressed state before the not-pressed state, which is written as the negative
                // attribute.
                stateDrawable.addState(stateSet, gradientDrawable)
            }
            return stateDrawable
        }

        /**
         * StateListDrawable that also records every added state set and drawable pair in its own
         * list, alongside the platform's internal storage.
         */
        class StateDrawable : StateListDrawable() {
            private val entries: MutableList<StateEntry> = mutableListOf()
            override fun addState(stateSet: IntArray, drawable: Drawable) {
                super.addState(stateSet, drawable)
                entries.add(StateEntry().also {
                    it.stateSet = stateSet
                    it.drawable = drawable
                })
            }
            inner class StateEntry {
                var stateSet: IntArray? = null
                var drawable: Drawable? = null
            }
        }
    }

    /**
     * Title, tips and button texts are filled from the arguments in onCreateView, before
     * buildContentView reads them.
     */
    private var title: String? = null
    private var tips: String? = null
    var btnGetText: String? = null
        private set
    private var btnConfirmText: String? = null
    /**
     * Set in onCreateView from targetRequestCode, or from the "ReqCode" argument when that is 0.
     * It is then passed to buildContentView as the view-id selector.
     */
    private var requestCode: Int = 0
    /**
     * Created in buildContentView and nulled in onDestroyView. It stays null until a card has been
     * built.
     */
    var countDownTimer: CountDownTimer? = null
        private set

    /**
     * Adding 0.5 rounds to the nearest pixel. For example, 5dp at density 2.75 gives 13.75 + 0.5 =
     * 14.25, which becomes 14px.
     */
    fun dpToPx(dp: Float): Int {
        return (dp * requireContext().resources.displayMetrics.density + 0.5f).toInt()
    }

    fun setBackgroundCompat(v: View, drawable: Drawable?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.background = drawable
        } else {
            v.setBackgroundDrawable(drawable)
        }
    }

    /**
     * Cancelling here stops onTick and onFinish from writing to a button whose view hierarchy is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Called on a resend tap after the button has already been disabled. resetView, when invoked,
     * greys the button, clears the input and restarts the countdown. The default body never
     * invokes it, so the button stays disabled after the tap.
     */
    open fun onResendClicked(btnGet: View, resetView: (() -> Unit)?) {

    }

    // Hook for subclasses to adjust layout params before they are applied
    open fun <T> adjustLayoutParams(what: Int, params: T): T {
        return params
    }

    /**
     * Builds the card and adds it to container itself, then returns it. Because the card already
     * has a parent, onCreateView does not add it again. Any other request code returns null and
     * leaves the dialog with only its empty, tappable root.
     */
    open fun buildContentView(container: ConstraintLayout, @IdRes requestCode: Int): View? {
        when (requestCode) {
            titleId,
            tipsId -> {
                val context = requireContext()
                val titleLayoutMargin = dpToPx(16F)

                // The card spans the parent's width through MATCH_CONSTRAINT and is pinned to the
                // bottom. Tapping inside it only hides the keyboard, which keeps the tap from
                // reaching the root's dismiss listener.
                val titleLayout = ConstraintLayout(context).also { layout ->
                    layout.setBackgroundColor(Color.WHITE)
                    layout.setPadding(titleLayoutMargin, titleLayoutMargin, titleLayoutMargin, titleLayoutMargin)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layout.setPaddingRelative(titleLayoutMargin, titleLayoutMargin, titleLayoutMargin, titleLayoutMargin)
                    }
                    layout.setOnClickListener {
                        (layout.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(layout.windowToken, 0)
                    }
                    layout.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT).also {
                        it.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        it.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    container.addView(layout)

                    val screenHeight = context.resources.displayMetrics.heightPixels
                    val visibleRectangle = Rect()
                    // Runs on every layout pass of the container and keeps the card above the soft
                    // keyboard, relying on the adjust-resize mode set in onCreateView.
                    container.viewTreeObserver.addOnGlobalLayoutListener {
                        val observer = container.viewTreeObserver
                        if (observer.isAlive) {
                            val frame = dialog!!.window!!
                            frame.decorView.getWindowVisibleDisplayFrame(visibleRectangle)
                            val layoutParams = layout.layoutParams as ViewGroup.MarginLayoutParams

                            // A visible frame shorter than the screen means something, normally
                            // the keyboard, covers the bottom. For example, a screen height of
                            // 2000 with a visible bottom of 1200 gives a gap of 800. A card
                            // measuring 600 then gets a bottom margin of 800.
                            if (visibleRectangle.bottom < screenHeight) {
                                val max = screenHeight - visibleRectangle.bottom
                                // The margin is applied only when it is still 0. Changing
                                // layoutParams triggers another layout pass, and this check stops
                                // the listener from reapplying the margin on every pass.
                                if (max > layout.measuredHeight && layoutParams.bottomMargin == 0) {
                                    layoutParams.bottomMargin = max
                                    layout.layoutParams = adjustLayoutParams(1, layoutParams)
                                }
                            } else if (layoutParams.bottomMargin != 0) {
                                layoutParams.bottomMargin = 0
                                layout.layoutParams = layoutParams
                            }
                        }
                    }

                    TextView(context).also {
                        it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).also {
                            it.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            it.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                            it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        }
                        it.id = titleId
                        it.text = title
                        it.textSize = 18f
                        it.gravity = Gravity.CENTER
                        it.setTextColor(Color.BLACK)
                        layout.addView(it)
                    }

                    // Tips sit below the title with 36dp above them. Both marginStart and
                    // marginEnd are also set on API 17 and later, so RTL layouts get the same
                    // insets.
                    TextView(context).also {
                        it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).also {
                            it.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            it.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                            it.topToBottom = titleId
                            it.setMargins(titleLayoutMargin, dpToPx(36F), titleLayoutMargin, 0)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                it.marginEnd = titleLayoutMargin
                                it.marginStart = titleLayoutMargin
                            }
                        }
                        it.id = tipsId
                        it.text = tips
                        it.textSize = 16f
                        it.setTextColor(Color.BLACK)
                        layout.addView(it)
                    }
                }

                // A third code-assigned id, used as the constraint anchor for the resend and
                // confirm buttons.
                val editTexId = 0xFF0003
                val corner = dpToPx(5F)
                val colorPrimary = context.resources.getColor(R.color.colorPrimary)
                val colorPrimaryDark = context.resources.getColor(R.color.cy_colorPrimaryDark)

                val border = GradientDrawable().also {
                    it.shape = GradientDrawable.RECTANGLE
                    it.cornerRadius = corner.toFloat()
                    // Grey outline 5 pixels wide, not converted from dp, around the code input.
                    it.setStroke(5, 0xff9b9b9b.toInt())
                }

                // Button text turns white when any of the red, green or blue channels of
                // colorPrimary is at or below 0x7f. For example, 0xFF3F51B5 has red 0x3F, so the
                // text is white. Only when all three channels exceed 0x7f does it stay black.
                var resendTextColor = Color.BLACK
                if ((colorPrimary shr 16 and 0xff) <= 0x7f ||
                    (colorPrimary shr 8 and 0xff) <= 0x7f ||
                    (colorPrimary and 0xff) <= 0x7f) {
                    resendTextColor = Color.WHITE
                }

                val editText = EditText(context).also { editText ->
                    editText.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, dpToPx(45F)).also {
                        it.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        it.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        it.topToBottom = tipsId
                        it.topMargin = dpToPx(16F)
                    }
                    editText.id = editTexId
                    editText.textSize = 16f
                    editText.setTextColor(Color.BLACK)
                    setBackgroundCompat(editText, border)
                    titleLayout.addView(editText)
                }

                // The resend button's height of 0 plus top, bottom and right constraints to the
                // input make it fill the input's right end, overlaying it.
                Button(context).let { btn ->
                    btn.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0).also {
                        it.rightToRight = editTexId
                        it.endToEnd = editTexId
                        it.topToTop = editTexId
                        it.bottomToBottom = editTexId
                    }
                    val padding = dpToPx(4F)
                    btn.setPadding(padding, padding, padding, padding)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        btn.setPaddingRelative(padding, padding, padding, padding)
                    }
                    btn.minWidth = dpToPx(48F)
                    btn.textSize = 16f
                    btn.text = this.btnGetText
                    btn.gravity = Gravity.CENTER
                    btn.setTextColor(resendTextColor)
                    val btnResendEnableColor = 0xff959595
                    // Right corners rounded to match the input's right edge. The pressed state
                    // uses the dark primary colour and the normal state uses the primary colour.
                    val stateBg = createStateDrawable(
                        GradientDrawable.RECTANGLE,
                        floatArrayOf(0f, corner.toFloat(),
                            corner.toFloat(), 0f),
                        arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(colorPrimaryDark)),
                        arrayOf(intArrayOf(-android.R.attr.state_pressed), intArrayOf(colorPrimary))
                    )
                    // Grey background with the same right-rounded corner shape, shown while the
                    // countdown runs.
                    val btnResendDisableColor = GradientDrawable().also {
                        it.shape = GradientDrawable.RECTANGLE
                        it.cornerRadii = floatArrayOf(0f, 0f,
                            corner.toFloat(), corner.toFloat(),
                            corner.toFloat(), corner.toFloat(),
                            0f, 0f)
                        it.setColor(btnResendEnableColor.toInt())
                    }
                    setBackgroundCompat(btn, stateBg)

                    // Disables the button at once so repeated taps cannot start a second request
                    // before onResendClicked responds.
                    btn.setOnClickListener {
                        it.isEnabled = false
                        onResendClicked(it) {
                            (it as Button).setTextColor(Color.BLACK)
                            setBackgroundCompat(it, btnResendDisableColor)
                            editText.setText(null)
                            countDownTimer?.start()
                        }
                    }
                    // Counts down 60 seconds in 1-second ticks and shows the remaining whole
                    // seconds. For example, 42,300 ms left shows "42s". When it finishes, the
                    // button is re-enabled and its original text, colour and background are
                    // restored.
                    countDownTimer = object : CountDownTimer(60 * 1000L, 1000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            btn.text = "${millisUntilFinished / 1000}s"
                        }

                        override fun onFinish() {
                            btn.isEnabled = true
                            btn.text = btnGetText
                            btn.setTextColor(resendTextColor)
                            setBackgroundCompat(btn, stateBg)
                        }
                    }
                    // Runs after layout, so the button's measured width is known. The input's
                    // right padding is widened by that width so typed text does not run under the
                    // button. The countdown also starts right away, which means the dialog opens
                    // with resend already disabled.
                    btn.post {
                        editText.setPadding(padding, padding, padding + btn.measuredWidth, padding)
                        editText.requestFocus()
                        btn.isEnabled = false
                        btn.setTextColor(Color.BLACK)
                        setBackgroundCompat(btn, btnResendDisableColor)
                        editText.setText(null)
                        countDownTimer?.start()
                    }
                    titleLayout.addView(btn)
                }

                Button(context).let {
                    it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, dpToPx(40F)).also {
                        it.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        it.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        it.topToBottom = editTexId
                        it.topMargin = dpToPx(32F)
                    }
                    it.textSize = 16f
                    it.text = btnConfirmText
                    it.gravity = Gravity.CENTER
                    it.setTextColor(resendTextColor)
                    val stateBg = createStateDrawable(
                        GradientDrawable.RECTANGLE,
                        floatArrayOf(corner.toFloat()),
                        arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(colorPrimaryDark)),
                        arrayOf(intArrayOf(-android.R.attr.state_pressed), intArrayOf(colorPrimary))
                    )
                    setBackgroundCompat(it, stateBg)

                    // A blank or whitespace-only input does nothing and keeps the dialog open.
                    it.setOnClickListener {
                        val inputCode = editText.text.toString().trim()
                        if (inputCode.isEmpty()) {
                            return@setOnClickListener
                        }
                        if (targetFragment != null) {
                            // Calls the target fragment's onActivityResult directly, with
                            // RESULT_OK plus the code and the arguments Bundle.
                            targetFragment?.onActivityResult(requestCode, Activity.RESULT_OK, Intent().also {
                                it.putExtra(keyInvalidCode, inputCode)
                                it.putExtra(keyExtraData, arguments)
                            })
                        } else {
                            try {
                                // Without a target, the host activity's protected onActivityResult
                                // is invoked by reflection. Any failure is only printed, and the
                                // dialog is still dismissed below.
                                Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)?.let {
                                    it.isAccessible = true
                                    it.invoke(activity, requestCode, Activity.RESULT_OK, Intent().also {
                                        it.putExtra(keyInvalidCode, inputCode)
                                        it.putExtra(keyExtraData, arguments)
                                    })
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Dismissing with state loss allowed keeps the click from throwing if the
                        // host state has already been saved.
                        dismissAllowingStateLoss()
                    }
                    titleLayout.addView(it)
                }

                return titleLayout
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Makes the dialog window fill the screen with a transparent background and 50% dim, so only
     * the code-built card is drawn. Reassigning attributes is what applies the edited values.
     */
    override fun onStart() {
        super.onStart()
        dialog!!.window!!.attributes.let {
            it.dimAmount = 0.5f
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.attributes = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A target set in showDialog supplies the code here. The "ReqCode" argument is the
        // fallback when this is 0.
        requestCode = targetRequestCode
        arguments!!.let {
            if (requestCode == 0) {
                requestCode = it.getInt("ReqCode")
            }
            btnGetText = it.getString("btnGetText")
            title = it.getString("Title")
            tips = it.getString("Tips")
            btnGetText = it.getString("BtnGetText")
            btnConfirmText = it.getString("BtnConfirmText")
        }
        (if (container != null) {
            // Adding a throwaway View makes the container generate layout params of its own type.
            // The View is removed again, and its params are reused for the root.
            View(requireContext()).let {
                container.addView(it)
                val layoutParams = it.layoutParams
                container.removeView(it)
                layoutParams
            }
        } else android.view.ViewGroup.LayoutParams(0, 0))?.let { layoutParams ->
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            return ConstraintLayout(requireContext()).let { layout ->
                layout.layoutParams = layoutParams
                // A tap outside the card first hides the keyboard while it is shown. A tap while it
                // is already hidden, or with no input connection, dismisses.
                layout.setOnClickListener {
                    (requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
                        if (!it.hideSoftInputFromWindow(layout.windowToken, 0, object : ResultReceiver(Handler(Looper.getMainLooper())) {
                                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                                        if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN && isAdded) dismissAllowingStateLoss()
                                    }
                                })) {
                            dismissAllowingStateLoss()
                        }
                    }
                }
                // Resize mode shrinks the visible frame when the keyboard opens, which the global
                // layout listener in buildContentView measures.
                dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                buildContentView(layout, requestCode)?.let { contentView ->
                    if (contentView.parent == null) {
                        layout.addView(contentView)
                    }
                }
                layout
            }
        }
        // Reached only when the computed layout params are null.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
