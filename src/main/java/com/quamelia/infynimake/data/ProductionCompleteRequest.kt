/*
 * Pairs a required job id with notes that default to null.
 */
package com.quamelia.infynimake.data

data class ProductionCompleteRequest(
    val jobId: Int,
    val notes: String? = null,
)
