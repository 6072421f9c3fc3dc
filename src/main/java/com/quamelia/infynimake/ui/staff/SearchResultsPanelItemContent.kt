/*
 * Renders one lazy-list row by index: a divider above every row but the first, then the caller's
 * content for that element in a full-width, top-start box.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class SearchResultsPanelItemContent<T>(
    private val items: List<T>,
    private val itemContent: @Composable (T) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // Skipping index 0 puts dividers only between rows, so three items give two dividers.
            if (index > 0) {
                HorizontalDivider()
            }
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The index must lie within items, or the lookup throws.
                itemContent(items[index])
            }
        }
    }
}
