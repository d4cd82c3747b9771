/*
 * Stores a single boolean switch in the private "debug_settings" preferences, and reads true when
 * nothing has been saved yet.
 */
package ru.meldator

import android.content.Context

class ConnectionServiceUsage(context: Context) {
	private val sharedPreferences = context.getSharedPreferences("debug_settings", Context.MODE_PRIVATE)
	private val useConnectionServiceDefault: Boolean
		get() = true

	var useConnectionService
		get() = sharedPreferences.getBoolean(KEY_USE_CONNECTION_SERVICE, useConnectionServiceDefault)
		set(useCS) {
			// commit() writes synchronously, so the value is stored before the setter returns.
			sharedPreferences.edit().putBoolean(KEY_USE_CONNECTION_SERVICE, useCS).commit()
		}

	companion object {
		private const val KEY_USE_CONNECTION_SERVICE = "use_connection_service"
	}
}
