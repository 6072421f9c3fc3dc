/*
 * Builds a click handler that marks a production job complete in a coroutine, then reloads the
 * jobs and shows the result in a snackbar.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.material3.SnackbarHostState

import com.quamelia.infynimake.data.ProductionJobSummary
import com.quamelia.infynimake.ui.AppViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun productionCompleteClick(scope: CoroutineScope, vm: AppViewModel, j: ProductionJobSummary, snackbar: SnackbarHostState): () -> Unit = {
    scope.launch {
        // The jobs are reloaded only on success, and before the snackbar, because showSnackbar
        // suspends until it is dismissed.
        vm.completeProduction(j.id).fold(
            onSuccess = {
                vm.loadProductionJobs()
                snackbar.showSnackbar("Completed")
            },
            onFailure = { e -> snackbar.showSnackbar(e.message ?: "Failed") },
        )
    }
}
