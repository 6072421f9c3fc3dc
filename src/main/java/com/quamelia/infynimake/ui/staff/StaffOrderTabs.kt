/*
 * Builds the staff back-office tabs for orders, production, reports, users, settings and the audit
 * log. Each tab reads a view-model flow with collectAsState and asks AppViewModel to load it from
 * a LaunchedEffect, keyed on the tab's filter where it has one. Edits go through launchSave, which
 * gets a snackbar message, the view-model call and a trailing block that here either reloads data
 * or resets the form. The Orders tab hands itself over to OrderDetailView through a shared openId
 * state. Form fields are remembered against the record being edited, so picking another record
 * refills them.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quamelia.infynimake.data.SettingsSaveRequest
import com.quamelia.infynimake.data.StaffUser
import com.quamelia.infynimake.data.UserSaveRequest
import com.quamelia.infynimake.ui.AppViewModel
import com.quamelia.infynimake.ui.LabeledToggle
import com.quamelia.infynimake.ui.money

/**
 * Chip values for the Orders tab; "all" is the only entry that is not sent as a server filter.
 */
private val ORDER_STATUSES = listOf("all", "pending", "processing", "in_production", "ready", "shipped", "completed", "cancelled")

/**
 * Lists admin orders under a row of status chips, and gives the whole tab to OrderDetailView while
 * openId holds a value.
 */
@Composable
internal fun OrdersTab(vm: AppViewModel, snackbar: SnackbarHostState) {
    val scope = rememberCoroutineScope()
    val orders by vm.adminOrders.collectAsState()
    var status by remember { mutableStateOf("all") }
    val openId = remember { mutableStateOf<Any?>(null) }
    // Reloads on every chip change; "all" becomes null, so picking "all" loads unfiltered, while
    // picking "pending" calls loadAdminOrders("pending").
    LaunchedEffect(status) { vm.loadAdminOrders(status.takeIf { it != "all" }) }
    // The early return comes after status and the effect are remembered, so they stay in
    // composition. When Back sets openId to null, the list returns with the same chip selected and
    // without a fresh load.
    if (openId.value != null) return OrderDetailView(vm, snackbar, openId)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Orders")
        Chips(ORDER_STATUSES, status) { status = it }
        // The dashboard's recent orders share this flow and may land after the filtered load.
        val shown = orders.filter { status == "all" || it.status == status }
        LazyColumn {
            items(shown.size, contentType = ItemContentTypeMapper(NullContentType, shown)) { index ->
                with(StaffOrdersItemContent(shown, openId, scope, vm, snackbar)) { StaffOrderItem(index) }
            }
        }
    }
}

/**
 * Shows the order held in vm.selectedOrder with its lines, totals, history, transition buttons and
 * pick list. Carrier and tracking are local inputs that reach the server only together with a
 * status change.
 */
