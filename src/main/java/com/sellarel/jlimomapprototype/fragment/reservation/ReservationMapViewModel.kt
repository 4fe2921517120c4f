/*
 * Records, per job id, whether the cash popup has already been shown, so that it is offered once
 * per positive job id for as long as this ViewModel lives.
 */
package com.sellarel.jlimomapprototype.fragment.reservation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ReservationMapViewModel : ViewModel() {
    private val cashPopupMap by lazy {  MutableLiveData<HashMap<Int, Boolean>>().apply { value = HashMap() } }

    fun showedCashPopupBefore(jobId: Int): Boolean {
        // Ids of zero or below never count as seen: job 0 returns false on every call, while job 7
        // returns false once and true after that.
        val hasId: Boolean = cashPopupMap.value!!.containsKey(jobId) && jobId > 0
        return if (hasId) cashPopupMap.value!![jobId]!! else {
            cashPopupMap.value!![jobId] = true
            false
        }
    }
}
