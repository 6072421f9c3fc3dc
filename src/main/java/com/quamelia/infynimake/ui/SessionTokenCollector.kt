/*
 * Copies the token from each emitted session state into the view model, so the latest emission
 * overwrites any earlier token.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.SessionState
import kotlinx.coroutines.flow.FlowCollector

internal class SessionTokenCollector(private val viewModel: AppViewModel) : FlowCollector<SessionState> {

    override suspend fun emit(value: SessionState) {

        viewModel.token = value.token

    }

}
