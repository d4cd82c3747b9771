/*
 * Two integer pause-type codes, exposed as top-level constants.
 */
@file:JvmName("FilePauseTypeKt")

package ru.meldator.vipnetconnectwrapper.eventManager.events

const val FILE_PAUSE_TYPE_MANUALLY = 1
const val FILE_PAUSE_TYPE_CONFIRM_CANCEL = 2
