package com.quamelia.infynimake.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quamelia.infynimake.data.OrderFulfillmentRequest
import com.quamelia.infynimake.data.ProductionCompleteRequest
import com.quamelia.infynimake.data.ProductionStartRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    // ---------- Production ----------

    fun loadProductionJobs(status: String? = null): Job = viewModelScope.launch {
        // With no status given, null is passed through. A missing jobs list becomes an empty list,
        // not null.
        staffLoad({ api.adminProductionJobs(status) }) { response ->
            productionJobs = response.jobs.orEmpty()
        }
    }

    /**
     * Returns the apiCall result directly. On success it reloads both the production jobs and the
     * admin orders, because starting production affects both lists. The two reloads return Jobs
     * that are not awaited, so they may finish after this call returns.
     */
    suspend fun startProduction(orderId: Int) = apiCall({ api.adminProductionStart(ProductionStartRequest(orderId)) }) {
        loadProductionJobs()
        loadAdminOrders()
    }

    /**
     * Does the same double refresh as startProduction. Notes are optional and pass through
     * unchanged as null.
     */
    suspend fun completeProduction(jobId: Int, notes: String? = null) = apiCall({ api.adminProductionComplete(ProductionCompleteRequest(jobId, notes)) }) {
        loadProductionJobs()
        loadAdminOrders()
    }

    /** Tick/untick a pick-list line during picking; reloads the order on success. */
    suspend fun togglePickItem(orderId: Int, pickId: Int, picked: Boolean) = apiCall({
        api.adminOrderFulfillment(OrderFulfillmentRequest(orderId, action = "toggle_pick", pickId = pickId, picked = picked))
    }) { loadAdminOrder(orderId) }

}
