/*
 * Names the orders in which a folder listing can be sorted.
 */
package com.ralmelin.spacelens.data.files

enum class FolderSort { NAME, SIZE, DATE, TYPE }
