package com.quamelia.infynimake.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quamelia.infynimake.data.StockAdjustRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppViewModel(application: Application) : AndroidViewModel(application) {

    // Admin
    suspend fun deleteProduct(id: Int): Result<Unit> = apiCall({ api.adminProductDelete(mapOf("id" to id)) }, onOk = { deleteProductOk(it) })
    suspend fun duplicateProduct(id: Int): Result<Int> = apiCall({ api.adminProductDuplicate(mapOf("id" to id)) }, onOk = { duplicateProductOk(it) })
    fun loadInventory() = viewModelScope.launch { staffLoad({ loadInventoryBlock(api) }, { loadInventoryOk(it) }) }
    suspend fun adjustStock(body: StockAdjustRequest): Result<Unit> = apiCall({ api.adminInventoryAdjust(body) }, onOk = { adjustStockOk(it) })
    fun loadCustomers(q: String? = null) = viewModelScope.launch { staffLoad({ loadCustomersBlock(api, q) }, { loadCustomersOk(it) }) }

    // Copies the picked content into a cache file whose extension follows the MIME type.
    suspend fun copyUriToUploadFile(uri: Uri, fallbackName: String): File = withContext(Dispatchers.IO) {
        val ctx = getApplication<Application>()
        // A null MIME type from the resolver is treated as JPEG, so the file gets a .jpg
        // extension.
        val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
        // Substring checks, first match wins: "image/png" gives png; any type not naming png, webp
        // or gif, including non-images, falls back to jpg.
        val ext = when {
            mime.contains("png") -> "png"
            mime.contains("webp") -> "webp"
            mime.contains("gif") -> "gif"
            else -> "jpg"
        }
        // The millisecond timestamp keeps names distinct between calls, but two copies in the same
        // millisecond with the same extension overwrite one file.
        val out = File(ctx.cacheDir, "upload_${System.currentTimeMillis()}.$ext")
        // openInputStream returning null raises an exception instead of yielding an empty file.
        ctx.contentResolver.openInputStream(uri)?.use { input ->
            out.outputStream().use { output -> input.copyTo(output) }
        } ?: throw Exception("Could not read image")
        out
    }

}
