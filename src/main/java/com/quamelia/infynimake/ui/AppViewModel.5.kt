package com.quamelia.infynimake.ui

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import com.quamelia.infynimake.data.CartItem
import com.quamelia.infynimake.data.CustomerProfile
import com.quamelia.infynimake.data.LoginRequest
import com.quamelia.infynimake.data.OrderDetail
import com.quamelia.infynimake.data.OrderSummary
import com.quamelia.infynimake.data.SessionManager
import com.quamelia.infynimake.data.StaffProfile

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    var token: String? = null

    private val cart: SnapshotStateList<CartItem> = mutableStateListOf()

    private val posCart: SnapshotStateList<CartItem> = mutableStateListOf()

    suspend fun staffLogin(email: String, password: String): Result<StaffProfile> =
        apiCall({ api.staffLogin(LoginRequest(email, password)) }) {
            // Only a login reply with both a token and a user is treated as success; if either is
            // missing, the non-null assertions throw inside the result mapping. The write flag is
            // stored as false unless the reply explicitly says true.
            sessionManager.saveStaff(it.token!!, it.user!!, it.canWrite == true)
            it.user!!
        }

    suspend fun logout() {
        try {
            api.logout()
        } catch (_: Exception) {
            // Ignored; the local session is cleared regardless.
        }
        // Local clearing runs after the remote call, even when that call failed, so a device that
        // is offline still ends up logged out.
        sessionManager.clear()
        cart.clear()
        // The point-of-sale cart is emptied together with the customer cart so that no items carry
        // over to the next session.
        posCart.clear()
    }

    /**
     * Ends a staff session by logging out.
     */
    suspend fun exitStaffMode() {
        logout()
    }

    suspend fun loadCustomerProfile(): Result<CustomerProfile> =
        apiCall({ api.customerMe() }) { it.customer!! }

    suspend fun loadCustomerOrders(): Result<List<OrderSummary>> =
        apiCall({ api.customerOrders() }) { it.orders ?: emptyList() }

    suspend fun loadCustomerOrder(id: Int): Result<OrderDetail> =
        apiCall({ api.customerOrder(id) }) { it.order!! }

}
