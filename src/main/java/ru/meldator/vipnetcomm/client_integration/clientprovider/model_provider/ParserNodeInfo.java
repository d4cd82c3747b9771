/*
 * Turns NodeInfo rows into NodeInfo objects. It reads a single first row, all rows, or a window of
 * rows starting at a position, and getNode maps the cursor's current row. Every parsed node is
 * logged. Empty or out-of-range cursors are logged and give null or an empty list.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.meldator.vipnetcomm.client_integration.clientprovider.model.NodeInfo;

class ParserNodeInfo {

    static final String COLUMN_ID = "_id";
    static final String COLUMN_NETWORK_NUMBER = "NetworkNumber";
    static final String COLUMN_NAME = "Name";
    static final String COLUMN_ADDRESS = "Address";
    static final String COLUMN_COORDINATOR_ID = "CoordinatorId";
    static final String COLUMN_BROADCAST = "Broadcast";
    static final String COLUMN_MODIFICATION_STAMP = "ModificationStamp";

    /**
     * Only the first row is used, which suits the _id lookup in ModelProvider.
     */
    static NodeInfo get(Cursor cursor) {
        if (!cursor.moveToFirst()) {
            ParsingLogger.onEmptyCursor(CursorProvider.TABLE_NODE_INFO);
            return null;
        }

        return getNode(cursor);
    }


    /**
     * The cursor walks from the first row until it is past the last one. An empty cursor is logged
     * and gives an empty list, never null.
     */
    static List<NodeInfo> getList(Cursor cursor) {
        List<NodeInfo> nodes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                NodeInfo node = getNode(cursor);
                nodes.add(node);
                cursor.moveToNext();
            }
        } else {
            ParsingLogger.onEmptyCursor(CursorProvider.TABLE_NODE_INFO);
        }
        return nodes;
    }

    /**
     * moveToPosition fails when startPosition is negative or at least the row count. In that case
     * the position is logged and an empty list is returned. Example: with 10 rows, startPosition 8
     * and size 5 give rows 8 and 9, which is 2 nodes. A size of 0 or less gives an empty list
     * without logging.
     */
    static List<NodeInfo> getListInterval(Cursor cursor, int startPosition, int size) {
        List<NodeInfo> nodes = new ArrayList<>();
        if (cursor.moveToPosition(startPosition)) {
            int currentIndex = 0;
            while (!cursor.isAfterLast() && (currentIndex < size)) {
                NodeInfo node = getNode(cursor);
                nodes.add(node);
                currentIndex++;
                cursor.moveToNext();
            }
        } else {
            ParsingLogger.hasNotPosition(CursorProvider.TABLE_NODE_INFO, startPosition);
        }
        return nodes;
    }

    /**
     * The values are read as text and converted here. Integer.parseInt throws
     * NumberFormatException when NetworkNumber is null or not an integer, and that ends the whole
     * list.
     */
    private static NodeInfo getNode(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
        String networkNumber = cursor.getString(cursor.getColumnIndex(COLUMN_NETWORK_NUMBER));
        String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        String address = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
        String codinatorId = cursor.getString(cursor.getColumnIndex(COLUMN_COORDINATOR_ID));
        String broadcast = cursor.getString(cursor.getColumnIndex(COLUMN_BROADCAST));
        long modificationStamp = cursor.getLong(cursor.getColumnIndex(COLUMN_MODIFICATION_STAMP));
        // Boolean.parseBoolean maps any text other than "true", in any letter case, to false.
        NodeInfo node = new NodeInfo(id, Integer.parseInt(networkNumber), name, address, codinatorId, Boolean.parseBoolean(broadcast), modificationStamp);
        ParsingLogger.onSuccessed(node.toString());
        return node;
    }

}
