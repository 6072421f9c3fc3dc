/*
 * Staff back office: a tab row over the routes this session may see, with one composable per tab
 * below it and shared helpers for fields, chips, headings and saves. Each tab collects its lists
 * from view-model flows and starts its loads from LaunchedEffect. Load progress and load errors
 * are shared flows, shown here whichever tab is open, while save results go to the snackbar passed
 * in. Products switches between a searchable list and an editor whose saves reload the list before
 * the editor picks up the saved product.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.quamelia.infynimake.data.ProductImage
import com.quamelia.infynimake.data.ProductSaveRequest
import com.quamelia.infynimake.data.SessionState
import com.quamelia.infynimake.data.ShopProduct
import com.quamelia.infynimake.ui.AppViewModel
import com.quamelia.infynimake.ui.CartLineCard
import com.quamelia.infynimake.ui.CatalogProductList
import com.quamelia.infynimake.ui.CatalogViewMode
import com.quamelia.infynimake.ui.LabeledToggle
import com.quamelia.infynimake.ui.ShopProductListCard
import com.quamelia.infynimake.ui.money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The back office: one tab per [StaffRoute], the admin-only ones for admins alone. */
@Composable
fun StaffBackOffice(vm: AppViewModel, session: SessionState, snackbar: SnackbarHostState) {
    // A route stays when it is not admin-only or when the session is an admin's.
    val routes = StaffRoute.entries.filter { !it.adminOnly || session.isAdmin }
    var route by rememberSaveable { mutableStateOf(StaffRoute.Dashboard) }
    val loading by vm.staffLoading.collectAsState()
    val error by vm.staffLoadError.collectAsState()
    // Keyed on the error, the effect shows the message, waits until the snackbar goes, then clears
    // it. Clearing sets null, which restarts the effect with nothing to do, so a later identical
    // message is still shown.
    LaunchedEffect(error) {
        error?.let { snackbar.showSnackbar(it); vm.clearStaffLoadError() }
    }
    Column(Modifier.fillMaxSize()) {
        // indexOf gives -1 for a route not in the filtered list; coerceAtLeast(0) then selects the
        // first tab.
        ScrollableTabRow(selectedTabIndex = routes.indexOf(route).coerceAtLeast(0)) {
            routes.forEach { r -> Tab(selected = r == route, onClick = { route = r }, text = { Text(r.label) }) }
        }
        // The bar shows while staffLoading is true, over whichever tab is open.
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        Column(Modifier.padding(12.dp)) {
            when (route) {
                StaffRoute.Dashboard -> DashboardTab(vm)
                StaffRoute.Pos -> PosTab(vm, snackbar)
                StaffRoute.Products -> ProductsTab(vm, session, snackbar)
                StaffRoute.Wms -> WmsTab(vm, snackbar)
                StaffRoute.Crm -> CrmTab(vm, snackbar)
                StaffRoute.Components -> ComponentsTab(vm, snackbar)
                StaffRoute.Orders -> OrdersTab(vm, snackbar)
                StaffRoute.Production -> ProductionTab(vm, snackbar)
                StaffRoute.Reports -> ReportsTab(vm)
                StaffRoute.Users -> UsersTab(vm, snackbar)
                StaffRoute.Settings -> SettingsTab(vm, snackbar)
                StaffRoute.Audit -> AuditTab(vm)
            }
        }
    }
}

/** A text field's state, holding [v] as text (empty for null). */
internal fun textState(v: Any?) = mutableStateOf(v?.toString().orEmpty())

/** A one-line text field bound to [state]. */
@Composable
internal fun Field(label: String, state: MutableState<String>, number: Boolean = false) = OutlinedTextField(
    state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
    keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
)

/** Runs a save in [scope]; on success [after], then [done] shown, else the failure's message. */
internal fun <T> launchSave(scope: CoroutineScope, snackbar: SnackbarHostState, done: String, call: suspend () -> Result<T>,
                            after: suspend (T) -> Unit) = scope.launch {
    // On success, after runs to completion and only then is done shown. A failure shows its
    // message, or "Failed" when it has none. The launched Job is returned.
    call().fold({ after(it); snackbar.showSnackbar(done) }, { snackbar.showSnackbar(it.message ?: "Failed") })
}

/** Choice chips; [selected] is the chosen value. */
@Composable
internal fun <T> Chips(options: List<T>, selected: T, label: (T) -> String = { it.toString() }, onSelect: (T) -> Unit) =
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { o -> FilterChip(o == selected, { onSelect(o) }, label = { Text(label(o)) }) }
    }

@Composable
internal fun Heading(text: String) = Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)

@Composable
private fun DashboardTab(vm: AppViewModel) {
    val stats by vm.dashboard.collectAsState()
    val recent by vm.adminOrders.collectAsState()
    // Loads once on entry. The stats block stays absent until dashboard emits a value, and a null
    // customer or low-stock-product count shows a dash.
    LaunchedEffect(Unit) { vm.loadAdminDashboard() }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Dashboard")
        stats?.let { s ->
            Text("Products: ${s.products}")
            Text("Customers: ${s.customers ?: "–"}")
            Text("Open orders: ${s.openOrders}")
            Text("Low-stock products: ${s.lowStockProducts ?: "–"}")
            Text("Low-stock components: ${s.lowStockComponents}")
            Text("Materials to order soon: ${s.materialsOrderSoon}")
        }
        Heading("Recent orders")
        recent.forEach { Card(Modifier.fillMaxWidth()) { OrderCardContent(it) } }
    }
}

