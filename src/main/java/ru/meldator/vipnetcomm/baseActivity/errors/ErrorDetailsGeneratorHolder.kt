/*
 * Looks up the ErrorDetailsGenerator for a given error through indexing syntax.
 */
package ru.meldator.vipnetcomm.baseActivity.errors

import ru.meldator.vipnetcomm.baseActivity.errors.show.ErrorDetailsGenerator

interface ErrorDetailsGeneratorHolder {
    operator fun get(error: Error): ErrorDetailsGenerator
}
