/*
 * Contact shown on a call screen: id, name, avatar path.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

class CallContact(val id: Long, val name: String, val avatarPath: String)
