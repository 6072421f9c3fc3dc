/*
 * Provides the Compose pieces for browsing products: a saved LIST/GRID mode, a toggle that reports
 * mode changes, thumbnail, price and add-button parts, list and grid cards built from them, and a
 * lazy container that lays items out by mode. The state from rememberCatalogViewMode can feed both
 * CatalogViewToggle and CatalogProductList, with the toggle's onModeChange writing back into it.
 * The container calls the caller's listContent or gridContent for each item. The cards take a
 * nullable onAdd and draw their add button only when it is given.
 */
package com.quamelia.infynimake.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.quamelia.infynimake.data.ShopProduct

/**
 * Shared list/grid product browsing composables. Callers pass their screen-specific
 * actions and header via slots.
 */

// Unknown saved names fall back to LIST.
private val CatalogViewModeSaver: Saver<CatalogViewMode, String> = Saver(
    save = { it.name },
    restore = { runCatching { CatalogViewMode.valueOf(it) }.getOrDefault(CatalogViewMode.LIST) },
)

/** Catalogue layout (LIST or GRID), kept across recreation via saved instance state. */
@Composable
fun rememberCatalogViewMode(): MutableState<CatalogViewMode> =
    rememberSaveable(stateSaver = CatalogViewModeSaver, key = "catalogViewMode_v2") {
        // This initial value is used only when nothing was saved under the explicit key; the saver
        // stores the enum name as a String.
        mutableStateOf(CatalogViewMode.LIST)
    }

/**
 * Holds no state of its own: the caller must apply the reported mode to the mode argument, or
 * neither button's checked state changes.
 */
@Composable
fun CatalogViewToggle(
    mode: CatalogViewMode,
    onModeChange: (CatalogViewMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        // Tapping the already-checked button calls onCheckedChange with false; the if (it) drops
        // that, so the active mode cannot be switched off and leave neither mode selected.
        IconToggleButton(
            checked = mode == CatalogViewMode.GRID,
            onCheckedChange = { if (it) onModeChange(CatalogViewMode.GRID) },
        ) { Icon(Icons.Default.GridView, "Grid view") }
        // Mirrors the GRID button and ignores the false callback in the same way.
        IconToggleButton(
            checked = mode == CatalogViewMode.LIST,
            onCheckedChange = { if (it) onModeChange(CatalogViewMode.LIST) },
        ) { Icon(Icons.AutoMirrored.Filled.List, "List view") }
    }
}

@Composable
fun ProductThumbnail(url: String?, name: String, modifier: Modifier = Modifier) {
    // Null, empty and whitespace-only URLs all take the placeholder branch, so the image loader
    // never receives a blank model.
    if (!url.isNullOrBlank()) {
        // Crop fills whatever size the caller's modifier sets and trims the overflow: a 64dp
        // square in list cards, or full width by 140dp in grid cards.
        AsyncImage(
            model = url,
            contentDescription = name,
            contentScale = ContentScale.Crop,
            modifier = modifier.clip(RoundedCornerShape(8.dp)),
        )
    } else {
        // The placeholder reuses the caller's modifier and the same 8dp clip, so it takes the
        // image's size and shape.
        Box(
            modifier
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription marks the icon as decorative, since the product name is
            // shown as text on the card.
            Icon(Icons.Default.Image, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun ProductCardPrice(product: ShopProduct, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // Two decimals with a dollar sign prefixed, for example 5.0 shows as $5.00; String.format
        // uses the default locale, so the decimal separator follows the device.
        Text("$" + "%.2f".format(product.price), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
        // The struck-through compare-at price appears only when it is non-null; it is not compared
        // against price.
        product.compareAtPrice?.let {
            Text(
                "$" + "%.2f".format(it),
                textDecoration = TextDecoration.LineThrough,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun ProductAddButton(onAdd: () -> Unit, label: String, modifier: Modifier = Modifier) {
    // Explicit 12dp by 6dp content padding replaces the Button default.
    Button(onClick = onAdd, modifier = modifier, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
fun ShopProductListCard(product: ShopProduct, onOpen: () -> Unit, onAdd: (() -> Unit)?, modifier: Modifier = Modifier) {
    // The whole card opens the product; the add button inside consumes its own click, so it calls
    // onAdd instead of onOpen.
    Card(modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Row(
            Modifier.padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            ProductThumbnail(product.thumbnailUrl, product.name, Modifier.size(64.dp))
            // weight(1f) gives the name and badges only the width left after the 64dp thumbnail
            // and the unweighted price column, so a long name wraps within two lines rather than
            // pushing the price out.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(product.name, fontWeight = FontWeight.SemiBold, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
                // Shows at most the first two badges; a null badge list shows none.
                product.badges?.take(2)?.forEach { badge ->
                    Text(badge, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
                }
            }
            // Unweighted, so this column is measured to its content and right-aligns the price and
            // button.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.End) {
                ProductCardPrice(product)
                // Without an onAdd handler the card is view-only and shows no button.
                onAdd?.let { ProductAddButton(it, "Add") }
            }
        }
    }
}

@Composable
fun ShopProductGridCard(product: ShopProduct, onOpen: () -> Unit, onAdd: (() -> Unit)?, modifier: Modifier = Modifier) {
    Card(modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Column {
            // The image spans the card width above the text, unlike the side thumbnail in the list
            // card.
            ProductThumbnail(product.thumbnailUrl, product.name, Modifier.fillMaxWidth().height(140.dp))
            Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(product.name, fontWeight = FontWeight.SemiBold, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
                ProductCardPrice(product)
                // Fills the card width and uses the longer label that the grid card has room for.
                onAdd?.let { ProductAddButton(it, "Add to cart", Modifier.fillMaxWidth()) }
            }
        }
    }
}

/**
 * A single virtualised product collection that renders either as a vertical list or a grid,
 * driven by [mode]. Callers supply the per-item body (composing their own card + actions) and
 * an optional full-width [header] that scrolls off together with the items.
 */
@Composable
fun <T> CatalogProductList(
    items: List<T>,
    mode: CatalogViewMode,
    modifier: Modifier = Modifier,
    header: (@Composable () -> Unit)? = null,
    listContent: @Composable (T) -> Unit,
    gridContent: @Composable (T) -> Unit,
) {
    // Each mode composes a different lazy container with its own default state, so the scroll
    // position is not carried over when the mode changes.
    when (mode) {
        CatalogViewMode.LIST -> LazyColumn(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(bottom = 8.dp),
        ) {
            // The header is the first lazy item, so it scrolls away with the products.
            if (header != null) item { header() }
            items(items) { listContent(it) }
        }
        // Adaptive fits as many columns of at least 160dp as the width allows, for example 360dp
        // with 12dp gaps gives (360+12)/(160+12) = 2 columns, each (360-12)/2 = 174dp wide.
        CatalogViewMode.GRID -> LazyVerticalGrid(
            columns = GridCells.Adaptive(160.dp),
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(bottom = 8.dp),
        ) {
            // maxLineSpan makes the header fill the whole row instead of one cell.
            if (header != null) item(span = { GridItemSpan(maxLineSpan) }) { header() }
            items(items) { gridContent(it) }
        }
    }
}
