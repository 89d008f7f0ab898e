package com.ralmelin.spacelens.di

import javax.inject.Qualifier

/** Qualifier for the IO coroutine dispatcher. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IoDispatcher
