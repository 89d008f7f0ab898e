package com.ralmelin.spacelens.ui.trash

import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.data.trash.TrashedItem
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TrashedItemTest {
    private val hour = 60L * 60 * 1000
    private val file = FileItem(1, Uri.EMPTY, "/x/a.png", "a.png", 1, "image/png", 0, FileCategory.IMAGES, false, false)

    private fun daysLeft(inMillis: Long) = TrashedItem(file, System.currentTimeMillis() + inMillis).daysLeft

    @Test fun daysLeftDropsPartialDaysAndNeverGoesNegative() {
        assertEquals(1, daysLeft(36 * hour))
        assertEquals(0, daysLeft(23 * hour))
        assertEquals(29, daysLeft(30 * 24 * hour - hour))
        assertEquals(0, daysLeft(-50 * hour))
    }
}
