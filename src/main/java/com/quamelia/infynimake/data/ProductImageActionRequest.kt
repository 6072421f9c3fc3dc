/*
 * Names an action on one product image, whose id Gson writes as image_id.
 */
package com.quamelia.infynimake.data

import com.google.gson.annotations.SerializedName

data class ProductImageActionRequest(
    val action: String,

    @SerializedName("image_id")
    val imageId: Int
)
