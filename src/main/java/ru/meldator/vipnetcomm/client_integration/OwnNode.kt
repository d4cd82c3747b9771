/*
 * Holds a node's id and name; networkId is the id's upper 16 bits.
 */
package ru.meldator.vipnetcomm.client_integration

data class OwnNode(
    val vipnetId: Int,
    val nodeName: String) {
    val networkId = vipnetId ushr 16
}
