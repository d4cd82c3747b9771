/*
 * Extension functions that read one named column from the cursor's current row; the Java class
 * name is fixed as CursorHelperKt.
 */
@file:JvmName("CursorHelperKt")

package ru.meldator.vipnet.client.provider

import android.database.Cursor

/**
 * хэлпер по работе с курсором ContentProvider
 */
fun Cursor.getStringSafe(column: String): String {
    val index = getColumnIndexOrThrow(column)
    // A null string value becomes an empty string, so callers never get null.
    return when {
        index < 0 -> ""
        else -> getString(index) ?: ""
    }
}

fun Cursor.getLongSafe(column: String): Long {
    val index = getColumnIndexOrThrow(column)
    return when {
        index < 0 -> 0L
        else -> getLong(index)
    }
}

fun Cursor.getIntSafe(column: String): Int {
    val index = getColumnIndexOrThrow(column)
    return when {
        index < 0 -> 0
        else -> getInt(index)
    }
}
