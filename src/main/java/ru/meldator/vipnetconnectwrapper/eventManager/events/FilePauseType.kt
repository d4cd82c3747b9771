/*
 * Marker annotation with source retention, so it is not kept in compiled classes.
 */
package ru.meldator.vipnetconnectwrapper.eventManager.events

import kotlin.annotation.AnnotationRetention.SOURCE

@Retention(SOURCE)
annotation class FilePauseType
