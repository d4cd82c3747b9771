/*
 * Holds the path and ContentValues keys that the provider's push insert expects.
 */
package ru.meldator.vipnetcomm.content_provider;

class ExternalPushContract {
   static final String PATH = "push";
   static final String VALUE_KEY_TITLE = "title";
   static final String VALUE_KEY_BODY = "body";
}
