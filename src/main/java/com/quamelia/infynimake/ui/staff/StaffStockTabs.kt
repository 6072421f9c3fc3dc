package com.quamelia.infynimake.ui.staff

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.quamelia.infynimake.ui.AppViewModel

@Composable
internal fun WmsTab(vm: AppViewModel, snackbar: SnackbarHostState) = Heading("WMS")

@Composable
internal fun CrmTab(vm: AppViewModel, snackbar: SnackbarHostState) = Heading("CRM")

@Composable
internal fun ComponentsTab(vm: AppViewModel, snackbar: SnackbarHostState) = Heading("Components")
