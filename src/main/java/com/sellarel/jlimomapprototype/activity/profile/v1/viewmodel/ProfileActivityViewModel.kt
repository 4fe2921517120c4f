/*
 * Holds the forgot-password request for the profile screen. Each call subscribes to UserDataSource
 * and posts either Success with the result or Error with the throwable's message to one LiveData.
 * Subscriptions are kept in one CompositeDisposable and dropped when the view model is cleared.
 */
package com.sellarel.jlimomapprototype.activity.profile.v1.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sellarel.jlimomapprototype.data.UserDataSource
import com.sellarel.jlimomapprototype.data.model.NetworkResult
import com.sellarel.ws.obj.Ws_ForgotPasswordResult
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class ProfileActivityViewModel @Inject constructor(
    private val userDataSource: UserDataSource
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * The backing value stays empty until the first answer arrives, and each new answer replaces
     * the last.
     */
    private val _forgotPasswordResult = MutableLiveData<NetworkResult<Ws_ForgotPasswordResult>>()
    val forgotPasswordResult: LiveData<NetworkResult<Ws_ForgotPasswordResult>> = _forgotPasswordResult

    fun forgotPassword(phoneNum: String, restoreType: Ws_ForgotPasswordParam.RestorType) {
        // postValue is used because no scheduler is set here, so the callbacks may run off the
        // main thread. The error message can be null when the throwable has none.
        disposables.add(userDataSource.forgotPassword(phoneNum, restoreType).subscribe(
            { _forgotPasswordResult.postValue(NetworkResult.Success(it)) },
            { _forgotPasswordResult.postValue(NetworkResult.Error(it.message)) }
        ))
    }

    override fun onCleared() {
        // Disposes of pending requests, so an answer arriving after the screen is gone is not
        // posted.
        disposables.clear()
    }
}
