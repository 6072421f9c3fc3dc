/*
 * Customer-facing screens: the catalogue, the cart with its server quote, and the account page,
 * which switches between sign-in and the signed-in view by session mode. Each screen reads
 * view-model flows with collectAsState and starts its loads from LaunchedEffect. Work that changes
 * the session runs in the app-level scope passed down, because that change removes the screen that
 * started it.
 */
package com.quamelia.infynimake.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.quamelia.infynimake.data.OrderDetail
import com.quamelia.infynimake.data.OrderSummary
import com.quamelia.infynimake.data.SessionMode
import com.quamelia.infynimake.data.SessionState
import com.quamelia.infynimake.data.ShopProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Formats a price with two decimals and a dollar sign, treating null as zero: 12.5 gives "$12.50",
 * and null gives "$0.00". String.format uses the default locale, so the decimal separator follows
 * the device.
 */
internal fun money(x: Double?) = "$" + "%.2f".format(x ?: 0.0)

@Composable
fun ShopScreen(vm: AppViewModel, snackbar: SnackbarHostState) {
    val products by vm.products.collectAsState()
    val mode = rememberCatalogViewMode()
    val scope = rememberCoroutineScope()
    // Keyed on Unit, the load runs once each time the screen enters composition, such as on every
    // return to the Shop tab.
    LaunchedEffect(Unit) { vm.loadProducts() }
    // The cart change happens at once; the snackbar is launched separately because showSnackbar
    // suspends until dismissed.
    fun add(p: ShopProduct) {
        vm.addToCart(p)
        scope.launch { ShowSnackbar(snackbar, "${p.name} added to cart")() }
    }
    CatalogProductList(
        items = products,
        mode = mode.value,
        modifier = Modifier.padding(12.dp),
        header = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Shop", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                CatalogViewToggle(mode.value, { mode.value = it })
            }
        },
        listContent = { p -> ShopProductListCard(p, onOpen = {}, onAdd = { add(p) }) },
        gridContent = { p -> ShopProductGridCard(p, onOpen = {}, onAdd = { add(p) }) },
    )
}

@Composable
fun CartScreen(vm: AppViewModel, snackbar: SnackbarHostState) {
    val quote by vm.quote.collectAsState()
    val scope = rememberCoroutineScope()
    val cart = vm.cart
    // The quote is requested when the number of cart lines changes, and only while the cart has
    // lines.
    LaunchedEffect(cart.size) { if (cart.isNotEmpty()) vm.loadQuote() }
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Cart", style = MaterialTheme.typography.titleLarge)
        if (cart.isEmpty()) {
            Text("Your cart is empty.")
            // An empty cart returns early, so no list, totals or Checkout button are drawn.
            return@Column
        }
        LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // One item per cart index; the content type and the item content come from helper
            // objects built over the same cart.
            items(cart.size, contentType = CartItemContentType(CartItemsNullContentType, cart)) { CartItemContent(cart, vm)(this, it) }
        }
        quote?.let { q ->
            Text("Subtotal ${money(q.subtotal)}")
            // taxExempt must be exactly true to show the exemption. Otherwise a missing rate shows
            // as 0.0; a rate of 13.0 with an amount of 2.6 reads "HST (13.0%) $2.60".
            Text(if (q.taxExempt == true) "HST exempt" else "HST (${q.hstRate ?: 0.0}%) ${money(q.hstAmount)}")
            // The deposit line shows only when isPreorder is true; null counts as false.
            if (q.isPreorder == true) Text("Deposit due now ${money(q.depositAmount)}")
            Text("Total ${money(q.total)}", fontWeight = FontWeight.Bold)
        }
        // cartCheckoutAction runs in this screen's scope and reports through a callback that
        // launches each snackbar on its own.
        Button(onClick = { scope.launch { cartCheckoutAction(vm) { scope.launch { ShowSnackbar(snackbar, it)() } } } }) { Text("Checkout") }
    }
}

@Composable
fun AccountScreen(vm: AppViewModel, session: SessionState, appScope: CoroutineScope, onMessage: (String) -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Account", style = MaterialTheme.typography.titleLarge)
        if (session.mode == SessionMode.NONE) {
            SignInForm(vm, appScope, onMessage)
        } else {
            CustomerAccount(vm, session, appScope, onMessage)
        }
    }
}

