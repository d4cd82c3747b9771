package ru.meldator.vipnet.client.provider

object SharedFiles {
    /**
     * Contacts json filename.
     * Shared file:
     * [shared/sip.contacts]
     */
    const val SIP_CONTACTS = "sip.contacts"

    /**
     * all lists every shared file name; a new constant belongs here too.
     */
    @JvmStatic
    val all = listOf(SIP_CONTACTS)

    class OpenableColumns {
        companion object {
            /**
             * Last modified column name
             */
            const val LAST_MODIFIED = "_last_modified"
        }
    }
}
