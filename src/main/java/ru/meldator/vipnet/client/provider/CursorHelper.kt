/*
 * Static wrappers, exposed to Java through JvmStatic, that forward each call to the matching
 * Cursor extension reading a column by name.
 */
package ru.meldator.vipnet.client.provider

import android.database.Cursor

object CursorHelper {

    @JvmStatic
    fun getStringSafe(cursor: Cursor, column: String): String = cursor.getStringSafe(column)

    @JvmStatic
    fun getLongSafe(cursor: Cursor, column: String): Long = cursor.getLongSafe(column)

    @JvmStatic
    fun getIntSafe(cursor: Cursor, column: String): Int = cursor.getIntSafe(column)
}
