package com.quamelia.infynimake.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quamelia.infynimake.data.ComponentSaveRequest
import com.quamelia.infynimake.data.CustomerProfile
import com.quamelia.infynimake.data.CustomerSaveRequest
import com.quamelia.infynimake.data.InventorySearchItem
import com.quamelia.infynimake.data.PosSearchProduct
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Each load writes its own state flow only on success; staffLoad decides what happens otherwise.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    // --- customers ---------------------------------------------------------

    suspend fun saveCustomer(body: CustomerSaveRequest): Result<CustomerProfile> = apiCall(
        block = { api.adminCustomerSave(body) },
        onSuccess = { res -> customerFromJson(res.customer!!) },
    )

    // --- components --------------------------------------------------------

    fun loadComponents(q: String? = null) = viewModelScope.launch {
        // A null q asks for the unfiltered list. A missing components array in the response
        // becomes an empty success, not a failure.
        staffLoad({ api.adminComponents(q = q) }) { res ->
            componentsState.value = Resource.Success(res.components?.map(::componentFromJson) ?: emptyList())
        }
    }

    fun loadComponentCategories() = viewModelScope.launch {
        staffLoad({ api.adminComponentCategories() }) { res ->
            componentCategoriesState.value = Resource.Success(
                res.categories?.map(::categoryFromComponentJson) ?: emptyList(),
            )
        }
    }

    /**
     * The result falls back to body.id when the response carries no component_id, so an update of
     * an existing component still yields its id; a new component with neither gives null.
     */
    suspend fun saveComponent(body: ComponentSaveRequest): Result<Int?> = apiCall(
        block = { api.adminComponentSave(body) },
        onSuccess = { res -> res.component_id ?: body.id },
    )

    // --- POS ----------------------------------------------------------------

    private val _posSearchResults = MutableStateFlow<List<PosSearchProduct>>(emptyList())

    fun loadPosCatalog() = viewModelScope.launch {
        staffLoad({ api.adminPosProducts() }) { res ->
            posCatalogState.value = Resource.Success(res.products?.map(::posFromJson) ?: emptyList())
        }
    }

    fun loadPosCustomers() = viewModelScope.launch {
        staffLoad({ api.adminPosCustomers() }) { res ->
            posCustomersState.value = Resource.Success(res.customers?.map(::posCustomerFromJson) ?: emptyList())
        }
    }

    /**
     * Search failures are swallowed, so any error, including network loss, shows as an empty
     * result list rather than an error state. Unlike the catalog loads, this does not go through
     * staffLoad.
     */
    fun searchPosProducts(q: String, customerId: Int? = null) = viewModelScope.launch {
        try {
            val res = api.adminPosProductsSearch(q, customerId)
            _posSearchResults.value = res.products ?: emptyList()
        } catch (_: Exception) {
            _posSearchResults.value = emptyList()
        }
    }

    /**
     * This resets the results to the same empty state that a failed search leaves.
     */
    fun clearPosSearchResults() { _posSearchResults.value = emptyList() }

    // --- inventory search --------------------------------------------------
    private val _inventorySearchResults = MutableStateFlow<List<InventorySearchItem>>(emptyList())

    /**
     * Every failure clears the results to an empty list, so the UI cannot tell "no matches" from a
     * failed request.
     */
    fun searchInventoryItems(q: String) = viewModelScope.launch {
        try {
            val res = api.adminInventorySearch(q)
            _inventorySearchResults.value = res.items ?: emptyList()
        } catch (_: Exception) {
            _inventorySearchResults.value = emptyList()
        }
    }

    fun clearInventorySearchResults() { _inventorySearchResults.value = emptyList() }

}
