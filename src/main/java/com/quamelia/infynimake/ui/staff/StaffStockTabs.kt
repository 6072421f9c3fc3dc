/*
 * Builds three staff tabs that list or search inventory, customers and components and send edits
 * through AppViewModel. Each tab reads view-model flows with collectAsState, keeps its form in
 * remembered states and submits with launchSave, whose trailing block reloads the list. The
 * customer and component forms are lists of text states whose positions must match both their
 * label lists and the indexes read when building the save request. These states are re-created
 * whenever the record being edited changes, so choosing a row refills the form and clearing
 * editing empties it.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quamelia.infynimake.data.ComponentItem
import com.quamelia.infynimake.data.ComponentSaveRequest
import com.quamelia.infynimake.data.CustomerProfile
import com.quamelia.infynimake.data.CustomerSaveRequest
import com.quamelia.infynimake.data.InventorySearchItem
import com.quamelia.infynimake.data.StockAdjustRequest
import com.quamelia.infynimake.ui.AppViewModel
import com.quamelia.infynimake.ui.LabeledToggle
import com.quamelia.infynimake.ui.money
import java.util.Locale

/** A card that opens its row for editing. */
@Composable
internal fun RowCard(text: String, onClick: () -> Unit) =
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) { Text(text, Modifier.padding(10.dp)) }

/**
 * Shows low stock, a stock adjustment form and a filterable list of stock movements. vm.inventory
 * is a pair whose first member feeds the low stock list and whose second feeds the movements.
 */
@Composable
internal fun WmsTab(vm: AppViewModel, snackbar: SnackbarHostState) {
    val scope = rememberCoroutineScope()
    val inventory by vm.inventory.collectAsState()
    val results by vm.inventorySearchResults.collectAsState()
    var query by remember { mutableStateOf("") }
    var target by remember { mutableStateOf<InventorySearchItem?>(null) }
    val qty = remember { mutableStateOf("") }
    val action = remember { mutableStateOf("adjust") }
    val notes = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf("") }
    LaunchedEffect(Unit) { vm.loadInventory() }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Low stock")
        inventory.first.forEach { Text("${it.name} (${it.sku.orEmpty()}): ${it.qtyOnHand} on hand, reorder at ${it.reorderPoint}") }
        Heading("Adjust stock")
        // Each settled query from the search field goes to searchInventoryItems.
        DebouncedSearchField(query, { query = it }, { vm.searchInventoryItems(it) }, "Find product or component", "SKU or name")
        // Results show only while the query is non-blank. Choosing an item stores it as target and
        // clears the query, which hides the panel again.
        if (query.isNotBlank()) SearchResultsPanel(results, "No matching items") { item ->
            SearchResultRow(item.name, "${item.type} · ${item.sku.orEmpty()}", item.qtyDisplay, onClick = { target = item; query = "" })
        }
        Text("Item: " + (target?.let { "${it.name} (${it.type})" } ?: "none chosen"))
        Field("Quantity", qty, number = true)
        Chips(listOf("adjust", "receive", "set"), action.value) { action.value = it }
        Field("Notes", notes)
        // After applying, inventory reloads and quantity and notes are cleared, while the chosen
        // item and action stay for the next adjustment.
        Button(onClick = {
            val t = target
            launchSave(scope, snackbar, "Stock updated", {
                // The id goes into the product slot or the component slot according to the item's
                // type, with the other slot null. A quantity that does not parse is sent as 0.0.
                vm.adjustStock(StockAdjustRequest(t?.id?.takeIf { t.type == "product" }, t?.id?.takeIf { t.type == "component" },
                    qty.value.toDoubleOrNull() ?: 0.0, action.value, notes.value))
            }) { vm.loadInventory(); qty.value = ""; notes.value = "" }
        }) { Text("Apply") }
        Heading("Stock movements")
        Field("Filter movements", filter)
        // contains("") is true for any string, so an empty filter shows every movement. Matching
        // ignores case because the needle is lowercased.
        val needle = filter.value.trim().lowercase(Locale.ROOT)
        inventory.second.filter { movementFilterHaystack(it).contains(needle) }.forEach { m ->
            Text("${m.createdAt.orEmpty()} · ${m.productName.orEmpty()} · ${m.movementType.orEmpty()} ${m.qtyDelta} · ${m.notes.orEmpty()}")
        }
    }
}

/**
 * Searches customers and edits one at a time; a null editing value means the form creates a new
 * customer.
 */
