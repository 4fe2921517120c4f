package com.sellarel.jlimomapprototype.activity.profile.v1

import android.util.Base64
import android.widget.Toast

import com.sellarel.jlimomapprototype.appdata.AppState
import com.sellarel.jlimomapprototype.utils.DeviceUtils
import com.sellarel.ws.obj.OAuthProviderType

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * OkHttp callback for the Apple token response. It runs off the main thread, so toasts and
 * activity calls go through activity.handler.
 */
class AppleAccessTokenCallback(
    private val activity: ProfileActivity,
    private val email: String // passed-in email string
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.handler.post {
            Toast.makeText(activity, "Apple Post Failed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only JSONException is caught. A missing body becomes "", which JSONObject rejects with that
     * exception, as it does a body that is no JSON object (an error page, plain text).
     */
    override fun onResponse(call: Call, response: Response) {
        // Parse the JSON response
        try {
            // The body can be read only once, so it is kept as a string.
            val body = response.body()?.string() ?: ""
            val jsonResponse = JSONObject(body)


            // grab the access token
            if (!jsonResponse.has("error")) {

                // Every getString/getInt below throws JSONException when its field is absent.
                // appleAccessToken is already set if a later field is missing.
                val accessToken = jsonResponse.getString("access_token")
                activity.appleAccessToken = accessToken
                Timber.i("access_token received")

                val refreshToken = jsonResponse.getString("refresh_token")
                Timber.i("refresh token received")

                val expiresIn = jsonResponse.getInt("expires_in")
                Timber.i("expires in: $expiresIn")

                val idToken = jsonResponse.getString("id_token")
                Timber.i("id token received")

                // decode apple user id
                val encodedParts = idToken.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val encodedUserId = encodedParts[1]
                Timber.i("encodedUserId: $encodedUserId")
                val decodedIdData: ByteArray = Base64.decode(encodedUserId, Base64.URL_SAFE)

                val decodedId = String(decodedIdData)
                val decoded = JSONObject(decodedId)
                // The "sub" claim carries the Apple user id.
                val appleUserId = decoded.getString("sub")
                Timber.i("Apple user ID: $appleUserId")

                // save refresh token
                DeviceUtils.setAppleRefreshToken(activity.applicationContext, refreshToken)

                // A user with a positive custId gets the Apple account linked. Anyone else goes
                // through single sign-in with the passed-in email.
                activity.handler.post {

                    // check if the user already has a customer profile
                    if (AppState.getCurrentProfile(false) != null && AppState.getCurrentProfile(false).custId > 0) {

                        // user already has a customer profile so try to connect accounts
                        // and pass in obtained values from Authorization response above
                        activity.connectSocial2Cust(idToken, OAuthProviderType.APPLE)

                    } else {

                        activity.singleSignIn(email, idToken, OAuthProviderType.APPLE)
                    }
                }

            } else {
                val errorMessage = jsonResponse.getString("error")
                activity.handler.post {
                    Toast.makeText(
                        activity, errorMessage, Toast.LENGTH_LONG
                    ).show()
                }
            }
        } catch (e: JSONException) {
            // Parse failures are printed and told as a failed post; neither sign-in path runs.
            e.printStackTrace()
            activity.handler.post {
                Toast.makeText(activity, "Apple Post Failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
