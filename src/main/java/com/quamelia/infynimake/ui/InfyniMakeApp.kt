/*
 * Root composable that waits for the first session value, then chooses between the staff back
 * office and the three customer destinations. The session's mode drives the choice. STAFF hides
 * the bottom bar, shows an Exit action and puts StaffBackOffice in the content. Any other mode
 * shows the bottom bar and the destination picked there. The chosen destination and a single
 * snackbar host live here and are shared by every screen below.
 */
package com.quamelia.infynimake.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.quamelia.infynimake.data.SessionMode
import com.quamelia.infynimake.data.SessionState
import com.quamelia.infynimake.ui.staff.StaffBackOffice
import kotlinx.coroutines.launch

/** The three destinations of a guest or a customer. */
enum class ShopDestination(val label: String, val icon: ImageVector) {
    /**
     * Declaration order sets the order of items in the bottom bar.
     */
    Shop("Shop", Icons.Default.Storefront),
    Cart("Cart", Icons.Default.ShoppingCart),
    Account("Account", Icons.Default.AccountCircle),
}

/** Splash until the stored session is first read; then the shop, or the back office for staff. */
@Composable
fun InfyniMakeApp(vm: AppViewModel) {
    val session by vm.session.collectAsState(initial = null)
    // collectAsState starts at null, so the splash shows until the session flow emits once;
    // returning here skips the scaffold entirely.
    val current: SessionState = session ?: return AppSplashScreen()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the chosen tab across configuration changes. Entering staff mode does
    // not reset it; only Exit or a bar click changes it.
    var destination by rememberSaveable { mutableStateOf(ShopDestination.Shop) }
    val staff = current.mode == SessionMode.STAFF
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppTitleRow() },
                colors = appTopAppBarColors(),
                actions = {
                    if (staff) TextButton(onClick = { scope.launch { vm.exitStaffMode(); destination = ShopDestination.Shop } }) {
                        // Exit awaits vm.exitStaffMode() before setting the destination to Shop,
                        // so leaving the back office lands on the shop tab.
                        Text("Exit", color = Color.White)
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            if (!staff) NavigationBar {
                // One item per enum entry; a click only sets destination, which the content's when
                // reads.
                ShopDestination.entries.forEach { d ->
                    NavigationBarItem(
                        selected = d == destination,
                        onClick = { destination = d },
                        icon = { Icon(d.icon, contentDescription = null) },
                        label = { Text(d.label) },
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // staff is tested first, so in staff mode the destination is ignored but kept.
            when {
                staff -> StaffBackOffice(vm, current, snackbar)
                destination == ShopDestination.Shop -> ShopScreen(vm, snackbar)
                destination == ShopDestination.Cart -> CartScreen(vm, snackbar)
                // Login, registration, logout and their messages run in this scope, which outlives the switch they cause.
                else -> AccountScreen(vm, current, scope) { scope.launch { ShowSnackbar(snackbar, it)() } }
            }
        }
    }
}
