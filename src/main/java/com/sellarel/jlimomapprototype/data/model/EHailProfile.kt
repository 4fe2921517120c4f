package com.sellarel.jlimomapprototype.data.model

/**
 * The customer's e-hail profile as the app stores it.
 */
data class EHailProfile(
    val custId: Int,
    val ehailId: String?,
    val phoneNumber: String?,
    val status: String?
)