/**
 * Form values use remember, not rememberSaveable, so they clear whenever the form leaves
 * composition, as after a successful login. The email and password fields serve both login and
 * registration.
 */
@Composable
private fun SignInForm(vm: AppViewModel, scope: CoroutineScope, onMessage: (String) -> Unit) {
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val newsletter = remember { mutableStateOf(false) }
    val staffMode = remember { mutableStateOf(false) }
    OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
    OutlinedTextField(password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
        visualTransformation = PasswordVisualTransformation())
    LabeledToggle("Staff login", staffMode) { Switch(it, null) }
    // Login runs in the app scope, so it finishes and reports even after the session change
    // replaces this form.
    Button(onClick = { scope.launch { accountLoginAction(vm, staffMode, email, password, onMessage) } }) { Text("Log in") }
    HorizontalDivider()
    Text("New here? Create an account", fontWeight = FontWeight.SemiBold)
    OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
    LabeledToggle("Email me news and offers", newsletter) { Checkbox(it, null) }
    OutlinedButton(onClick = { scope.launch { accountRegisterAction(vm, name, email, password, newsletter, onMessage) } }) { Text("Create account") }
}

/**
 * Two scopes are in play. This composable's own scope runs the newsletter and order loads, which
 * may stop with it. The app scope runs logout, which removes this view.
 */
@Composable
private fun CustomerAccount(vm: AppViewModel, session: SessionState, appScope: CoroutineScope, onMessage: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // The action gets a State rather than the session itself, so it reads the session that is
    // current when it runs.
    val sessionState = rememberUpdatedState(session)
    val newsletterPref = remember { mutableStateOf(false) }
    val myOrders = remember { mutableStateOf<List<OrderSummary>>(emptyList()) }
    val openOrder = remember { mutableStateOf<OrderDetail?>(null) }
    // Loads the profile once. The box is ticked only when newsletterOptIn == true, and a failure
    // leaves it unticked.
    LaunchedEffect(Unit) { vm.loadCustomerProfile().onSuccess { newsletterPref.value = it.newsletterOptIn == true } }
    Text(session.name, fontWeight = FontWeight.SemiBold)
    Text(session.email)
    Row(verticalAlignment = Alignment.CenterVertically) {
        LabeledToggle("Newsletter", newsletterPref) { Checkbox(it, null) }
        TextButton(onClick = { scope.launch { accountNewsletterAction(vm, sessionState, newsletterPref, onMessage) } }) { Text("Save preference") }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { scope.launch { accountOrdersAction(vm, myOrders, onMessage) } }) { Text("My orders") }
        OutlinedButton(onClick = { appScope.launch { accountLogoutAction(vm, onMessage) } }) { Text("Logout") }
    }
    myOrders.value.forEach { o ->
        Card(Modifier.fillMaxWidth().clickable {
            // Tapping an order loads its detail into openOrder, which is shown below the list; a
            // failure without a message reports "Error".
            scope.launch { vm.loadCustomerOrder(o.id).fold({ openOrder.value = it }, { onMessage(it.message ?: "Error") }) }
        }) {
            Text("${o.orderNumber} · ${o.status} · ${money(o.total)}", Modifier.padding(12.dp))
        }
    }
    openOrder.value?.let { d ->
        HorizontalDivider()
        Text("Order ${d.orderNumber}: ${d.status}", fontWeight = FontWeight.SemiBold)
        // Quantity is truncated to a whole number, e.g. 2.0 shows "× 2"; null lines show nothing.
        d.lines.orEmpty().forEach { Text("${it.description} × ${it.qty.toInt()}  ${money(it.lineTotal)}") }
        Text("Subtotal ${money(d.subtotal)} · HST ${money(d.hstAmount)} · Total ${money(d.total)}")
    }
}

/** A switch or checkbox with its label, toggled as one. */
@Composable
internal fun LabeledToggle(label: String, state: androidx.compose.runtime.MutableState<Boolean>, control: @Composable (Boolean) -> Unit) {
    // toggleable on the whole row makes a tap on the label flip the state too; the control only
    // draws state.value.
    Row(Modifier.toggleable(state.value) { state.value = it }.padding(4.dp), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        control(state.value)
        Text(label)
    }
}
