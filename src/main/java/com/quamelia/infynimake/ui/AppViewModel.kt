package com.quamelia.infynimake.ui

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.quamelia.infynimake.data.ApiClient
import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.AuditLogEntry
import com.quamelia.infynimake.data.CartItem
import com.quamelia.infynimake.data.ComponentCategory
import com.quamelia.infynimake.data.ComponentItem
import com.quamelia.infynimake.data.CustomerProfile
import com.quamelia.infynimake.data.DashboardStats
import com.quamelia.infynimake.data.InfyniMakeApi
import com.quamelia.infynimake.data.InventorySearchItem
import com.quamelia.infynimake.data.OrderDetail
import com.quamelia.infynimake.data.OrderSummary
import com.quamelia.infynimake.data.PosSearchProduct
import com.quamelia.infynimake.data.ProductionJobSummary
import com.quamelia.infynimake.data.SessionManager
import com.quamelia.infynimake.data.SessionState
import com.quamelia.infynimake.data.ShopProduct
import com.quamelia.infynimake.data.StaffUser
import com.quamelia.infynimake.data.StockItem
import com.quamelia.infynimake.data.StockMovement
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Shared state for shop, staff and point-of-sale screens, driven by the stored session. Each
 * StateFlow is exposed read-only over a private mutable one.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val gson = Gson()
    private val sessionManager = SessionManager(app)
    private var token: String = ""
    /**
     * The lambda reads token on every call, so later assignments to token reach requests without
     * rebuilding the client.
     */
    private val apiClient = ApiClient { token }
    private val api: InfyniMakeApi get() = apiClient.api

    val session: Flow<SessionState> = sessionManager.session

    /**
     * Shop cart, kept apart from posCart so a point-of-sale sale never mixes with the customer's
     * own basket.
     */
    val cart = mutableStateListOf<CartItem>()

    private val _products = MutableStateFlow<List<ShopProduct>>(emptyList())
    val products: StateFlow<List<ShopProduct>> = _products

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    private val _quote = MutableStateFlow<ApiResponse?>(null)
    val quote: StateFlow<ApiResponse?> = _quote

    private val _dashboard = MutableStateFlow<DashboardStats?>(null)
    val dashboard: StateFlow<DashboardStats?> = _dashboard

    private val _adminProducts = MutableStateFlow<List<ShopProduct>>(emptyList())
    val adminProducts: StateFlow<List<ShopProduct>> = _adminProducts

    private val _adminOrders = MutableStateFlow<List<OrderSummary>>(emptyList())
    val adminOrders: StateFlow<List<OrderSummary>> = _adminOrders

    private val _productionJobs = MutableStateFlow<List<ProductionJobSummary>>(emptyList())
    val productionJobs: StateFlow<List<ProductionJobSummary>> = _productionJobs

    private val _selectedOrder = MutableStateFlow<OrderDetail?>(null)
    val selectedOrder: StateFlow<OrderDetail?> = _selectedOrder

    private val _customers = MutableStateFlow<List<CustomerProfile>>(emptyList())
    val customers: StateFlow<List<CustomerProfile>> = _customers

    /**
     * Stock items paired with their movements, both starting empty.
     */
    private val _inventory = MutableStateFlow<Pair<List<StockItem>, List<StockMovement>>>(emptyList<StockItem>() to emptyList())
    val inventory: StateFlow<Pair<List<StockItem>, List<StockMovement>>> = _inventory

    private val _components = MutableStateFlow<List<ComponentItem>>(emptyList())
    val components: StateFlow<List<ComponentItem>> = _components

    private val _reports = MutableStateFlow<ApiResponse?>(null)
    val reports: StateFlow<ApiResponse?> = _reports

    private val _users = MutableStateFlow<List<StaffUser>>(emptyList())
    val users: StateFlow<List<StaffUser>> = _users

    private val _settings = MutableStateFlow<ApiResponse?>(null)
    val settings: StateFlow<ApiResponse?> = _settings

    private val _auditLogs = MutableStateFlow<List<AuditLogEntry>>(emptyList())
    val auditLogs: StateFlow<List<AuditLogEntry>> = _auditLogs

    private val _staffLoadError = MutableStateFlow<String?>(null)
    val staffLoadError: StateFlow<String?> = _staffLoadError

    private val _componentCategories = MutableStateFlow<List<ComponentCategory>>(emptyList())
    val componentCategories: StateFlow<List<ComponentCategory>> = _componentCategories

    private val _staffLoading = MutableStateFlow(false)
    val staffLoading: StateFlow<Boolean> = _staffLoading

    private val _posProducts = MutableStateFlow<List<ShopProduct>>(emptyList())
    val posProducts: StateFlow<List<ShopProduct>> = _posProducts

    private val _posSearchResults = MutableStateFlow<List<PosSearchProduct>>(emptyList())
    val posSearchResults: StateFlow<List<PosSearchProduct>> = _posSearchResults

    private val _inventorySearchResults = MutableStateFlow<List<InventorySearchItem>>(emptyList())
    val inventorySearchResults: StateFlow<List<InventorySearchItem>> = _inventorySearchResults

    private val _posCustomers = MutableStateFlow<List<CustomerProfile>>(emptyList())
    val posCustomers: StateFlow<List<CustomerProfile>> = _posCustomers

    val posCart = mutableStateListOf<CartItem>()

    init {
        viewModelScope.launch {
            sessionManager.session.collect { sessionState ->
                if (sessionState == null) return@collect
                // Any state with a blank token stops here, guests included. Only an authenticated
                // one is cleared, so an unauthenticated state is left untouched.
                if (sessionState.token.isBlank()) {
                    if (sessionState.isAuthenticated) {
                        sessionManager.clear()
                    }
                    return@collect
                }
                // Must be set before any request below, since the client reads it lazily.
                token = sessionState.token
                // Staff branch: any role other than customer that is not blank. An unrecognised
                // staff role still loads products and checks the token, but loads no role page.
                if (sessionState.isAuthenticated && sessionState.role != "customer" && sessionState.role.isNotBlank()) {
                    // Products load before the token check, so they are fetched even if the check
                    // then fails.
                    loadProducts()
                    try {
                        // Validates the token with the server. Any exception, whether network or
                        // auth, ends the session through clearInvalidSession.
                        api.me()
                        when (sessionState.role) {
                            "admin", "manager" -> loadStaffDashboard()
                            "pos" -> loadPosPage()
                        }
                    } catch (_: Exception) {
                        clearInvalidSession()
                    }
                } else if (sessionState.isAuthenticated && sessionState.role == "customer") {
                    loadProducts()
                    // A missing or non-numeric userId is passed on as null.
                    loadFavorites(sessionState.userId?.toIntOrNull())
                } else if (sessionState.isGuest) {
                    loadProducts()
                }
            }
        }
    }

    // Logout errors are ignored; the local session is cleared regardless.
    private suspend fun clearInvalidSession() {
        // The server call goes first, while token still holds the value to log out.
        try { api.logout() } catch (_: Exception) {}
        sessionManager.clear()
        // Cleared only after the server and stored session, so the logout request still carries
        // the old token.
        token = ""
    }

}
