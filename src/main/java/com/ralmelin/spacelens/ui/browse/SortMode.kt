/*
 * Sort orders for a category list; its state defaults to DATE.
 */
package com.ralmelin.spacelens.ui.browse

enum class SortMode { NAME, SIZE, DATE, TYPE }
