package com.fenbelix.textscanner.imagetotext.pdf.media.ui

import unnamed.SpacingItemDecoration

/** Even gaps of [spacing] between the cells of a grid of [spanCount] columns, and around it when [includeEdge]. */
class GridSpacingDecoration(spanCount: Int, spacing: Int, includeEdge: Boolean) :
    SpacingItemDecoration(spanCount, spacing, spacing, includeEdge)
