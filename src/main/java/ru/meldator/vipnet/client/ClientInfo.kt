/*
 * Immutable data-class record of seven client fields, compared and copied by value; nothing here
 * checks or interprets them.
 */
package ru.meldator.vipnet.client

data class ClientInfo(val version: String,
                      val license: Long,
                      val dstCreation: Long,
                      val ownId: String,
                      val networkName: String,
                      val userPrivileges: Int,
                      val userName: String)
