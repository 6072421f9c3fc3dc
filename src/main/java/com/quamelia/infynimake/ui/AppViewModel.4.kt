package com.quamelia.infynimake.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.CartItem
import com.quamelia.infynimake.data.CheckoutLine
import com.quamelia.infynimake.data.CheckoutRequest
import com.quamelia.infynimake.data.CustomerProfile
import com.quamelia.infynimake.data.LoginRequest
import com.quamelia.infynimake.data.RegisterRequest
import com.quamelia.infynimake.data.SessionManager

class AppViewModel(
    application: Application,
    private val sessionManager: SessionManager,
) : AndroidViewModel(application) {

    var token: String? = null

    suspend fun checkout(target: MutableList<CartItem>): Result<ApiResponse> = runCatching {
        // Only product id and quantity are sent; each cart item becomes one line, in cart order.
        val lines = target.map { CheckoutLine(it.product.id, it.qty) }
        val res = apiRequire { getApi().checkout(CheckoutRequest(lines)) }
        // A response with ok false throws here, so runCatching returns a failure and the cart is
        // left untouched.
        if (!res.ok) throw Exception(res.error ?: "Checkout failed")
        // The cart is emptied only after the server accepted the order
        target.clear()
        res
    }

    suspend fun customerLogin(email: String, password: String): Result<CustomerProfile> =
        apiCall({ getApi().customerLogin(LoginRequest(email, password)) }) {
            // Both !! checks run before saveCustomer is called, so a response missing either token
            // or customer saves nothing and throws.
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
            getApi().customerRegister(
                RegisterRequest(email, password, name, newsletterOptIn = newsletterOptIn)
            )
        }) {
            // As in login, a missing token or customer throws before anything is stored.
            sessionManager.saveCustomer(it.token!!, it.customer!!)
            it.customer!!
        }

}
