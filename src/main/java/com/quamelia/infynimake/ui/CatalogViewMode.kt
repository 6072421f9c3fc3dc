package com.quamelia.infynimake.ui

/**
 * Lists the two catalog display modes, GRID and LIST.
 */
enum class CatalogViewMode {
    GRID,
    LIST,
}
