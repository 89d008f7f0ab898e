package com.ralmelin.spacelens.stubs

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboIntentSender

/**
 * Stands in for the system's consent sheet behind MediaStore.createTrashRequest,
 * createDeleteRequest and createWriteRequest (Robolectric has no media provider to show one).
 * Started from the PendingIntent that [MediaProviderStub] answers such a request with, it does
 * what a user who confirms brings about: trashes or restores the items (the request's
 * IS_TRASHED), or deletes them; a write request needs nothing more, since writes are never
 * withheld here. Then it finishes with RESULT_OK. It shows nothing.
 */
class MediaConsentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uris = intent.getParcelableArrayListExtra(EXTRA_URIS, Uri::class.java).orEmpty()
        val values = intent.getParcelableExtra(EXTRA_VALUES, ContentValues::class.java)
        when (intent.getStringExtra(EXTRA_METHOD)) {
            MediaStore.CREATE_TRASH_REQUEST_CALL -> uris.forEach { contentResolver.update(it, values, null, null) }
            MediaStore.CREATE_DELETE_REQUEST_CALL -> uris.forEach { contentResolver.delete(it, null, null) }
        }
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_METHOD = "com.ralmelin.spacelens.stubs.METHOD"
        const val EXTRA_URIS = "com.ralmelin.spacelens.stubs.URIS"
        const val EXTRA_VALUES = "com.ralmelin.spacelens.stubs.VALUES"

        /**
         * Plays the user's part, and the system's, in the consent that [activity] last launched
         * through its IntentSender launcher: Robolectric only records the launch. When [confirm],
         * runs this activity on the request and hands its result back to [activity]; otherwise
         * hands back RESULT_CANCELED, as when the user dismisses the sheet.
         */
        fun answer(activity: Activity, confirm: Boolean = true) {
            val request = checkNotNull(shadowOf(activity).lastIntentSenderRequest) { "No consent was launched" }
            val result = if (confirm) {
                val pending = (request.intentSender as RoboIntentSender).pendingIntent
                val consent = Robolectric.buildActivity(MediaConsentActivity::class.java, shadowOf(pending).savedIntent).create().get()
                shadowOf(consent).resultCode
            } else {
                RESULT_CANCELED
            }
            shadowOf(activity).internalCallDispatchActivityResult(null, request.requestCode, result, null)
        }
    }
}
