/*
 * Static read API over the client's content provider. Each method builds an optional selection,
 * obtains a cursor from CursorProvider, hands it to a parser and closes it with
 * try-with-resources, even when parsing throws. Single-object methods return null when the table
 * is empty; list methods return an empty list instead. A query failure propagates as the exception
 * thrown by getCursor.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.List;

import ru.meldator.vipnetcomm.client_integration.clientprovider.model.ClientInfo;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model.DbInfo;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model.NodeInfo;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model.NodeTask;

public class ModelProvider {

    /**
     * Only the first row is read; the result is null when the table is empty.
     */
    public static DbInfo getDbInfo(ContentResolver cr, String providerApplication) {
        try (Cursor cursor = CursorProvider.getCursor(cr, providerApplication, CursorProvider.ModelType.DB_INFO)) {
            return ParserDbInfo.get(cursor);
        }
    }

    public static ClientInfo getClientInfo(ContentResolver cr, String providerApplication) {
        try (Cursor cursor = CursorProvider.getCursor(cr, providerApplication, CursorProvider.ModelType.CLIENT_INFO)) {
            return ParserClientInfo.get(cursor);
        }
    }

    /**
     * The full table is read with no filter; the result is an empty list when the table has no
     * rows.
     */
    public static List<NodeInfo> getNodeInfoList(ContentResolver cr, String providerApplication) {
        try (Cursor cursor = CursorProvider.getCursor(cr, providerApplication, CursorProvider.ModelType.NODE_INFO)) {
            return ParserNodeInfo.getList(cursor);
        }
    }

    /**
     * With isCommunicationAvailable set, the rows come from the node/task join filtered to task
     * 101; otherwise the whole NodeInfo table is used. Paging is done on the cursor: startIndex is
     * a row position, and size is the most rows returned.
     */
    public static List<NodeInfo> getNodeInfoListInterval(ContentResolver cr, String providerApplication, int startIndex, int size, boolean isCommunicationAvailable) {
        Cursor cursor;
        if (isCommunicationAvailable) {
            String selection = "Task=?";
            String[] selectionArgs = new String[]{Integer.toString(101)};
            cursor = CursorProvider.getCursor(cr, providerApplication, CursorProvider.ModelType.NODE_INFO_JOIN_NODE_TASK, null, selection, selectionArgs, null);
        } else {
            cursor = CursorProvider.getCursor(cr, providerApplication, CursorProvider.ModelType.NODE_INFO);
        }
        // Java 9 resource syntax: the effectively final cursor, assigned in both branches, is
        // closed here.
        try (cursor) {
            return ParserNodeInfo.getListInterval(cursor, startIndex, size);
        }
    }

    /**
     * Filters on the _id column and returns only the first match, or null when no row matches.
     */
    public static NodeInfo getNodeInfoById(ContentResolver cr, String providerApplication, String lastSelectedNodeId) {
        String selection = ParserNodeInfo.COLUMN_ID + "=?";
        String[] selectionArgs = new String[]{lastSelectedNodeId};
        try (Cursor cursor = CursorProvider.getCursor(cr, providerApplication, CursorProvider.ModelType.NODE_INFO, null, selection, selectionArgs, null)) {
            return ParserNodeInfo.get(cursor);
        }
    }

    /**
     * Selects the NodeTask rows whose NodeId equals the given id.
     */
    public static List<NodeTask> getTasksForNodeId(ContentResolver cr, String providerApplication, String id) {
        String selection = "NodeId=?";
        String[] selectionArgs = new String[]{id};
        try (Cursor cursor = CursorProvider.getCursor(cr, providerApplication, CursorProvider.ModelType.NODE_TASK, null, selection, selectionArgs, null)) {
            return ParserNodeTask.get(cursor);
        }
    }

    /**
     * The prefix is followed by "%" to form a LIKE pattern. Any % or _ inside the prefix also acts
     * as a wildcard.
     */
    public static List<NodeInfo> getNodeInfoListByNamePrefix(ContentResolver cr, String providerApplication, String nodeNamePrefix) {
        String selection = ParserNodeInfo.COLUMN_NAME + " like ?";
        String[] selectionArgs = new String[]{nodeNamePrefix + "%"};
        try (Cursor cursor = CursorProvider.getCursor(cr, providerApplication, CursorProvider.ModelType.NODE_INFO, null, selection, selectionArgs, null)) {
            return ParserNodeInfo.getList(cursor);
        }
    }

    /**
     * The task number is bound as text against the join's Task column.
     */
    public static List<NodeInfo> getNodeInfoListByTask(ContentResolver cr, String providerApplication, int taskNumber) {
        String selection = "Task=?";
        String[] selectionArgs = new String[]{Integer.toString(taskNumber)};
        try (Cursor cursor = CursorProvider.getCursor(cr, providerApplication, CursorProvider.ModelType.NODE_INFO_JOIN_NODE_TASK, null, selection, selectionArgs, null)) {
            return ParserNodeInfo.getList(cursor);
        }
    }
}
