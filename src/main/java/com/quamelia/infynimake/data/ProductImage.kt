/*
 * One product image; Gson maps the JSON key is_primary onto isPrimary.
 */
package com.quamelia.infynimake.data

import com.google.gson.annotations.SerializedName

data class ProductImage(
    val id: Int,
    val url: String,

    @SerializedName("is_primary")
    val isPrimary: Int = 0
)
