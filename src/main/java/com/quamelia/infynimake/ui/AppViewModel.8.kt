package com.quamelia.infynimake.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quamelia.infynimake.data.ApiClient
import com.quamelia.infynimake.data.ProductImage
import com.quamelia.infynimake.data.ProductImageActionRequest
import com.quamelia.infynimake.data.ProductSaveRequest
import java.io.File

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val apiClient = ApiClient(application)

    /**
     * Falls back to the request's own id when the response omits productId, so an update of an
     * existing product still yields its id; a new product with no id in either place yields 0.
     */
    suspend fun saveProduct(body: ProductSaveRequest): Result<Int> =
        apiCall({ getApi().adminProductSave(body) }, { response -> response.productId ?: body.id ?: 0 })

    suspend fun loadProductImages(productId: Int): Result<List<ProductImage>> =
        apiCall({ getApi().adminProductImages(productId) }, { response -> response.images.orEmpty() })

    suspend fun uploadProductImage(
        productId: Int,
        imageFile: File,
        mimeType: String = "image/jpeg"
    ): Result<List<ProductImage>> =
        runCatching {
            val response = apiClient.uploadProductImage(productId, imageFile, mimeType)
            // A response that arrives but reports ok=false is turned into a failed Result, using
            // the server's error text when present.
            if (!response.ok) throw Exception(response.error ?: "Upload failed")
            // The server may return the whole image list or only the uploaded image.
            response.images ?: listOfNotNull(response.image)
        }

    /**
     * An absent image list in the response becomes an empty list rather than a failure.
     */
    suspend fun deleteProductImage(imageId: Int): Result<List<ProductImage>> =
        apiCall(
            { getApi().adminProductImageAction(ProductImageActionRequest("delete", imageId)) },
            { response -> response.images.orEmpty() }
        )

    suspend fun setPrimaryProductImage(imageId: Int): Result<List<ProductImage>> =
        apiCall(
            { getApi().adminProductImageAction(ProductImageActionRequest("primary", imageId)) },
            { response -> response.images.orEmpty() }
        )
}
