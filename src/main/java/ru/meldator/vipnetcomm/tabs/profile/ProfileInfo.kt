/*
 * Immutable holder for one contact's identifier, name, status message and avatar path.
 */
package ru.meldator.vipnetcomm.tabs.profile

data class ProfileInfo(
    val contactId: Long,
    val contactName: String,
    val statusMessage: String,
    val avatarPath: String)
