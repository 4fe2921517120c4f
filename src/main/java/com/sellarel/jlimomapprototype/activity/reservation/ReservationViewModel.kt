/*
 * Holds the reservation screen's shuttle switch: whether shuttle mode is available, taken from a
 * non-empty shuttleBusUrl in the current profile's features, and which DisplayMode is shown. Both
 * values are first set from the profile when the view model is built. checkShuttleMode re-reads
 * the profile and resets the mode. toggleDisplayMode flips between RIDER and SHUTTLE without
 * checking availability.
 */
package com.sellarel.jlimomapprototype.activity.reservation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData

import com.sellarel.jlimomapprototype.JLimoMapPrototype
import com.sellarel.jlimomapprototype.appdata.AppState
import com.sellarel.jlimomapprototype.data.UserDataSource

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

class ReservationViewModel : ViewModel() {

    @Inject
    lateinit var userDataSource: UserDataSource

    private val _isEnableShuttleMode =
        MutableLiveData(!AppState.getCurrentProfile(JLimoMapPrototype.context, true).features.shuttleBusUrl.isNullOrEmpty())
    val isEnableShuttleMode: LiveData<Boolean> get() = _isEnableShuttleMode

    /**
     * The starting mode reads isEnableShuttleMode, so _isEnableShuttleMode must be initialised
     * above it; e.g. an empty url gives false and RIDER.
     */
    private val _displayMode = MutableStateFlow(
        if (isEnableShuttleMode.value == true) DisplayMode.SHUTTLE else DisplayMode.RIDER
    )
    val displayMode: LiveData<DisplayMode> = _displayMode.asLiveData()

    /**
     * Changes only the availability flag; displayMode keeps its current value.
     */
    fun setIsEnableShuttleMode(isEnable: Boolean) {
        _isEnableShuttleMode.value = isEnable
    }

    fun checkShuttleMode() {
        // Availability is set first because the mode below is derived from it.
        _isEnableShuttleMode.value =
            !AppState.getCurrentProfile(JLimoMapPrototype.context, true).features.shuttleBusUrl.isNullOrEmpty()
        _displayMode.value =
            if (isEnableShuttleMode.value == true) DisplayMode.SHUTTLE else DisplayMode.RIDER
    }

    fun toggleDisplayMode() {
        when (_displayMode.value) {
            DisplayMode.RIDER -> _displayMode.value = DisplayMode.SHUTTLE
            DisplayMode.SHUTTLE -> _displayMode.value = DisplayMode.RIDER
        }
    }

}
