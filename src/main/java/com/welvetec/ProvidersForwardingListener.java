/*
 * Callback that receives the call-forwarding result as an ErrorCode.
 */
package com.welvetec;

public interface ProvidersForwardingListener {

	void onCallForwardingIndicatorChanged(ErrorCode code);
}