/**
 * Point of sale keeps its own cart, vm.posCart, and every add, quantity change and removal here
 * passes that cart as the target. The customer, payment and search fields are plain remember
 * state, so they reset when the tab leaves composition.
 */
@Composable
private fun PosTab(vm: AppViewModel, snackbar: SnackbarHostState) {
    val scope = rememberCoroutineScope()
    val catalogue by vm.posProducts.collectAsState()
    val customers by vm.posCustomers.collectAsState()
    val results by vm.posSearchResults.collectAsState()
    var query by remember { mutableStateOf("") }
    val customerId = remember { mutableStateOf<Int?>(null) }
    val customerName = remember { mutableStateOf("") }
    val customerEmail = remember { mutableStateOf("") }
    val payment = remember { mutableStateOf("cash") }
    // The catalogue and the customer list load once each time the tab is entered.
    LaunchedEffect(Unit) { vm.loadPosCatalog(); vm.loadPosCustomers() }
    CatalogProductList(
        items = catalogue,
        mode = CatalogViewMode.LIST,
        header = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Heading("Point of sale")
                // Picking a customer, or clearing with null, copies their name and email into the
                // fields and asks the view model to reprice the POS cart for that id.
                CustomerPickerField(customers, customerId.value, onSelect = { c ->
                    customerId.value = c?.id
                    customerName.value = c?.name.orEmpty()
                    customerEmail.value = c?.email.orEmpty()
                    vm.refreshPosCartPricing(c?.id)
                })
                // Each debounced query is sent with the currently chosen customer id.
                DebouncedSearchField(query, { query = it }, { vm.searchPosProducts(it, customerId.value) }, "Search products", "SKU or name")
                // Results show only for a non-blank query. Picking one adds it to the POS cart and
                // clears the query, which hides the panel.
                if (query.isNotBlank()) SearchResultsPanel(results, "No matching products") { r ->
                    SearchResultRow(r.name, r.sku, r.priceDisplay ?: money(r.price), onClick = { vm.addPosSearchToCart(r); query = "" })
                }
                vm.posCart.forEach { item ->
                    val id = item.product.id
                    CartLineCard(item, { vm.changeCartQty(id, -1, vm.posCart) }, { vm.changeCartQty(id, 1, vm.posCart) }, { vm.removeFromCart(id, vm.posCart) })
                }
                // Pre-tax sum of price times quantity; 2 × 12.50 plus 1 × 5.00 gives "$30.00".
                Text("Cart total ${money(vm.posCart.sumOf { it.product.price * it.qty })} before tax", fontWeight = FontWeight.SemiBold)
                Field("Customer name", customerName)
                Field("Customer email", customerEmail)
                Field("Payment method", payment)
                // Checkout is disabled while the POS cart is empty; checkoutPosCart gets the state
                // holders, not their values.
                Button(onClick = { scope.launch { checkoutPosCart(vm, customerId, customerName, customerEmail, payment, snackbar) } },
                    enabled = vm.posCart.isNotEmpty()) { Text("Checkout") }
                Heading("Catalogue")
            }
        },
        listContent = { p -> ShopProductListCard(p, onOpen = {}, onAdd = { vm.addToCart(p, vm.posCart) }) },
        gridContent = {},
    )
}

/**
 * The tab shows either the list or the editor, chosen by editing. editId null with editing true
 * means a new product.
 */
@Composable
private fun ProductsTab(vm: AppViewModel, session: SessionState, snackbar: SnackbarHostState) {
    val products by vm.adminProducts.collectAsState()
    var query by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf(false) }
    var editId by remember { mutableStateOf<Int?>(null) }
    // The editor's actions run in this scope, so a delete that closes the editor still reports.
    val scope = rememberCoroutineScope()
    if (editing) {
        // key(editId) drops the editor's remembered fields when the id changes. After the first
        // save of a new product, the id goes from null to the new id and the fields are rebuilt
        // from the stored product.
        key(editId) {
            // The product is looked up by id in the current list; a new product, or an id absent
            // from the list, gives null.
            ProductEditor(vm, products.find { it.id == editId }, session, snackbar, scope, onClose = { editing = false }) { id ->
                vm.loadAdminProducts(query.ifBlank { null }).join()
                // A null id follows a delete and closes the editor; any other id moves the editor
                // to that product.
                if (id == null) editing = false else editId = id
            }
        }
        return
    }
    CatalogProductList(
        items = products,
        mode = CatalogViewMode.LIST,
        header = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Heading("Products")
                DebouncedSearchField(query, { query = it }, { vm.loadAdminProducts(it.ifBlank { null }) }, "Search products", "SKU or name")
                Button(onClick = { editId = null; editing = true }) { Text("New product") }
            }
        },
        listContent = { p -> ShopProductListCard(p, onOpen = { editId = p.id; editing = true }, onAdd = null) },
        gridContent = {},
    )
}

