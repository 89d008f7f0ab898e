/*
 * Marks a `CoroutineDispatcher` injection point that receives `Dispatchers.Default` from
 * `AppModule`.
 */
package com.ralmelin.spacelens.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DefaultDispatcher