@Composable
private fun OrderDetailView(vm: AppViewModel, snackbar: SnackbarHostState, openId: MutableState<Any?>) {
    val scope = rememberCoroutineScope()
    val order by vm.selectedOrder.collectAsState()
    val carrier = remember { mutableStateOf("") }
    val tracking = remember { mutableStateOf("") }
    // selectedOrder can still hold an earlier order until the opened one arrives. Matching its id
    // against openId leaves only the Back button showing instead of the wrong order.
    val o = order?.takeIf { it.id == openId.value }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedButton(onClick = { openId.value = null }) { Text("Back to orders") }
        // Back is drawn before this return, so it stays usable while the order has not loaded yet.
        if (o == null) return@Column
        Heading("Order ${o.orderNumber}: ${o.status}")
        Text("${o.customerName.orEmpty()} · ${o.customerEmail.orEmpty()}")
        // qty is shown as a whole number, giving for example "Desk Lamp × 2  $70.00".
        o.lines.orEmpty().forEach { Text("${it.description} × ${it.qty.toInt()}  ${money(it.lineTotal)}") }
        Text("Subtotal ${money(o.subtotal)} · HST ${money(o.hstAmount)} · Total ${money(o.total)}", fontWeight = FontWeight.SemiBold)
        if (o.carrier != null) Text("Shipped with ${o.carrier} ${o.trackingNumber.orEmpty()}")
        Heading("Status history")
        // A null fromStatus reads "new", so a first entry shows "new → pending". A later one shows
        // for example "ready → shipped Ada Admin".
        o.statusHistory.orEmpty().forEach { Text("${it.createdAt.orEmpty()} ${it.fromStatus ?: "new"} → ${it.toStatus} ${it.changedByName.orEmpty()}") }
        Heading("Change status")
        Field("Carrier", carrier)
        Field("Tracking number", tracking)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Buttons come only from the server's allowedTransitions for the current status, so
            // the choices change after every move.
            o.allowedTransitions.orEmpty().forEach { to ->
                Button(onClick = {
                    launchSave(scope, snackbar, "Status set to $to", {
                        // Blank carrier or tracking is sent as null instead of an empty string;
                        // the trailing block is empty and reloads nothing.
                        vm.updateOrderStatus(o.id, to, carrier.value.ifBlank { null }, tracking.value.ifBlank { null })
                    }) {}
                }) { Text("Set $to") }
            }
        }
        val job = o.productionJob
        // With no production job yet, the order shows the pick list preview and a start button.
        // Once a job exists, it shows the job's own pick list with checkboxes.
        if (job == null) {
            Heading("Pick list preview")
            o.pickListPreview.orEmpty().forEach { Text("${it.componentName}: ${it.qtyRequired} ${it.unit.orEmpty()}") }
            // Starting production reloads the order afterwards, so productionJob is filled and the
            // view switches to the job's pick list.
            Button(onClick = {
                launchSave(scope, snackbar, "Production started", { vm.startProduction(o.id) }) { vm.loadAdminOrder(o.id) }
            }) { Text("Start production") }
        } else {
            Heading("Pick list · ${job.jobNumber} ${job.status}")
            // The whole row toggles. isPicked is an integer where 1 means picked, and the new
            // state goes to togglePickItem with a "Picked" or "Unpicked" snackbar.
            job.pickList.orEmpty().forEach { item ->
                Row(Modifier.toggleable(item.isPicked == 1) { picked ->
                    launchSave(scope, snackbar, if (picked) "Picked" else "Unpicked", { vm.togglePickItem(o.id, item.id ?: 0, picked) }) {}
                }, verticalAlignment = Alignment.CenterVertically) {
                    // A null onCheckedChange makes the checkbox display-only, so taps land on the
                    // toggleable row.
                    Checkbox(item.isPicked == 1, null)
                    Text("${item.componentName}: ${item.qtyRequired} ${item.unit.orEmpty()}")
                }
            }
        }
    }
}

/**
 * Lists production jobs, loaded once when the tab enters composition, with a Complete button on
 * each job whose status is not "completed".
 */
@Composable
internal fun ProductionTab(vm: AppViewModel, snackbar: SnackbarHostState) {
    val scope = rememberCoroutineScope()
    val jobs by vm.productionJobs.collectAsState()
    LaunchedEffect(Unit) { vm.loadProductionJobs() }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Production")
        if (jobs.isEmpty()) Text("No production jobs.")
        jobs.forEach { j ->
            Card {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Missing counts show as 0, for example "JOB-1 · IM-1003 · in_progress · 0/3
                    // picked".
                    Text("${j.jobNumber} · ${j.orderNumber} · ${j.status} · ${j.pickedCount ?: 0}/${j.pickCount ?: 0} picked", Modifier.weight(1f))
                    if (j.status != "completed") Button(onClick = productionCompleteClick(scope, vm, j, snackbar)) { Text("Complete") }
                }
            }
        }
    }
}

