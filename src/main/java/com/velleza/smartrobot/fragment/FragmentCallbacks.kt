/*
 * Provides no-op fragment lifecycle and event hooks that controllers override selectively, plus
 * the host activity they share.
 */
package com.velleza.smartrobot.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.velleza.smartrobot.entity.Device_Bind

abstract class FragmentCallbacks {
    open fun attachContext(context: Context?) {
        // A null or non-Activity context leaves hostActivity null, and subclasses then skip any
        // step that needs it.
        hostActivity = context as? Activity
    }

    /**
     * Only attachContext sets this; subclasses can read it but not replace it.
     */
    protected var hostActivity: Activity? = null
        private set

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onEvent(eventId: Int, target: Any) {}

    open fun onDeviceBound(entity: Device_Bind?) {}

    open fun onVisibilityChanged(visible: Boolean) {}
    open fun onViewCreated() {}

    open fun onActivityCreated(savedInstanceState: Bundle?) {}
    open fun onSaveState(outState: Bundle?) {}
    open fun onResume() {}

    open fun onPause() {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onDestroyView() {}

    open fun onDestroy() {}
}
