/*
 * Shared logging helpers for the cursor parsers: errors for empty cursors or missing positions,
 * and a debug line for each parsed object, all written to the logger named CursorParser.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider;

import org.slf4j.Logger;

import ru.meldator.vipnetcomm.client_integration.clientprovider.log.ClientProviderLogbackConfigurator;

class ParsingLogger {
    private static final Logger L = ClientProviderLogbackConfigurator.getLogger("CursorParser");

    static void onEmptyCursor(String tableName){
        L.error("cursor on \"{}\" is empty", tableName);
    }
    static void hasNotPosition(String position, int columnIndex){
        L.error("cursor on \"{}\" has not position {}", position, columnIndex);
    }
    static void onSuccessed(String object){
        L.debug("success to parse : {}", object);
    }
}
