/*
 * Stores a dotted version as integer parts and orders two versions part by part, from left to
 * right.
 */
package ru.meldator.vipnetcomm.client_integration.client_support

internal class AppVersion (val version: IntArray) : Comparable<AppVersion> {

    // Parts missing in one of the versions are treated as equal
    override fun compareTo(other: AppVersion): Int {
        val appMax = Math.max(version.size, other.version.size)

        (0..appMax).forEach {
            val i = equalsOnNullCompare(partAt(it), other.partAt(it))
            if (i != 0)
                return i
        }

        return 0
    }

    private fun partAt(i: Int): Int? {
        if (i < version.size) return version[i]
        return null
    }

    private fun equalsOnNullCompare(a: Int?, b: Int?): Int {
        if (a == null || b == null)
            return 0
        return a.compareTo(b)
    }

}
