/*
 * Unchecked error type that the Opus wrapper declares for failed encoder creation and writes.
 */
package ru.meldator.vipnetcomm.opuswrapper

@Suppress("unused")
class OpusError : RuntimeException {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
}
