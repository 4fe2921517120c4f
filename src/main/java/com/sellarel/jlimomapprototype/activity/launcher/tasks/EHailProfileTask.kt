/*
 * Fetches the e-hail profile for the current customer and reports it through
 * launcherTaskListener.onSuccess. If the device id or current profile is missing, or custId is not
 * positive, it reports null at once. Otherwise the result arrives later from the getEHailProfile
 * callback, carrying a Ws_EhailProfile on success and null on an error.
 */
package com.sellarel.jlimomapprototype.activity.launcher.tasks

import android.content.Context

import com.sellarel.jlimomapprototype.appdata.AppState
import com.sellarel.jlimomapprototype.utils.DeviceUtils
import com.sellarel.jlimomapprototype.utils.EHailProfileUtil
import com.sellarel.jlimomapprototype.utils.state.JsonRpcState
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam
import com.sellarel.ws.obj.profile.Ws_EhailProfile

class EHailProfileTask(context: Context) : LauncherTask(context) {

    override fun execute() {
        // Null + CustId validation
        if (
            DeviceUtils.getDeviceId(context) != null &&
            AppState.getCurrentProfile(context, false) != null &&
            AppState.getCurrentProfile(context, false).custId > 0
        ) {

            val profileUtil = EHailProfileUtil()

            val params = Ws_GetProfileInfoParam(
                DeviceUtils.getDeviceId(context),
                AppState.getCurrentProfile(context, false).custId
            )

            profileUtil.getEHailProfile(params) { state ->
                when (state) {

                    is JsonRpcState.Success -> {
                        // The cast expects Success to carry a Ws_EhailProfile; any other payload
                        // throws ClassCastException inside the callback.
                        val ehailProfile = state.data as Ws_EhailProfile

                        launcherTaskListener?.onSuccess(ehailProfile)
                    }

                    is JsonRpcState.Error -> {

                        // Errors are reported as success without a profile
                        launcherTaskListener?.onSuccess(null)
                    }
                }
            }

        } else {

            // Skipping the request when no device id or customer id exists lets the launcher
            // continue with no profile.
            launcherTaskListener?.onSuccess(null)
        }
    }
}
