/*
 * Base for errors shown as plain text. A subclass maps each error to a pair of string resource
 * ids, and the result carries a title and details but no action.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context

import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails

abstract class WithoutActionDetailsGenerator(protected val context: Context) : ErrorDetailsGenerator() {

    final override fun buildErrorDetails(error: Error): ErrorDetails? {
        val errorText = getErrorTextRes(error)
        if (errorText != null) {
            val title = context.getString(errorText.titleRes)
            val details = context.getString(errorText.detailsRes)
            return ErrorDetails(title, details)
        } else {
            // A null mapping yields null details instead of an exception.
            return null
        }
    }

    protected abstract fun getErrorTextRes(error: Error): ErrorTextRes?

    class ErrorTextRes(val titleRes: Int, val detailsRes: Int)
}
