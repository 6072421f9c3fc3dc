/*
 * Holds a fixed message and shows it on the snackbar host when invoked; the call suspends until
 * that snackbar is dismissed.
 */
package com.quamelia.infynimake.ui

import androidx.compose.material3.SnackbarHostState

internal class ShowSnackbar(
    private val snackbar: SnackbarHostState,
    private val msg: String
) {
    suspend operator fun invoke() {
        snackbar.showSnackbar(msg)
    }
}
