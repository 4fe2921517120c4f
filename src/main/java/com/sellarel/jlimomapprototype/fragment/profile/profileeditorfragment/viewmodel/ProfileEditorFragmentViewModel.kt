/*
 * Holds the profile being edited and the result of deleting the current user's profile, both as
 * LiveData for the fragment to observe. Storing a profile publishes it to observers and then
 * writes it through the injected repository inside viewModelScope. Deleting reads the current
 * profile from AppState, builds a request from the device id and that profile's customer id, and
 * turns the callback's result into deleteProfileState.
 */
package com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sellarel.jlimomapprototype.appdata.AppState
import com.sellarel.jlimomapprototype.data.local.repo.EhailProfileRepo
import com.sellarel.jlimomapprototype.data.model.EHailProfile
import com.sellarel.jlimomapprototype.utils.DeviceUtils
import com.sellarel.jlimomapprototype.utils.state.JsonRpcState
import com.sellarel.jlimomapprototype.utils.user.IDeleteProfile
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileEditorFragmentViewModel @Inject constructor(
    private val repository: EhailProfileRepo,
    private val iDeleteProfile: IDeleteProfile
) : ViewModel() {

    /**
     * Starts as null, so observers see null until storeEhailProfile runs.
     */
    private val _ehailProfile: MutableLiveData<EHailProfile?> = MutableLiveData(null)
    val ehailProfile: LiveData<EHailProfile?> = _ehailProfile

    /**
     * Null until a delete finishes; success always carries the fixed text "Success", and an error
     * carries the callback's throwable.
     */
    private val _deleteProfileState: MutableLiveData<JsonRpcState<String>?> = MutableLiveData(null)
    var deleteProfileState: LiveData<JsonRpcState<String>?> = _deleteProfileState



    fun storeEhailProfile(eHailProfile: EHailProfile) {
        viewModelScope.launch {
            // The profile is posted before the insert, so observers get it even if the insert does
            // not finish.
            _ehailProfile.postValue(eHailProfile)
            repository.insertEhailProfile(eHailProfile)
        }
    }

    fun deleteUserProfile(context: Context){

        // The false argument is passed through as it stands; only custId from this profile is used
        // in the request.
        val userProfile = AppState.getCurrentProfile(context, false)

        val param = Ws_GetProfileInfoParam(
            DeviceUtils.getDeviceId(context),
            userProfile.custId
        )
        // Both branches use postValue, which accepts updates from any thread the callback runs on.
        iDeleteProfile.deleteProfile(param){
            when(it){
                is JsonRpcState.Success -> {
                    _deleteProfileState.postValue(JsonRpcState.Success("Success"))
                }
                is JsonRpcState.Error -> {
                    _deleteProfileState.postValue(JsonRpcState.Error(it.throwable))
                }
            }

        }
    }


}