@Composable
internal fun ReportsTab(vm: AppViewModel) {
    val report by vm.reports.collectAsState()
    // The report window starts at 30 days; each chip change reruns the effect below with the new
    // day count.
    var days by remember { mutableStateOf(30) }
    LaunchedEffect(days) { vm.loadReports(days) }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Reports")
        // The label lambda turns each number into chip text, for example 7 into "7 days".
        Chips(listOf(7, 30, 90), days, { "$it days" }) { days = it }
        // The sales lines appear only once a report with a sales block is present.
        report?.sales?.let { s ->
            Text("Shop revenue ${money(s.shopRevenue)} (${s.shopOrders ?: 0} orders)")
            Text("POS revenue ${money(s.posRevenue)} (${s.posSales ?: 0} sales)")
        }
        Heading("Margins")
        // A null marginPct reads "no cost set", otherwise for example "Desk Lamp: 76.1% margin,
        // cost $11.95".
        report?.margins.orEmpty().forEach { Text("${it.name}: " + (it.marginPct?.let { m -> "$m% margin, cost ${money(it.cost)}" } ?: "no cost set")) }
        Heading("Materials")
        report?.materials.orEmpty().forEach {
            // The reorder text is added only when daysUntilReorder is present.
            Text("${it.componentName}: ${it.forecastStatus}" + (it.daysUntilReorder?.let { d -> ", reorder in $d days" } ?: ""))
        }
    }
}

/**
 * Role chips for the user form; a new user starts on "pos".
 */
private val ROLES = listOf("admin", "manager", "pos", "viewer")

/**
 * Edits one staff user at a time. A null editing value means the form creates a user; tapping a
 * row fills the form for that user.
 */
@Composable
internal fun UsersTab(vm: AppViewModel, snackbar: SnackbarHostState) {
    val scope = rememberCoroutineScope()
    val users by vm.users.collectAsState()
    var editing by remember { mutableStateOf<StaffUser?>(null) }
    val u = editing
    // Keying on u resets every field whenever another user is picked or the form is cleared.
    val email = remember(u) { mutableStateOf(u?.email.orEmpty()) }
    val name = remember(u) { mutableStateOf(u?.displayName.orEmpty()) }
    // The password always starts blank and is sent untrimmed. For an existing user the label marks
    // it optional.
    val password = remember(u) { mutableStateOf("") }
    var role by remember(u) { mutableStateOf(u?.role ?: "pos") }
    // New users default to active; existing ones follow isActive == 1.
    val active = remember(u) { mutableStateOf(u == null || u.isActive == 1) }
    LaunchedEffect(Unit) { vm.loadUsers() }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Users")
        users.forEach { RowCard("${it.displayName} · ${it.email} · ${it.role}" + if (it.isActive == 1) "" else " · inactive") { editing = it } }
        Heading(if (u == null) "New user" else "Edit ${u.displayName}")
        Field("Email", email)
        Field("Display name", name)
        Chips(ROLES, role) { role = it }
        Field(if (u == null) "Password" else "New password (optional)", password)
        LabeledToggle("Active", active) { Checkbox(it, null) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // After a save the list reloads and editing is cleared, which drops the form back to a
            // blank new-user form.
            Button(onClick = {
                launchSave(scope, snackbar, "User saved", {
                    // A null id marks a new user; email and name are trimmed before sending.
                    vm.saveUser(UserSaveRequest(u?.id, email.value.trim(), name.value.trim(), role, password.value, active.value))
                }) { vm.loadUsers(); editing = null }
            }) { Text("Save user") }
            OutlinedButton(onClick = { editing = null }) { Text("New user") }
        }
    }
}

/**
 * Edits the general, tax and email settings, each section with its own save button.
 */
