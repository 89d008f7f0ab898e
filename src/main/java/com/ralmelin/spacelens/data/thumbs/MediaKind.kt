/*
 * Selects which legacy thumbnail source the fetcher uses for an item.
 */
package com.ralmelin.spacelens.data.thumbs

enum class MediaKind { IMAGE, VIDEO, AUDIO }
