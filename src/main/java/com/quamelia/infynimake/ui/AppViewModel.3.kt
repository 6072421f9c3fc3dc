package com.quamelia.infynimake.ui

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.CartItem
import com.quamelia.infynimake.data.InfyniMakeApi
import com.quamelia.infynimake.data.PosSearchProduct
import com.quamelia.infynimake.data.ShopProduct
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

// Holds the shop cart and point-of-sale cart state, and the functions that load
// products, edit cart lines, refresh point-of-sale prices and load a quote.
class AppViewModel(app: Application) : AndroidViewModel(app) {

    private val cart: SnapshotStateList<CartItem> = mutableStateListOf()
    private val _products = MutableStateFlow<List<ShopProduct>>(emptyList())
    val products: StateFlow<List<ShopProduct>> = _products
    private val _loading = MutableStateFlow(false)
    private val _quote = MutableStateFlow<ApiResponse?>(null)
    val posCart: SnapshotStateList<CartItem> = mutableStateListOf()

    // Loads the shop products; the loading flag is cleared even if the call fails
    fun loadProducts(): Job = viewModelScope.launch {
        _loading.value = true
        try {
            val res = apiOrNull { api.requestProducts() }
            if (res != null && res.ok) {
                _products.value = res.products ?: emptyList()
            }
        } finally {
            _loading.value = false
        }
    }

    // Add a product to the cart — or bump quantity if already there
    fun addToCart(product: ShopProduct, target: MutableList<CartItem> = cart) {
        val idx = target.indexOfFirst { it.product.id == product.id }
        if (idx >= 0) {
            val c = target[idx]
            target[idx] = c.copy(qty = c.qty + 1)
        } else {
            target.add(CartItem(product = product))
        }
    }

    fun addPosSearchToCart(result: PosSearchProduct, qty: Int = 1) {
        val product = ShopProduct(
            id = result.id,
            sku = result.sku,
            name = result.name,
            price = result.price,
            salePrice = result.price,
            stockQty = 1,
        )
        val idx = posCart.indexOfFirst { it.product.id == product.id }
        // A repeat search replaces the stored product so the line takes the latest price, and the
        // quantities add up; a new line starts at the given qty.
        if (idx >= 0) posCart[idx] = posCart[idx].copy(product = product, qty = posCart[idx].qty + qty)
        else posCart.add(CartItem(product = product, qty = qty))
    }

    // Re-fetches live prices for everything currently in the POS cart for the
    // picked customer.
    fun refreshPosCartPricing(customerId: Int?): Job = viewModelScope.launch {
        if (posCart.isEmpty()) return@launch
        posCart.forEachIndexed { idx, item ->
            runCatching {
                // Searches by SKU when there is one, else by name; if no result has the same id,
                // the first result's price is used instead.
                val q = item.product.sku ?: item.product.name
                // Customer ids of zero or below are sent as null, giving pricing with no customer.
                val res = api.posProductSearch(query = q, customerId = customerId?.takeIf { it > 0 })
                if (res.ok) {
                    val fresh = res.products?.firstOrNull { it.id == item.product.id }
                        ?: res.products?.firstOrNull()
                    if (fresh != null) {
                        val updated = item.product.copy(price = fresh.price, salePrice = fresh.price)
                        // Each line is written back at its own index, so lines removed while a
                        // refresh runs can shift which entry gets overwritten.
                        posCart[idx] = item.copy(product = updated)
                    }
                }
            }
        }
    }

    fun removeFromCart(productId: Int, target: MutableList<CartItem> = cart) {
        target.removeAll { it.product.id == productId }
        // The quote is cleared only when the shop cart becomes empty; POS cart removals leave it
        // alone.
        if (target === cart && cart.isEmpty()) {
            _quote.value = null
        }
    }

    fun changeCartQty(productId: Int, delta: Int, target: MutableList<CartItem> = cart) {
        val idx = target.indexOfFirst { it.product.id == productId }
        if (idx < 0) return
        val item = target[idx]
        val newQty = item.qty + delta
        // A delta that takes the quantity to zero or below removes the line instead of storing a
        // non-positive qty.
        if (newQty <= 0) removeFromCart(productId, target)
        else target[idx] = item.copy(qty = newQty)
        // Only the shop cart requotes after a change, and only while it still has items.
        if (target === cart && cart.isNotEmpty()) loadQuote()
    }

    fun loadQuote(target: MutableList<CartItem> = cart): Job = viewModelScope.launch {
        // A failed request stores null, clearing any earlier quote.
        _quote.value = apiOrNull { api.requestQuote(target) }
    }
}

private suspend fun InfyniMakeApi.requestProducts(): ApiResponse = productsWithBearer(JSONObject())

private suspend fun InfyniMakeApi.requestQuote(target: MutableList<CartItem>): ApiResponse {
    val payload = JSONObject().apply {
        put("items", org.json.JSONArray().apply {
            target.forEach {
                put(JSONObject().apply {
                    put("product_id", it.product.id)
                    put("qty", it.qty)
                })
            }
        })
        // No coupon, store credit or points are applied; the quote covers only the listed items
        // and quantities.
        put("coupon_code", "")
        put("store_credit_amount", 0.0)
        put("points_to_redeem", 0)
    }
    return cartQuoteWithBearer(payload)
}
