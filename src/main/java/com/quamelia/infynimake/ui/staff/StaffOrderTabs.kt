package com.quamelia.infynimake.ui.staff

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.quamelia.infynimake.ui.AppViewModel

@Composable
internal fun OrdersTab(vm: AppViewModel, snackbar: SnackbarHostState) = Heading("Orders")

@Composable
internal fun ProductionTab(vm: AppViewModel, snackbar: SnackbarHostState) = Heading("Production")

@Composable
internal fun ReportsTab(vm: AppViewModel) = Heading("Reports")

@Composable
internal fun UsersTab(vm: AppViewModel, snackbar: SnackbarHostState) = Heading("Users")

@Composable
internal fun SettingsTab(vm: AppViewModel, snackbar: SnackbarHostState) = Heading("Settings")

@Composable
internal fun AuditTab(vm: AppViewModel) = Heading("Audit log")
