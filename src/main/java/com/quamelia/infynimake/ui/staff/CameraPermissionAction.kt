/*
 * Shows a snackbar saying camera permission is needed; run suspends until it is dismissed.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.material3.SnackbarHostState

internal class CameraPermissionAction(private val snackbarHostState: SnackbarHostState) {
    suspend fun run() {
        snackbarHostState.showSnackbar("Camera permission is required to take photos")
    }
}
