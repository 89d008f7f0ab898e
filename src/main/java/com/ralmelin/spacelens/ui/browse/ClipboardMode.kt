/*
 * Distinguishes copying from moving the entries held in a folder clipboard.
 */
package com.ralmelin.spacelens.ui.browse

enum class ClipboardMode { COPY, MOVE }
