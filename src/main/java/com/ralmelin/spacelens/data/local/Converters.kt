package com.ralmelin.spacelens.data.local

import androidx.room.TypeConverter
import com.ralmelin.spacelens.domain.model.FileCategory

/**
 * FileCategory is stored by enum name in the TEXT column `category`.
 */
class Converters {
    @TypeConverter
    fun fromCategory(category: FileCategory): String = category.name

    @TypeConverter
    fun toCategory(value: String): FileCategory = FileCategory.valueOf(value)
}
