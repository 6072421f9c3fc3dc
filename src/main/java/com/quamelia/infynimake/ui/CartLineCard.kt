/*
 * Renders one cart line as a card and leaves every change to the caller. The three callbacks go
 * straight to the buttons, so the same card serves whichever cart the caller wires it to.
 */
package com.quamelia.infynimake.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quamelia.infynimake.data.CartItem

/** One cart line: name and line price, then − / quantity / + and remove. */
@Composable
fun CartLineCard(item: CartItem, onMinus: () -> Unit, onPlus: () -> Unit, onRemove: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.product.name, fontWeight = FontWeight.SemiBold)
                // The line price is unit price times quantity, e.g. 12.50 × 3 gives "$37.50".
                Text(money(item.product.price * item.qty), style = MaterialTheme.typography.bodySmall)
            }
            TextButton(onClick = onMinus) { Text("−") }
            // The card sets no bounds on the quantity; what − does at 1 is decided by onMinus.
            Text("${item.qty}")
            TextButton(onClick = onPlus) { Text("+") }
            // The content description names the product, so each remove button is distinct to
            // screen readers.
            IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, "Remove ${item.product.name}") }
        }
    }
}
