/*
 * Holds the app's screen state as read-only StateFlows over mutable ones, plus two Compose
 * snapshot carts, and funnels every server call through a few wrappers. A collector on the stored
 * session copies its token into `token` and starts the first loads for the role it finds. Screen
 * loads launch coroutines through `staffLoad`, which raises `staffLoading` and records failures in
 * `staffLoadError`. One-shot actions return a `Result` through `apiCall`, where a non-ok response
 * or a missing field becomes a failure. `apiRequire` turns every failure into a plain exception
 * with a readable message.
 */
package com.quamelia.infynimake.ui

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.quamelia.infynimake.data.ApiClient
import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.AuditLogEntry
import com.quamelia.infynimake.data.CartItem
import com.quamelia.infynimake.data.CheckoutLine
import com.quamelia.infynimake.data.CheckoutRequest
import com.quamelia.infynimake.data.ComponentCategory
import com.quamelia.infynimake.data.ComponentItem
import com.quamelia.infynimake.data.ComponentSaveRequest
import com.quamelia.infynimake.data.CustomerProfile
import com.quamelia.infynimake.data.CustomerSaveRequest
import com.quamelia.infynimake.data.DashboardStats
import com.quamelia.infynimake.data.InfyniMakeApi
import com.quamelia.infynimake.data.InventorySearchItem
import com.quamelia.infynimake.data.LoginRequest
import com.quamelia.infynimake.data.OrderDetail
import com.quamelia.infynimake.data.OrderFulfillmentRequest
import com.quamelia.infynimake.data.OrderSummary
import com.quamelia.infynimake.data.PosCheckoutRequest
import com.quamelia.infynimake.data.PosSearchProduct
import com.quamelia.infynimake.data.ProductImage
import com.quamelia.infynimake.data.ProductImageActionRequest
import com.quamelia.infynimake.data.ProductSaveRequest
import com.quamelia.infynimake.data.ProductionCompleteRequest
import com.quamelia.infynimake.data.ProductionJobSummary
import com.quamelia.infynimake.data.ProductionStartRequest
import com.quamelia.infynimake.data.ReceiptDetail
import com.quamelia.infynimake.data.RegisterRequest
import com.quamelia.infynimake.data.SessionManager
import com.quamelia.infynimake.data.SessionState
import com.quamelia.infynimake.data.SettingsSaveRequest
import com.quamelia.infynimake.data.ShopProduct
import com.quamelia.infynimake.data.StaffProfile
import com.quamelia.infynimake.data.StaffUser
import com.quamelia.infynimake.data.StockAdjustRequest
import com.quamelia.infynimake.data.StockItem
import com.quamelia.infynimake.data.StockMovement
import com.quamelia.infynimake.data.UserSaveRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Shared state for shop, staff and point-of-sale screens, driven by the stored session. Each
 * StateFlow is exposed read-only over an internal mutable one.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Used only by apiErrorFromHttp, to read the error field out of a failed HTTP response body.
     */
    private val gson = Gson()
    private val sessionManager = SessionManager(app)
    /**
     * Set from the session collector and reset to empty by clearInvalidSession; the 401 branches
     * act only while it is non-blank.
     */
    var token: String = ""
    /**
     * The client gets a lambda, not a copy of the string, so each time it runs the lambda it reads
     * whatever `token` holds at that moment.
     */
    private val apiClient = ApiClient { token }
    internal val api: InfyniMakeApi get() = apiClient.api

    val session: Flow<SessionState> = sessionManager.session

    /**
     * Customer cart and the default target of the cart helpers; items are replaced with copies
     * rather than changed in place, so the snapshot list registers each change.
     */
    val cart = mutableStateListOf<CartItem>()

    private val _products = MutableStateFlow<List<ShopProduct>>(emptyList())
    val products: StateFlow<List<ShopProduct>> = _products

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    /**
     * Cart quote; removeFromCart resets it to null once the customer cart is empty, and only
     * loadQuoteBody fills it.
     */
    internal val _quote = MutableStateFlow<ApiResponse?>(null)
    val quote: StateFlow<ApiResponse?> = _quote

    internal val _dashboard = MutableStateFlow<DashboardStats?>(null)
    val dashboard: StateFlow<DashboardStats?> = _dashboard

    internal val _adminProducts = MutableStateFlow<List<ShopProduct>>(emptyList())
    val adminProducts: StateFlow<List<ShopProduct>> = _adminProducts

    internal val _adminOrders = MutableStateFlow<List<OrderSummary>>(emptyList())
    val adminOrders: StateFlow<List<OrderSummary>> = _adminOrders

    internal val _productionJobs = MutableStateFlow<List<ProductionJobSummary>>(emptyList())
    val productionJobs: StateFlow<List<ProductionJobSummary>> = _productionJobs

    /**
     * Written only by loadAdminOrder, even when the response has no order.
     */
    private val _selectedOrder = MutableStateFlow<OrderDetail?>(null)
    val selectedOrder: StateFlow<OrderDetail?> = _selectedOrder

    internal val _customers = MutableStateFlow<List<CustomerProfile>>(emptyList())
    val customers: StateFlow<List<CustomerProfile>> = _customers

    /**
     * Stock items and stock movements kept together, so both lists change in one assignment; both
     * start empty.
     */
    internal val _inventory = MutableStateFlow<Pair<List<StockItem>, List<StockMovement>>>(emptyList<StockItem>() to emptyList())
    val inventory: StateFlow<Pair<List<StockItem>, List<StockMovement>>> = _inventory

    internal val _components = MutableStateFlow<List<ComponentItem>>(emptyList())
    val components: StateFlow<List<ComponentItem>> = _components

    internal val _reports = MutableStateFlow<ApiResponse?>(null)
    val reports: StateFlow<ApiResponse?> = _reports

    internal val _users = MutableStateFlow<List<StaffUser>>(emptyList())
    val users: StateFlow<List<StaffUser>> = _users

    internal val _settings = MutableStateFlow<ApiResponse?>(null)
    val settings: StateFlow<ApiResponse?> = _settings

    internal val _auditLogs = MutableStateFlow<List<AuditLogEntry>>(emptyList())
    val auditLogs: StateFlow<List<AuditLogEntry>> = _auditLogs

    /**
     * Set by failing staffLoad calls and never reset on success; it stays until
     * clearStaffLoadError runs.
     */
    private val _staffLoadError = MutableStateFlow<String?>(null)
    val staffLoadError: StateFlow<String?> = _staffLoadError

    internal val _componentCategories = MutableStateFlow<List<ComponentCategory>>(emptyList())
    val componentCategories: StateFlow<List<ComponentCategory>> = _componentCategories

    private val _staffLoading = MutableStateFlow(false)
    val staffLoading: StateFlow<Boolean> = _staffLoading

    internal val _posProducts = MutableStateFlow<List<ShopProduct>>(emptyList())
    val posProducts: StateFlow<List<ShopProduct>> = _posProducts

    internal val _posSearchResults = MutableStateFlow<List<PosSearchProduct>>(emptyList())
    val posSearchResults: StateFlow<List<PosSearchProduct>> = _posSearchResults

    internal val _inventorySearchResults = MutableStateFlow<List<InventorySearchItem>>(emptyList())
    val inventorySearchResults: StateFlow<List<InventorySearchItem>> = _inventorySearchResults

    internal val _posCustomers = MutableStateFlow<List<CustomerProfile>>(emptyList())
    val posCustomers: StateFlow<List<CustomerProfile>> = _posCustomers

    /**
     * Point-of-sale cart, separate from `cart`; the default-target helpers never touch it, and
     * logout and a successful posCheckout empty it.
     */
    val posCart = mutableStateListOf<CartItem>()

    init {
        viewModelScope.launch { session.collect(SessionTokenCollector(this@AppViewModel)) }
        viewModelScope.launch {
            sessionManager.session.collect { sessionState ->
                if (sessionState.token.isBlank()) {
                    // A session marked authenticated but holding no token is wiped; in every
                    // blank-token case nothing is loaded and `token` is left as it was.
                    if (sessionState.isAuthenticated) {
                        sessionManager.clear()
                    }
                    return@collect
                }
                // Assigned before any load below starts, so those requests go out with the new
                // token.
                token = sessionState.token
                // Any non-blank role other than "customer" counts as staff. For role "pos",
                // products load, then api.me() checks the token, then the POS catalog and POS
                // customers load.
                if (sessionState.isAuthenticated && sessionState.role != "customer" && sessionState.role.isNotBlank()) {
                    loadProducts()
                    try {
                        // Only a failure of this call reaches the catch. The loads launched next
                        // run in their own coroutines, so their failures go to staffLoadError
                        // instead. A network error here also ends the session.
                        api.me()
                        when (sessionState.role) {
                            "admin", "manager" -> loadAdminDashboard()
                            "pos" -> { loadPosCatalog(); loadPosCustomers() }
                        }
                    } catch (_: Exception) {
                        clearInvalidSession()
                    }
                } else if (sessionState.isAuthenticated && sessionState.role == "customer") {
                    loadProducts()
                } else if (sessionState.isGuest) {
                    loadProducts()
                }
            }
        }
    }

    // Logout errors are ignored; the local session is cleared regardless.
    private suspend fun clearInvalidSession() {
        // Logout is attempted while the token is still set, so that request still carries it; the
        // field is emptied only after the stored session is cleared.
        try { api.logout() } catch (_: Exception) {}
        sessionManager.clear()
        token = ""
    }

    /**
     * Runs one staff load: it sets the loading flag, calls the block through apiRequire, stops on
     * a non-ok response, and passes an ok one to onOk. The finally block resets the flag on every
     * path, including the early return.
     */
    private suspend fun staffLoad(
        block: suspend () -> ApiResponse,
        onOk: suspend (ApiResponse) -> Unit,
    ) {
        _staffLoading.value = true
        try {
            val res = apiRequire(block)
            // A non-ok response records the server's error text and skips onOk. For example,
            // {"ok":false} with no error gives "Request failed".
            if (!res.ok) {
                _staffLoadError.value = res.error ?: "Request failed"
                return
            }
            onOk(res)
        } catch (e: HttpException) {
            // Drop the stored session when the server rejects it.
            if (e.code() == 401 && token.isNotBlank()) clearInvalidSession()
            else _staffLoadError.value = apiErrorFromHttp(e)
        } catch (e: Exception) {
            // Failures from apiRequire arrive here already worded. For example, a 403 with an
            // empty body becomes "Access denied".
            _staffLoadError.value = e.message?.takeIf { it.isNotBlank() } ?: "Network error"
        } finally {
            _staffLoading.value = false
        }
    }

    fun clearStaffLoadError() {
        _staffLoadError.value = null
    }

    /**
     * Turns any failure into null, so callers cannot tell a rejected request from a network error.
     * A 401 while a token is set also ends the session.
     */
    suspend fun apiOrNull(block: suspend () -> ApiResponse): ApiResponse? {
        return try {
            block()
        } catch (e: HttpException) {
            if (e.code() == 401 && token.isNotBlank()) clearInvalidSession()
            null
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Prefers the server's own error text and falls back on the status code. For example, a 404
     * whose body lacks "error" gives "Not found", and a 500 with an empty body gives "Request
     * failed (500)".
     */
    private fun apiErrorFromHttp(e: HttpException): String {
        val raw = e.response()?.errorBody()?.use { it.string() }
        if (!raw.isNullOrBlank()) {
            // Malformed JSON makes runCatching yield null, which leads to the status-code fallback
            // instead of an exception.
            runCatching { gson.fromJson(raw, ApiResponse::class.java).error }
                .getOrNull()
                ?.let { return it }
        }
        return when (e.code()) {
            401 -> "Invalid credentials"
            403 -> "Access denied"
            404 -> "Not found"
            else -> "Request failed (${e.code()})"
        }
    }

    /**
     * Every failure leaves this method as a plain Exception with only a message, so the caller can
     * no longer see an HTTP status. A blank or missing message becomes "Network error".
     */
    private suspend fun apiRequire(block: suspend () -> ApiResponse): ApiResponse {
        return try {
            block()
        } catch (e: HttpException) {
            throw Exception(apiErrorFromHttp(e))
        } catch (e: Exception) {
            throw Exception(e.message?.takeIf { it.isNotBlank() } ?: "Network error")
        }
    }

    /**
     * onOk also runs inside runCatching, so a `!!` on an absent field, or any throw in the
     * handler, becomes Result.failure rather than a crash.
     */
    private suspend fun <T> apiCall(
        block: suspend () -> ApiResponse,
        onOk: suspend (ApiResponse) -> T,
    ): Result<T> {
        return runCatching {
            val res = apiRequire(block)
            if (!res.ok) throw Exception(res.error ?: "Request failed")
            onOk(res)
        }
    }


    // Loads the shop products; the loading flag is cleared even if the call fails
    fun loadProducts(): Job = viewModelScope.launch {
        // The finally block resets the flag even when the coroutine is cancelled.
        _loading.value = true
        try {
            val res = apiOrNull { LoadProductsRequest(this@AppViewModel)() }
            // A failure or a non-ok response keeps the current list; an ok response without
            // products empties it.
            if (res != null && res.ok) {
                _products.value = res.products ?: emptyList()
            }
        } finally {
            _loading.value = false
        }
    }

    // Add a product to the cart — or bump quantity if already there
    fun addToCart(product: ShopProduct, target: MutableList<CartItem> = cart) {
        // Products are matched by id. A match gets a copy with qty + 1, and a new product enters
        // with CartItem's default quantity.
        val idx = target.indexOfFirst { it.product.id == product.id }
        if (idx >= 0) {
            val c = target[idx]
            target[idx] = c.copy(qty = c.qty + 1)
        } else {
            target.add(CartItem(product = product))
        }
    }

    /**
     * Builds a ShopProduct from the search result with price, basePrice and salePrice all set to
     * the result price, and qtyOnHand fixed at 1.0.
     */
    fun addPosSearchToCart(result: PosSearchProduct, qty: Int = 1) {
        val product = ShopProduct(
            id = result.id,
            sku = result.sku,
            name = result.name,
            shortDescription = null,
            description = null,
            basePrice = result.price,
            price = result.price,
            compareAtPrice = null,
            saleActive = false,
            appExclusive = false,
            badges = null,
            thumbnailUrl = null,
            imageUrls = null,
            salePrice = result.price,
            qtyOnHand = 1.0,
        )
        // An existing line takes the newer product, so the latest price wins, and its quantities
        // add up. For example, 2 already in the cart plus qty 3 gives 5.
        val idx = posCart.indexOfFirst { it.product.id == product.id }
        if (idx >= 0) posCart[idx] = posCart[idx].copy(product = product, qty = posCart[idx].qty + qty)
        else posCart.add(CartItem(product = product, qty = qty))
    }

    // Re-fetches live prices for everything currently in the POS cart for the
    // picked customer.
    fun refreshPosCartPricing(customerId: Int?): Job = viewModelScope.launch {
        // Each line is refreshed in turn with its own request.
        if (posCart.isEmpty()) return@launch
        // runCatching wraps each line, so one failed search leaves that line unchanged and the
        // loop moves on.
        posCart.forEachIndexed { idx, item ->
            runCatching {
                // The query is the SKU, or the name when there is no SKU.
                val q = item.product.sku ?: item.product.name
                // A customerId of zero or below is sent as null.
                val res = api.posProductSearch(q = q, customerId = customerId?.takeIf { it > 0 })
                if (res.ok) {
                    // If no result has the same id, the first result's price is used.
                    val fresh = res.products?.firstOrNull { it.id == item.product.id }
                        ?: res.products?.firstOrNull()
                    if (fresh != null) {
                        // Only price and salePrice change; quantity and the other fields are kept.
                        val updated = item.product.copy(price = fresh.price, salePrice = fresh.price)
                        posCart[idx] = item.copy(product = updated)
                    }
                }
            }
        }
    }

    /**
     * Removes every line with this id. The quote is cleared only when the customer cart becomes
     * empty.
     */
    fun removeFromCart(productId: Int, target: MutableList<CartItem> = cart) {
        target.removeAll { it.product.id == productId }
        if (target === cart && cart.isEmpty()) {
            _quote.value = null
        }
    }

    /**
     * A delta that brings the quantity to zero or below removes the line. For example, qty 1 with
     * delta -1 gives 0, and the line is dropped.
     */
    fun changeCartQty(productId: Int, delta: Int, target: MutableList<CartItem> = cart) {
        val idx = target.indexOfFirst { it.product.id == productId }
        if (idx < 0) return
        val item = target[idx]
        val newQty = item.qty + delta
        if (newQty <= 0) removeFromCart(productId, target)
        else target[idx] = item.copy(qty = newQty)
        // Only the customer cart triggers a new quote, and only while lines remain; a change to
        // the POS cart does not.
        if (target === cart && cart.isNotEmpty()) loadQuote()
    }

    /**
     * The returned Job lets a caller wait for the quote or cancel it.
     */
    fun loadQuote(target: MutableList<CartItem> = cart): Job = viewModelScope.launch {
        loadQuoteBody(target, this@AppViewModel)
    }


    /**
     * Quantities are sent as doubles. On any failure the result is a failure and the cart keeps
     * its lines.
     */
    suspend fun checkout(target: MutableList<CartItem> = cart): Result<ApiResponse> = runCatching {
        val lines = target.map { CheckoutLine(it.product.id, it.qty.toDouble()) }
        // Server and network errors arrive as plain exceptions with readable messages.
        val res = apiRequire { api.checkout(CheckoutRequest(lines)) }
        if (!res.ok) throw Exception(res.error ?: "Checkout failed")
        // The cart is emptied only after the server accepted the order
        target.clear()
        // Returns the whole response so the caller can read the order fields.
        res
    }

    /**
     * A response without token or customer fails the Result through `!!` before anything is saved.
     */
    suspend fun customerLogin(email: String, password: String): Result<CustomerProfile> =
        apiCall({ api.customerLogin(LoginRequest(email, password)) }) {
            // The session is saved before the profile is returned.
            sessionManager.saveCustomer(it.token!!, it.customer!!)
            it.customer!!
        }

    suspend fun customerRegister(
        name: String,
        email: String,
        password: String,
        newsletterOptIn: Boolean = false,
    ): Result<CustomerProfile> =
        apiCall({
            // The newsletter choice is sent as a named argument, with false by default.
            api.customerRegister(
                RegisterRequest(email, password, name, newsletterOptIn = newsletterOptIn)
            )
        }) {
            // As with login, a successful registration is saved as the customer session.
            sessionManager.saveCustomer(it.token!!, it.customer!!)
            it.customer!!
        }


    suspend fun staffLogin(email: String, password: String): Result<StaffProfile> =
        apiCall({ api.staffLogin(LoginRequest(email, password)) }) {
            // A missing canWrite counts as false.
            sessionManager.saveStaff(it.token!!, it.user!!, it.canWrite == true)
            it.user!!
        }

    /**
     * Clears the stored session and both carts whether or not the server logout succeeds.
     */
    suspend fun logout() {
        try {
            api.logout()
        } catch (_: Exception) {
            // Ignored; the local session is cleared regardless.
        }
        sessionManager.clear()
        cart.clear()
        posCart.clear()
    }

    /**
     * Ends a staff session by logging out.
     */
    suspend fun exitStaffMode() {
        logout()
    }

    /**
     * A missing customer in an ok response makes the Result fail.
     */
    suspend fun loadCustomerProfile(): Result<CustomerProfile> =
        apiCall({ api.customerMe() }) { it.customer!! }

    /**
     * An ok response without orders gives an empty list, not a failure.
     */
    suspend fun loadCustomerOrders(): Result<List<OrderSummary>> =
        apiCall({ api.customerOrders() }) { it.orders ?: emptyList() }

    /**
     * A missing order in an ok response makes the Result fail.
     */
    suspend fun loadCustomerOrder(id: Int): Result<OrderDetail> =
        apiCall({ api.customerOrder(id) }) { it.order!! }

    /**
     * Returns the profile as the server sends it back, not the request body.
     */
    suspend fun updateCustomerProfile(body: CustomerSaveRequest): Result<CustomerProfile> =
        apiCall({ api.customerUpdate(body) }, onOk = { it.customer!! })

    /**
     * A failure lands in staffLoadError; the returned Job reports only completion.
     */
    fun loadAdminDashboard() = viewModelScope.launch {
        staffLoad(AdminDashboardLoader(this@AppViewModel), AdminDashboardResponseHandler(this@AppViewModel))
    }

    /**
     * A null query is passed on unchanged.
     */
    fun loadAdminProducts(q: String? = null) = viewModelScope.launch {
        staffLoad({ api.adminProducts(q) }, AdminProductsResponseHandler(this@AppViewModel))
    }

    /**
     * A null status is passed on unchanged.
     */
    fun loadAdminOrders(status: String? = null) = viewModelScope.launch {
        staffLoad({ api.adminOrders(status) }, AdminOrdersResponseHandler(this@AppViewModel))
    }

    // The selected order is updated before the non-null check on the response.
    suspend fun loadAdminOrder(id: Int): Result<OrderDetail> =
        apiCall({ api.adminOrder(id) }, onOk = { r -> _selectedOrder.value = r.order; r.order!! })

    // On success, refreshes the admin order list and reloads the changed order.
    suspend fun updateOrderStatus(orderId: Int, status: String, carrier: String? = null, trackingNumber: String? = null): Result<Result<OrderDetail>> =
        apiCall({ updateOrderStatus(this, orderId, status, carrier, trackingNumber) }, onOk = {
            loadAdminOrders(); loadAdminOrder(orderId)
        })


    // ---------- Production ----------

    fun loadProductionJobs(status: String? = null): Job = viewModelScope.launch {
        // The response is handed to LoadProductionJobsResultHandler only when it is ok.
        staffLoad({ api.adminProduction(status) }) { response ->
            LoadProductionJobsResultHandler(this@AppViewModel)(response)
        }
    }

    /**
     * The two reloads are launched, not awaited, so the Result can succeed before the lists
     * refresh; their errors go to staffLoadError.
     */
    suspend fun startProduction(orderId: Int) = apiCall({ api.adminProductionStart(ProductionStartRequest(orderId)) }) {
        loadProductionJobs()
        loadAdminOrders()
    }

    /**
     * The notes are optional and sent as given; after success the same two lists reload.
     */
    suspend fun completeProduction(jobId: Int, notes: String? = null) = apiCall({ api.adminProductionComplete(ProductionCompleteRequest(jobId, notes)) }) {
        loadProductionJobs()
        loadAdminOrders()
    }

    /** Tick/untick a pick-list line during picking; reloads the order on success. */
    suspend fun togglePickItem(orderId: Int, pickId: Int, picked: Boolean) = apiCall({
        // The pick line is sent with action "toggle_pick" and the desired state, not as a flip of
        // the current one.
        api.adminOrderFulfillment(OrderFulfillmentRequest(orderId, action = "toggle_pick", pickId = pickId, picked = picked))
    }) { loadAdminOrder(orderId) }

    /**
     * The id comes from the server, then from the request, then 0. For example, a new product with
     * no id in either gives 0.
     */
    suspend fun saveProduct(body: ProductSaveRequest): Result<Int> =
        apiCall({ api.adminProductSave(body) }, { response -> response.productId ?: body.id ?: 0 })

    /**
     * An ok response without images gives an empty list.
     */
    suspend fun loadProductImages(productId: Int): Result<List<ProductImage>> =
        apiCall({ api.adminProductImages(productId) }, { response -> response.images.orEmpty() })

    /**
     * Goes to apiClient directly rather than through apiRequire, so exceptions reach runCatching
     * with their original type and message.
     */
    suspend fun uploadProductImage(
        productId: Int,
        imageFile: File,
        mimeType: String = "image/jpeg"
    ): Result<List<ProductImage>> =
        runCatching {
            // A non-ok response fails with the server's error text, or "Upload failed" when there
            // is none.
            val response = apiClient.uploadProductImage(productId, imageFile, mimeType)
            if (!response.ok) throw Exception(response.error ?: "Upload failed")
            // The server may return the whole image list or only the uploaded image.
            response.images ?: listOfNotNull(response.image)
        }

    /**
     * Sends action "delete" and returns the image list from the response, or an empty list when it
     * is absent.
     */
    suspend fun deleteProductImage(imageId: Int): Result<List<ProductImage>> =
        apiCall(
            { api.adminProductImageAction(ProductImageActionRequest("delete", imageId)) },
            { response -> response.images.orEmpty() }
        )

    /**
     * Sends action "primary" and returns the image list from the response, or an empty list when
     * it is absent.
     */
    suspend fun setPrimaryProductImage(imageId: Int): Result<List<ProductImage>> =
        apiCall(
            { api.adminProductImageAction(ProductImageActionRequest("primary", imageId)) },
            { response -> response.images.orEmpty() }
        )


    // Admin
    suspend fun deleteProduct(id: Int): Result<Unit> = apiCall({ api.adminProductDelete(mapOf("id" to id)) }, onOk = DeleteProductResponseHandler())
    /**
     * The id is sent as a one-entry map, and the new id comes from DuplicateProductIdHandler.
     */
    suspend fun duplicateProduct(id: Int): Result<Int> = apiCall({ api.adminProductDuplicate(mapOf("id" to id)) }, onOk = DuplicateProductIdHandler())
    /**
     * Uses the staffLoad path, so a failure shows up in staffLoadError rather than in a return
     * value.
     */
    fun loadInventory() = viewModelScope.launch { staffLoad({ InventoryRequest(this@AppViewModel)() }, { LoadInventoryResultHandler(this@AppViewModel)(it) }) }
    /**
     * The request body is passed through unchanged, and only the ok check decides the outcome.
     */
    suspend fun adjustStock(body: StockAdjustRequest): Result<Unit> = apiCall({ api.adminInventoryAdjust(body) }, onOk = AdjustStockResponseHandler())
    /**
     * The query may be null and is handed to CustomersRequest.
     */
    fun loadCustomers(q: String? = null) = viewModelScope.launch { staffLoad({ CustomersRequest(this@AppViewModel, q)() }, { CustomersResultHandler(this@AppViewModel)(it) }) }

    // Copies the picked content into a cache file whose extension follows the MIME type.
    suspend fun copyUriToUploadFile(uri: Uri, fallbackName: String): File = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher, so reading the content stream keeps off the main thread.
        val ctx = getApplication<Application>()
        // Content with an unknown type is treated as JPEG.
        val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
        // Matching is by substring. For example, "image/png" gives png and "image/svg+xml" gives
        // jpg.
        val ext = when {
            mime.contains("png") -> "png"
            mime.contains("webp") -> "webp"
            mime.contains("gif") -> "gif"
            else -> "jpg"
        }
        // The millisecond timestamp in the name keeps uploads from overwriting each other.
        val out = File(ctx.cacheDir, "upload_${System.currentTimeMillis()}.$ext")
        // A null stream from the resolver throws, so the caller gets an exception instead of an
        // empty file.
        ctx.contentResolver.openInputStream(uri)?.use { input ->
            out.outputStream().use { output -> input.copyTo(output) }
        } ?: throw Exception("Could not read image")
        out
    }


    // --- customers ---------------------------------------------------------

    suspend fun saveCustomer(body: CustomerSaveRequest): Result<CustomerProfile> = apiCall(
        block = { saveCustomerRequest(body, this) },
        onOk = { res -> saveCustomerResult(res) },
    )

    // --- components --------------------------------------------------------

    fun loadComponents(q: String? = null) = viewModelScope.launch {
        // The query may be null and is handed to ComponentsRequest.
        staffLoad({ ComponentsRequest(this@AppViewModel, q)() }) { res ->
            ComponentsResultHandler(this@AppViewModel)(res)
        }
    }

    fun loadComponentCategories() = viewModelScope.launch {
        // Uses the staffLoad path, so failures surface in staffLoadError.
        staffLoad({ ComponentCategoriesRequest(this@AppViewModel)() }) { res ->
            ComponentCategoriesResultHandler(this@AppViewModel)(res)
        }
    }

    /**
     * The id comes from the server, otherwise from the request, and may be null when neither has
     * one.
     */
    suspend fun saveComponent(body: ComponentSaveRequest): Result<Int?> = apiCall(
        block = { api.adminComponentSave(body) },
        onOk = { res -> res.componentId ?: body.id },
    )

    // --- POS ----------------------------------------------------------------

    fun loadPosCatalog() = viewModelScope.launch {
        // The catalog goes through staffLoad, so it shares the loading flag and error slot with
        // the other staff loads.
        staffLoad({ LoadPosCatalogRequest(this@AppViewModel)() }) { res ->
            LoadPosCatalogResultHandler(this@AppViewModel)(res)
        }
    }

    fun loadPosCustomers() = viewModelScope.launch {
        // Also launched at startup for the "pos" role.
        staffLoad({ LoadPosCustomersRequest(this@AppViewModel)() }) { res ->
            LoadPosCustomersResultHandler(this@AppViewModel)(res)
        }
    }

    /**
     * The three-argument call resolves to a separate function that takes the view model, not to
     * this two-argument member.
     */
    fun searchPosProducts(q: String, customerId: Int? = null) = viewModelScope.launch {
        // The view model is passed as the first argument because the work happens in that separate
        // function.
        searchPosProducts(this@AppViewModel, q, customerId)
    }

    /**
     * Only the search results are reset; posCart is left as it is.
     */
    fun clearPosSearchResults() { _posSearchResults.value = emptyList() }

    // --- inventory search --------------------------------------------------

    fun searchInventoryItems(q: String) = viewModelScope.launch {
        // The call resolves to the separate function taking the view model as its first argument.
        searchInventoryItems(this@AppViewModel, q)
    }

    /**
     * Only the inventory search results are reset.
     */
    fun clearInventorySearchResults() { _inventorySearchResults.value = emptyList() }


    /**
     * Reports cover the last 30 days unless another count is given.
     */
    fun loadReports(days: Int = 30): Job {
        return viewModelScope.launch {
            // The day count is handed straight to loadReportsRequest.
            staffLoad(
                { loadReportsRequest(days, this@AppViewModel) },
                { resp -> loadReportsSuccess(resp, this@AppViewModel) },
            )
        }
    }

    /**
     * Returns the Job so a caller can wait for the load.
     */
    fun loadUsers(): Job {
        return viewModelScope.launch {
            staffLoad(
                { loadUsersRequest(this@AppViewModel) },
                { resp -> loadUsersSuccess(resp, this@AppViewModel) },
            )
        }
    }

    /**
     * The saved user's id comes from userIdFromSave.
     */
    suspend fun saveUser(body: UserSaveRequest): Result<Int> = apiCall(
        { api.adminUserSave(body) },
        { resp -> userIdFromSave(resp) },
    )

    /**
     * Returns the Job so a caller can wait for the load.
     */
    fun loadSettings(): Job {
        return viewModelScope.launch {
            staffLoad(
                { loadSettingsRequest(this@AppViewModel) },
                { resp -> loadSettingsSuccess(resp, this@AppViewModel) },
            )
        }
    }

    /**
     * Only the ok flag matters, and the empty handler discards the response.
     */
    suspend fun saveSettings(body: SettingsSaveRequest): Result<Unit> = apiCall(
        { api.adminSettingsSave(body) },
        { _ -> },
    )

    /**
     * The audit log uses the same staffLoad path as the other staff lists.
     */
    fun loadAuditLog(): Job {
        return viewModelScope.launch {
            // The loader object is passed directly as the request block.
            staffLoad(
                AuditLogLoader(this@AppViewModel),
                { resp -> AuditLogResultHandler(this@AppViewModel)(resp) },
            )
        }
    }

    // Clears the cart once the checkout succeeded; the response must carry the receipt.
    suspend fun posCheckout(body: PosCheckoutRequest): Result<ReceiptDetail> = apiCall(
        { api.adminPosCheckout(body) },
        { resp -> posCart.clear(); resp.receipt!! },
    )
}
