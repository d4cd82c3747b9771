/*
 * Turns a cursor of node-task rows into NodeTask objects, reading the node id as text and the task
 * and authority as integers by column name; get walks every row and reports an empty cursor
 * through ParsingLogger.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.meldator.vipnetcomm.client_integration.clientprovider.model.NodeTask;

class ParserNodeTask {
    static final String COLUMN_AUTHORITY = "Authority";
    static final String COLUMN_NODE_ID = "NodeId";
    static final String COLUMN_TASK = "Task";

    /**
     * Leaves the cursor positioned past the last row and does not close it; an empty cursor yields
     * an empty list after the error is logged.
     */
    static List<NodeTask> get(Cursor cursor) {
        List<NodeTask> result = new ArrayList<>();
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                result.add(getTask(cursor));
                cursor.moveToNext();
            }
        } else {
            ParsingLogger.onEmptyCursor("NodeTask");
        }
        return result;
    }

    private static NodeTask getTask(Cursor cursor) {
        String nodeId = cursor.getString(cursor.getColumnIndex(COLUMN_NODE_ID));
        int task = cursor.getInt(cursor.getColumnIndex(COLUMN_TASK));
        int authority = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTHORITY));
        NodeTask result = new NodeTask(nodeId, task, authority);
        ParsingLogger.onSuccessed(result.toString());
        return result;
    }
}