@Composable
internal fun SettingsTab(vm: AppViewModel, snackbar: SnackbarHostState) {
    val scope = rememberCoroutineScope()
    val settings by vm.settings.collectAsState()
    LaunchedEffect(Unit) { vm.loadSettings() }
    // Until settings arrive, only the heading is shown and none of the field states below are
    // created.
    val s = settings ?: return Heading("Settings")
    val g = s.generalSettings
    val t = s.taxSettings
    val e = s.emailSettings
    // Every field is keyed on s, so each new settings object re-seeds the form. A save followed by
    // a reload therefore shows the stored value, for example an HST rate going from 13.0 to 15.0.
    val labor = remember(s) { textState(g?.shopLaborRate) }
    val discounts = remember(s) { mutableStateOf(g?.appDiscountsEnabled == true) }
    val hst = remember(s) { textState(t?.hstRate) }
    val legal = remember(s) { textState(t?.businessLegalName) }
    val hstNumber = remember(s) { textState(t?.businessHstNumber) }
    val exempt = remember(s) { mutableStateOf(t?.businessTaxExemptEnabled == true) }
    // Eight email field states, in the same order as the labels and the v indexes used when
    // saving. The last one, the SMTP password, always starts blank.
    val mail = remember(s) { listOf(e?.adminNotifyEmail, e?.mailFrom, e?.mailFromName, e?.smtpHost, e?.smtpPort, e?.smtpEncryption, e?.smtpUser, "").map(::textState) }
    val newOrders = remember(s) { mutableStateOf(e?.notifyNewOrders == true) }
    val lowStock = remember(s) { mutableStateOf(e?.notifyLowStock == true) }
    val smtp = remember(s) { mutableStateOf(e?.smtpEnabled == true) }
    // Each section sends only its own group name and fields, then reloads settings so the form
    // refills from the server.
    fun save(body: SettingsSaveRequest) = launchSave(scope, snackbar, "Settings saved", { vm.saveSettings(body) }) { vm.loadSettings() }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("General")
        Field("Shop labour rate", labor, number = true)
        LabeledToggle("App discounts enabled", discounts) { Checkbox(it, null) }
        // A labour rate that does not parse as a number is sent as null.
        Button(onClick = { save(SettingsSaveRequest("general", shopLaborRate = labor.value.toDoubleOrNull(), appDiscountsEnabled = discounts.value)) }) {
            Text("Save general")
        }
        Heading("Tax")
        Field("HST rate (%)", hst, number = true)
        Field("Business legal name", legal)
        Field("Business HST number", hstNumber)
        LabeledToggle("Business tax exemption", exempt) { Checkbox(it, null) }
        Button(onClick = {
            save(SettingsSaveRequest("tax", hstRate = hst.value.toDoubleOrNull(), businessLegalName = legal.value,
                businessHstNumber = hstNumber.value, businessTaxExemptEnabled = exempt.value))
        }) { Text("Save tax") }
        Heading("Email")
        // The password label tells whether one is already stored, using smtpPasswordSet, since its
        // field never shows it.
        listOf("Admin notify email", "Mail from", "Mail from name", "SMTP host", "SMTP port", "SMTP encryption", "SMTP user",
            if (e?.smtpPasswordSet == true) "SMTP password (set; blank keeps it)" else "SMTP password").forEachIndexed { i, label -> Field(label, mail[i]) }
        LabeledToggle("Notify new orders", newOrders) { Checkbox(it, null) }
        LabeledToggle("Notify low stock", lowStock) { Checkbox(it, null) }
        LabeledToggle("SMTP enabled", smtp) { Checkbox(it, null) }
        // Trimmed blanks become null. smtpPort is parsed as an integer, so "587" is sent as 587
        // and "abc" as null.
        Button(onClick = {
            val v = mail.map { it.value.trim().ifBlank { null } }
            save(SettingsSaveRequest("email", adminNotifyEmail = v[0], mailFrom = v[1], mailFromName = v[2], smtpHost = v[3],
                smtpPort = v[4]?.toIntOrNull(), smtpEncryption = v[5], smtpUser = v[6], smtpPassword = v[7], notifyNewOrders = newOrders.value,
                notifyLowStock = lowStock.value, smtpEnabled = smtp.value))
        }) { Text("Save email") }
    }
}

/**
 * Lists audit entries, loaded once, in the order the flow delivers them.
 */
@Composable
internal fun AuditTab(vm: AppViewModel) {
    val logs by vm.auditLogs.collectAsState()
    LaunchedEffect(Unit) { vm.loadAuditLog() }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Heading("Audit log")
        logs.forEach { Text("${it.createdAt.orEmpty()} · ${it.userName.orEmpty()} · ${it.action} · ${it.details.orEmpty()}") }
    }
}
