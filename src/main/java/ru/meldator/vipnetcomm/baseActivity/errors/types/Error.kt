/*
 * Error kinds carry a priority and a show delay. Sorting puts larger priorities first, so 90 comes
 * before 0.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.types

sealed class Error(
    val priority: Int,
    val showDelay: Long
) : Comparable<Error> {
    override fun compareTo(other: Error) = -priority.compareTo(other.priority)
}