/** Editor of a new ([p] null) or an existing product; [onSaved] gets the saved id, or null after a delete. */
@Composable
private fun ProductEditor(
    vm: AppViewModel,
    p: ShopProduct?,
    session: SessionState,
    snackbar: SnackbarHostState,
    scope: CoroutineScope,
    onClose: () -> Unit,
    onSaved: suspend (Int?) -> Unit,
) {
    // Every field is seeded once per key from p, with textState turning nulls into empty text;
    // later changes to p under the same key do not reach them.
    val name = remember { textState(p?.name) }
    val sku = remember { textState(p?.sku) }
    val basePrice = remember { textState(p?.basePrice) }
    val type = remember { textState(p?.productType ?: "physical") }
    val short = remember { textState(p?.shortDescription) }
    val description = remember { textState(p?.description) }
    // Flags arrive as ints and count as set only at 1. A new product starts with inventory
    // tracking and HST on and the other flags off.
    val published = remember { mutableStateOf(p?.isPublished == 1) }
    val track = remember { mutableStateOf(p == null || p.trackInventory == 1) }
    val hst = remember { mutableStateOf(p == null || p.hstApplicable == 1) }
    val preorder = remember { mutableStateOf(p?.isPreorder == 1) }
    val wholesale = remember { mutableStateOf(p?.wholesaleAvailable == 1) }
    val wholesalePrice = remember { textState(p?.wholesalePrice) }
    val salePrice = remember { textState(p?.salePrice) }
    val appPrice = remember { textState(p?.appExclusivePrice) }
    val stockAdjust = remember { textState("") }
    var images by remember { mutableStateOf(emptyList<ProductImage>()) }
    var uploading by remember { mutableStateOf(false) }
    // Images load when an existing product's id is set; a failed load leaves the current list.
    LaunchedEffect(p?.id) { p?.let { vm.loadProductImages(it.id).onSuccess { list -> images = list } } }
    // act runs a save through launchSave with onSaved as the follow-up, so every success reloads
    // the list and moves or closes the editor.
    fun act(done: String, call: suspend () -> Result<Int?>) = launchSave(scope, snackbar, done, call, onSaved)
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Stock shows as a whole number, e.g. 4.0 gives " · 4 in stock"; a null count adds
        // nothing.
        Heading(if (p == null) "New product" else "Edit ${p.name}" + (p.qtyOnHand?.let { " · ${it.toInt()} in stock" } ?: ""))
        Field("Name", name)
        Field("SKU", sku)
        Field("Base price", basePrice, number = true)
        Field("Type", type)
        Field("Short description", short)
        Field("Description", description)
        LabeledToggle("Published", published) { Checkbox(it, null) }
        LabeledToggle("Track inventory", track) { Checkbox(it, null) }
        LabeledToggle("HST applicable", hst) { Checkbox(it, null) }
        LabeledToggle("Pre-order", preorder) { Checkbox(it, null) }
        LabeledToggle("Wholesale available", wholesale) { Checkbox(it, null) }
        Field("Wholesale price", wholesalePrice, number = true)
        Field("Sale price", salePrice, number = true)
        Field("App price", appPrice, number = true)
        Field("Stock adjust", stockAdjust, number = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the base price must parse; if it does not, a message is shown and nothing is
            // sent.
            Button(onClick = {
                val price = basePrice.value.toDoubleOrNull()
                if (price == null) scope.launch { snackbar.showSnackbar("Base price must be a number") }
                else act("Product saved") {
                    // Blank text fields go as null, and optional numbers go as null when they
                    // don't parse, so blank and "abc" both send null. The id is null for a new
                    // product.
                    vm.saveProduct(ProductSaveRequest(p?.id, sku.value.ifBlank { null }, name.value, price, type.value,
                        description.value.ifBlank { null }, short.value.ifBlank { null }, published.value, track.value, hst.value,
                        preorder.value, wholesale.value, wholesalePrice.value.toDoubleOrNull(), salePrice.value.toDoubleOrNull(),
                        appPrice.value.toDoubleOrNull(), stockAdjust.value.toDoubleOrNull()))
                }
            }) { Text("Save") }
            OutlinedButton(onClick = onClose) { Text("Close") }
        }
        if (p != null) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The duplicate's id goes to onSaved, so the editor switches to the copy.
            OutlinedButton(onClick = { act("Product duplicated") { vm.duplicateProduct(p.id) } }) { Text("Duplicate") }
            // Mapping the result to null turns a successful delete into onSaved(null).
            OutlinedButton(onClick = { act("Product deleted") { vm.deleteProduct(p.id).map { null } } }) { Text("Delete") }
        }
        // The image section gets a null id for an unsaved product, the session's write permission,
        // the image list with its setter, and the upload flag with its setter.
        ProductImageSection(p?.id, session.canWrite, images, { images = it }, vm, snackbar, uploading, { uploading = it })
    }
}
