/*
 * Callback for user input on the call screen, implemented by HideControlsController.
 */
package ru.meldator.vipnetcomm.call.call_screen

interface UserInteractionListener {
    fun onUserInteraction()
}