@Composable
internal fun CrmTab(vm: AppViewModel, snackbar: SnackbarHostState) {
    val scope = rememberCoroutineScope()
    val customers by vm.customers.collectAsState()
    var query by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<CustomerProfile?>(null) }
    // One form instance per customer (or the new one), filled from it.
    val c = editing
    // Seven text states in the order of the labels and the v indexes below. Account type falls
    // back to "retail".
    val f = remember(c) {
        listOf(c?.name, c?.email, c?.phone, c?.accountType ?: "retail", c?.companyName, c?.hstNumber, c?.notes)
            .map(::textState)
    }
    val wholesale = remember(c) { mutableStateOf(c?.wholesaleApproved == true) }
    val newsletter = remember(c) { mutableStateOf(c?.newsletterOptIn == true) }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Customers")
        // A blank search is passed as null, so clearing the box loads customers without a filter.
        DebouncedSearchField(query, { query = it }, { vm.loadCustomers(it.ifBlank { null }) }, "Search customers", "Name, email, company or phone")
        customers.forEach { RowCard("${customerDisplayLabel(it)} · ${it.email.orEmpty()} · ${it.accountType.orEmpty()}") { editing = it } }
        Heading(if (c == null) "New customer" else "Edit ${c.name}")
        listOf("Name", "Email", "Phone", "Account type", "Company", "HST number", "Notes").forEachIndexed { i, label -> Field(label, f[i]) }
        LabeledToggle("Wholesale approved", wholesale) { Checkbox(it, null) }
        LabeledToggle("Newsletter", newsletter) { Checkbox(it, null) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Trimmed blanks become null. Name then turns back into an empty string and account
            // type into "retail". The trailing block reloads with the current query and keeps the
            // form on the value it receives.
            Button(onClick = {
                val v = f.map { it.value.trim().ifBlank { null } }
                launchSave(scope, snackbar, "Customer saved", {
                    vm.saveCustomer(CustomerSaveRequest(c?.id, v[0].orEmpty(), v[1], v[2], v[3] ?: "retail", v[4], v[5], wholesale.value, v[6], newsletter.value))
                }) { saved -> vm.loadCustomers(query.ifBlank { null }); editing = saved }
            }) { Text("Save customer") }
            OutlinedButton(onClick = { editing = null }) { Text("New customer") }
        }
    }
}

/**
 * Searches components and edits one at a time, including a category choice and an optional stock
 * adjustment sent with the save.
 */
@Composable
internal fun ComponentsTab(vm: AppViewModel, snackbar: SnackbarHostState) {
    val scope = rememberCoroutineScope()
    val components by vm.components.collectAsState()
    val categories by vm.componentCategories.collectAsState()
    var query by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<ComponentItem?>(null) }
    val c = editing
    // The unit defaults to "each". The last two states, stock adjust and stock notes, always start
    // empty because they are not read from the component.
    val f = remember(c) { listOf(c?.name, c?.sku, c?.unit ?: "each", c?.unitCost, c?.reorderPoint, "", "").map(::textState) }
    var categoryId by remember(c) { mutableStateOf(c?.categoryId) }
    val active = remember(c) { mutableStateOf(c == null || c.isActive == 1) }
    // Only the categories are loaded here; the component list comes through the search field's
    // callback.
    LaunchedEffect(Unit) { vm.loadComponentCategories() }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Components")
        DebouncedSearchField(query, { query = it }, { vm.loadComponents(it.ifBlank { null }) }, "Search components", "SKU, name or category")
        components.forEach {
            RowCard("${it.name} · ${it.sku.orEmpty()} · ${it.categoryName.orEmpty()} · ${it.qtyOnHand} ${it.unit.orEmpty()} · ${money(it.unitCost)}") { editing = it }
        }
        Heading(if (c == null) "New component" else "Edit ${c.name}")
        // Indexes 3 to 5, unit cost, reorder point and stock adjust, get the numeric field.
        listOf("Name", "SKU", "Unit", "Unit cost", "Reorder point", "Stock adjust", "Stock notes").forEachIndexed { i, label ->
            Field(label, f[i], number = i in 3..5)
        }
        // Chips carry category ids and show each id's name from the loaded categories.
        Chips(categories.map { it.id }, categoryId, { id -> categories.first { it.id == id }.name }) { categoryId = it }
        LabeledToggle("Active", active) { Checkbox(it, null) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // After saving, the list reloads with the current query and the form resets to a new
            // component.
            Button(onClick = {
                launchSave(scope, snackbar, "Component saved", {
                    // Blank SKU and notes are sent as null, a blank unit as "each", and numbers
                    // that do not parse as null.
                    vm.saveComponent(ComponentSaveRequest(c?.id, f[0].value, f[1].value.ifBlank { null }, categoryId, f[2].value.ifBlank { "each" },
                        f[3].value.toDoubleOrNull(), f[4].value.toDoubleOrNull(), active.value, f[5].value.toDoubleOrNull(), f[6].value.ifBlank { null }))
                }) { vm.loadComponents(query.ifBlank { null }); editing = null }
            }) { Text("Save component") }
            OutlinedButton(onClick = { editing = null }) { Text("New component") }
        }
    }
}
