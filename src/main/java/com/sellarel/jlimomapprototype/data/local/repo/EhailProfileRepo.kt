/*
 * Stores an e-hail profile in the local database as a JSON string built by GsonUtils, keyed by its
 * custId.
 */
package com.sellarel.jlimomapprototype.data.local.repo

import android.content.Context
import com.sellarel.jlimomapprototype.data.model.EHailProfile
import com.sellarel.jlimomapprototype.utils.GsonUtils
import com.sellarel.jlimomapprototype.utils.database.DbProvider
import javax.inject.Inject

/**
 * Keeps e-hail profiles in the local store, one per customer.
 */
class EhailProfileRepo @Inject constructor(private val context: Context) {

    fun insertEhailProfile(eHailProfile: EHailProfile) {
        // A new DbProvider is made for each insert.
        DbProvider(context).saveEhailProfile(eHailProfile.custId, GsonUtils.toGsonString(eHailProfile))
    }
}
