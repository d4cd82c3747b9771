/*
 * Immutable record holding a single modification stamp, compared by value.
 */
package ru.meldator.vipnet.client

data class DbInfo(val modificationStamp: Long)
