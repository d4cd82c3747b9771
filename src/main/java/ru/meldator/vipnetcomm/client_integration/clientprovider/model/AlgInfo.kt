/*
 * A value holding a service name, a transport and a port, compared by value.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model

data class AlgInfo(val service : String, val transport : String, val port: Int)
