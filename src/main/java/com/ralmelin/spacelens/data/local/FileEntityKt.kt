/*
 * Maps between the stored file row and the domain FileItem, field for field. The URI is the only
 * field that changes form: it is stored as a string and parsed back into an Android Uri.
 */
@file:JvmName("FileEntityKt")

package com.ralmelin.spacelens.data.local

import android.net.Uri
import com.ralmelin.spacelens.domain.model.FileItem

/**
 * Uri.parse does not validate its input, so a malformed stored string still yields a Uri.
 */
fun FileEntity.toDomain(): FileItem = FileItem(
    id = id,
    uri = Uri.parse(uri),
    path = path,
    displayName = displayName,
    sizeBytes = sizeBytes,
    mimeType = mimeType,
    dateModifiedMillis = dateModifiedMillis,
    category = category,
    isDownload = isDownload,
    isScreenshot = isScreenshot,
)

fun FileItem.toEntity(): FileEntity = FileEntity(
    id = id,
    uri = uri.toString(),
    path = path,
    displayName = displayName,
    sizeBytes = sizeBytes,
    mimeType = mimeType,
    dateModifiedMillis = dateModifiedMillis,
    category = category,
    isDownload = isDownload,
    isScreenshot = isScreenshot,
)
