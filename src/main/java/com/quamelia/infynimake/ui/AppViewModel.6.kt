package com.quamelia.infynimake.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quamelia.infynimake.data.AdminUpdateOrderRequest
import com.quamelia.infynimake.data.CustomerProfile
import com.quamelia.infynimake.data.CustomerSaveRequest
import com.quamelia.infynimake.data.OrderDetail
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the last order fetched by loadAdminOrder, which may be null if the response carried no
     * order.
     */
    private val _selectedOrder: MutableStateFlow<OrderDetail?> = MutableStateFlow(null)

    /**
     * On success the response's customer must be non-null; a null customer throws at the !! and is
     * not caught here.
     */
    suspend fun updateCustomerProfile(body: CustomerSaveRequest): Result<CustomerProfile> =
        apiCall({ api.customerUpdate(body) }, onOk = { it.customer!! })

    fun loadAdminDashboard() = viewModelScope.launch {
        // Each section keeps its previous value when the response omits it, so a partial analytics
        // reply never blanks the dashboard.
        staffLoad({ api.analytics() }) { r ->
            _state.update {
                it.copy(
                    adminDashboard = r.dashboard ?: it.adminDashboard,
                    adminIntegrity = r.integrity ?: it.adminIntegrity,
                    adminBackupSummary = r.backupSummary ?: it.adminBackupSummary
                )
            }
        }
    }

    /**
     * A null query is passed straight to the API; the product list is replaced, not merged.
     */
    fun loadAdminProducts(q: String? = null) = viewModelScope.launch {
        staffLoad({ api.adminProducts(q) }) { r -> _state.update { it.copy(adminProducts = r.adminProducts) } }
    }

    fun loadAdminOrders(status: String? = null) = viewModelScope.launch {
        staffLoad({ api.adminOrders(status) }) { r -> _state.update { it.copy(adminOrders = r.orders) } }
    }

    // The selected order is updated before the non-null check on the response.
    suspend fun loadAdminOrder(id: Int): Result<OrderDetail> =
        apiCall({ api.adminOrder(id) }, onOk = { r -> _selectedOrder.value = r.order; r.order!! })

    // On success, refreshes the admin order list and reloads the changed order.
    suspend fun updateOrderStatus(orderId: Int, status: String, carrier: String? = null, trackingNumber: String? = null): Result<Result<OrderDetail>> =
        apiCall({ api.updateOrder(orderId, AdminUpdateOrderRequest(status, carrier, trackingNumber)) }, onOk = {
            loadAdminOrders(); loadAdminOrder(orderId)
        })

}
