/*
 * Compose building blocks for staff search screens: a text field that reports its trimmed query
 * after a typing pause, a card that lists generic results or shows an empty message, a clickable
 * result row, and a customer picker with its own filter box. The debounced field keeps no text
 * state of its own, so callers own the query and must feed each onQueryChange value back in as
 * query. The picker keeps only its open flag and filter text locally and reports each choice
 * upward through onSelect, passing null for walk-in. Two plain helpers build a customer label and
 * a lowercase search string for stock movements.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.quamelia.infynimake.data.CustomerProfile
import com.quamelia.infynimake.data.StockMovement
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * The field is fully controlled: typed text reaches onQueryChange and appears on screen only after
 * the caller passes it back as query.
 */
@Composable
fun DebouncedSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    onDebouncedQuery: (String) -> Unit,
    label: String,
    placeholder: String,
    modifier: Modifier = Modifier,
    debounceMs: Long = 220L,
    enabled: Boolean = true,
) {
    // Restarts on every query change, so only the last query after a pause is reported.
    LaunchedEffect(query) {
        // The effect also runs on first composition, so the initial query is reported once after
        // the delay even if nobody types.
        delay(debounceMs)
        // Trimming means "  bolt " is reported as "bolt", while the field keeps showing the
        // untrimmed text.
        onDebouncedQuery(query.trim())
    }
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        singleLine = true,
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Clearing goes through onQueryChange like typing, so the empty query also waits
                // out the debounce and is then reported as "".
                IconButton(onClick = { onQueryChange("") }) {
                    Icon(Icons.Default.Close, contentDescription = "Clear search")
                }
            }
        },
    )
}

@Composable
fun <T> SearchResultsPanel(
    results: List<T>,
    emptyMessage: String,
    modifier: Modifier = Modifier,
    maxHeight: Dp = 220.dp,
    itemContent: @Composable (T) -> Unit,
) {
    // Generic over the item type; the caller decides how each item is drawn through itemContent.
    Card(
        modifier = modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        if (results.isEmpty()) {
            Text(
                emptyMessage,
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // The height cap (220 dp by default) makes long result sets scroll inside the card
            // instead of stretching it.
            LazyColumn(modifier = Modifier.heightIn(max = maxHeight)) {
                items(results.size) { index ->
                    SearchResultsPanelItemContent(results, itemContent)(this, index)
                }
            }
        }
    }
}

@Composable
fun SearchResultRow(
    primary: String,
    secondary: String?,
    trailing: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null secondary or trailing passes null to ListItem so that slot is left out, while an
    // empty string still produces an empty Text.
    ListItem(
        modifier = modifier.clickable(onClick = onClick),
        headlineContent = { Text(primary, fontWeight = FontWeight.Medium) },
        supportingContent = secondary?.let { s ->
            { Text(s, style = MaterialTheme.typography.bodySmall) }
        },
        trailingContent = trailing?.let { t ->
            { Text(t, fontWeight = FontWeight.SemiBold) }
        },
    )
}

@Composable
fun CustomerPickerField(
    customers: List<CustomerProfile>,
    selectedCustomerId: Int?,
    onSelect: (CustomerProfile?) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Both values survive recomposition but stay local; every selection resets the filter, so
    // reopening the list starts unfiltered.
    var expanded by remember { mutableStateOf(false) }
    var filterQuery by remember { mutableStateOf("") }
    // A null selectedCustomerId, or one no longer in customers, leaves selected null and the field
    // shows the walk-in label.
    val selected = customers.find { it.id == selectedCustomerId }
    val selectedLabel = selected?.let { customerDisplayLabel(it) } ?: "Walk-in / retail"

    // Case-insensitive match on name, email, company or phone.
    val filtered = remember(customers, filterQuery) {
        // Locale.ROOT keeps lowercasing independent of the device language; a blank or spaces-only
        // filter returns the full list unchanged.
        val q = filterQuery.trim().lowercase(Locale.ROOT)
        if (q.isEmpty()) {
            customers
        } else {
            customers.filter { p ->
                p.name.lowercase(Locale.ROOT).contains(q) ||
                    p.email.orEmpty().lowercase(Locale.ROOT).contains(q) ||
                    p.companyName.orEmpty().lowercase(Locale.ROOT).contains(q) ||
                    p.phone.orEmpty().lowercase(Locale.ROOT).contains(q)
            }
        }
    }

    Column(modifier = modifier) {
        // The field is read-only and its onValueChange ignores input; tapping the field or the
        // arrow button toggles the dropdown, and both checks on enabled keep a disabled picker
        // closed.
        OutlinedTextField(
            value = selectedLabel,
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = enabled) { expanded = !expanded },
            enabled = enabled,
            readOnly = true,
            label = { Text("Customer") },
            trailingIcon = {
                IconButton(onClick = { if (enabled) expanded = !expanded }) {
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Choose customer")
                }
            },
        )
        if (expanded) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            ) {
                Column {
                    OutlinedTextField(
                        value = filterQuery,
                        onValueChange = { filterQuery = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        singleLine = true,
                        placeholder = { Text("Name, email, or company") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    )
                    HorizontalDivider()
                    // Capped at 240 dp so a long customer list scrolls inside the dropdown card.
                    LazyColumn(modifier = Modifier.heightIn(max = 240.dp)) {
                        // The walk-in entry stays first even while filtering, so choosing no
                        // customer never needs the filter cleared.
                        item {
                            ListItem(
                                modifier = Modifier.clickable {
                                    onSelect(null)
                                    expanded = false
                                    filterQuery = ""
                                },
                                headlineContent = { Text("Walk-in / retail") },
                                supportingContent = { Text("No CRM link; uses default sale pricing") },
                            )
                        }
                        // The message appears only when a non-blank filter matched nothing; with a
                        // blank filter and no customers, only the walk-in row is shown.
                        if (filtered.isEmpty() && filterQuery.isNotBlank()) {
                            item {
                                Text(
                                    "No matching customers.",
                                    modifier = Modifier.padding(16.dp),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                        // The supporting line prefers a non-blank phone, then the email, then
                        // "Customer #id"; for example, a null phone and an empty email with id 42
                        // give "Customer #42".
                        items(filtered) { customer ->
                            ListItem(
                                modifier = Modifier.clickable {
                                    // The choice is reported before the panel closes and the
                                    // filter resets, the same order the walk-in row uses.
                                    onSelect(customer)
                                    expanded = false
                                    filterQuery = ""
                                },
                                headlineContent = { Text(customerDisplayLabel(customer)) },
                                supportingContent = {
                                    Text(
                                        customer.phone
                                            .takeIf { !it.isNullOrBlank() }
                                            ?: customer.email
                                            .orEmpty()
                                            .ifBlank { "Customer #${customer.id}" },
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                },
                            )
                            // A divider follows every customer row, including the last one.
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
        Text(
            "Select a CRM customer for wholesale pricing and tax rules.",
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * For name "Ana" and company "Tool Co" this gives "Ana — Tool Co"; a null or blank company gives
 * the name alone.
 */
fun customerDisplayLabel(c: CustomerProfile): String {
    val base = c.name
    return if (c.companyName.isNullOrBlank()) base else "$base — ${c.companyName}"
}

// Lowercased, space-joined text of all searchable movement fields.
fun movementFilterHaystack(m: StockMovement): String =
    listOfNotNull(
        m.createdAt,
        m.productName,
        m.sku,
        m.movementType,
        m.qtyDelta.toString(),
        m.notes,
        m.createdByName,
    ).joinToString(" ").lowercase(Locale.ROOT)
