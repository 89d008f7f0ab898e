/*
 * Hilt module in the singleton component that supplies two qualified coroutine dispatchers, one
 * shared Room database, and the three DAOs read from it. The database is scoped `@Singleton`, so
 * every DAO comes from the same instance. The dispatcher and DAO providers are unscoped and run
 * again on each injection.
 */
package com.ralmelin.spacelens.di

import android.content.Context
import androidx.room.Room
import com.ralmelin.spacelens.data.local.FavoriteDao
import com.ralmelin.spacelens.data.local.FileDao
import com.ralmelin.spacelens.data.local.HistoryDao
import com.ralmelin.spacelens.data.local.SpaceLensDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @IoDispatcher
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

    @Provides
    @DefaultDispatcher
    fun provideDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): SpaceLensDatabase =
        Room.databaseBuilder(context, SpaceLensDatabase::class.java, "spacelens.db")
            .fallbackToDestructiveMigration(true)
            .build()

    /**
     * This is an unscoped provider: each injection point calls the shared database's accessor.
     */
    @Provides
    fun provideFileDao(database: SpaceLensDatabase): FileDao = database.fileDao()

    @Provides
    fun provideFavoriteDao(database: SpaceLensDatabase): FavoriteDao = database.favoriteDao()

    @Provides
    fun provideHistoryDao(database: SpaceLensDatabase): HistoryDao = database.historyDao()
}
