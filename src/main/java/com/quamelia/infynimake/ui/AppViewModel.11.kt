package com.quamelia.infynimake.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quamelia.infynimake.data.PosCheckoutRequest
import com.quamelia.infynimake.data.ReceiptDetail
import com.quamelia.infynimake.data.SettingsSaveRequest
import com.quamelia.infynimake.data.UserSaveRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The returned Job lets callers wait for or cancel the load; the state fields are set only
     * when the call succeeds.
     */
    fun loadReports(days: Int = 30): Job {
        return viewModelScope.launch {
            staffLoad(
                { getApi().adminReports(days) },
                { resp ->
                    reports = ReportData(
                        summary = resp.report?.summary,
                        topProducts = resp.report?.topProducts.orEmpty(),
                        salesByDay = resp.report?.salesByDay.orEmpty(),
                        range = resp.report?.range ?: days,
                    )
                },
            )
        }
    }

    fun loadUsers(): Job {
        return viewModelScope.launch {
            staffLoad(
                { getApi().adminUsers() },
                { resp ->
                    users = resp.users.orEmpty()
                    userStaff = resp.staff.orEmpty()
                    // Any role other than "admin", including null or an unknown value, falls back
                    // to "cashier".
                    currentRole = if (resp.role.equals("admin", ignoreCase = true)) "admin" else "cashier"
                },
            )
        }
    }

    /**
     * A missing id in the response becomes 0 instead of a failure, so callers get success with 0.
     */
    suspend fun saveUser(body: UserSaveRequest): Result<Int> = apiCall(
        { getApi().adminUserSave(body) },
        { resp -> resp.id ?: 0 },
    )

    fun loadSettings(): Job {
        return viewModelScope.launch {
            staffLoad(
                { getApi().adminSettings() },
                { resp -> settings = resp.settings },
            )
        }
    }

    /**
     * The response body is ignored; only success or failure is reported.
     */
    suspend fun saveSettings(body: SettingsSaveRequest): Result<Unit> = apiCall(
        { getApi().adminSettingsSave(body) },
        { _ -> },
    )

    fun loadAuditLog(): Job {
        return viewModelScope.launch {
            staffLoad(
                { getApi().adminAuditLog() },
                { resp -> auditLog = resp.log.orEmpty() },
            )
        }
    }

    // Clears the cart once the checkout succeeded; the response must carry the receipt.
    suspend fun posCheckout(body: PosCheckoutRequest): Result<ReceiptDetail> = apiCall(
        { getApi().adminPosCheckout(body) },
        { resp -> posCart.clear(); resp.receipt!! },
    )

}
