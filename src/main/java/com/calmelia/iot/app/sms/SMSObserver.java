/*
 * Watches the SMS store and, on each change notice, queries for rows above the highest id seen so
 * far, advancing that id past every row it reads. The first row whose protocol column is 0 and
 * whose body starts with one of two fixed prefixes is posted to the handler as an SMSItem in
 * Message.obj. The same handler schedules the observer callbacks and receives the results.
 */
package com.calmelia.iot.app.sms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * SMSObserver
 */
public class SMSObserver extends ContentObserver {
    public static final String TAG = "SMSObserver";
    private static final String[] PROJECTION = new String[] {
            "_id",
            "type",
            "address",
            "body",
            "date",
            "thread_id",
            "read",
            "protocol"
    };
    /**
     * MAX_ID is formatted into the query; for example, 42 gives "_id > 42 and (type = 1 or type =
     * 2)".
     */
    private static final String SELECTION = "_id > %s and (type = 1 or type = 2)";
    /**
     * The size check runs after each row, so a call reads at most three rows: size goes 0, 1, 2,
     * and the third row sees 2 > 1 and stops.
     */
    private static final int MAX_NUMS = 1;
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_TYPE = 1;
    private static final int COLUMN_INDEX_PHONE = 2;
    private static final int COLUMN_INDEX_BODY = 3;
    private static final int COLUMN_INDEX_PROTOCOL = 7;
    private ContentResolver mResolver;
    private Handler mHandler;

    /**
     * Static, so it is shared by every instance and kept for the life of the process. Starting at
     * 0, the first query covers every stored message.
     */
    private static int MAX_ID = 0;

    public SMSObserver(ContentResolver resolver, Handler handler){
        super(handler);
        mResolver = resolver;
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.i(TAG, "onChange : " + selfChange + "; " + MAX_ID + "; " + SELECTION);
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            // No sort order is passed, so rows arrive in the provider's default order.
            cursor = mResolver.query(SMSConstant.CONTENT_URI,
                    PROJECTION,
                    String.format(SELECTION, MAX_ID),
                    null,
                    null
            );

            boolean shouldBreak = false;
            int size = 0;
            while (cursor.moveToNext()){
                int id = cursor.getInt(COLUMN_INDEX_ID);
                int type = cursor.getInt(COLUMN_INDEX_TYPE);
                String phone = cursor.getString(COLUMN_INDEX_PHONE);
                String body = cursor.getString(COLUMN_INDEX_BODY);
                int protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);
                // The row after a match only moves MAX_ID forward and stops; the matched row has
                // moved it already, so that message is not reported again.
                if (shouldBreak){
                    if (id > MAX_ID){
                        MAX_ID = id;
                    }
                    break;
                }
                // Rows that do not match still advance MAX_ID in the else branch, so they are
                // never read again.
                if (protocol == 0 &&
                        (body != null && (body.startsWith("【掌淘科技】")
                                || body.startsWith("【思佳维科技】")))){
                    shouldBreak = true;
                    if (id > MAX_ID){
                        MAX_ID = id;
                    }
                    SMSItem item = new SMSItem();
                    item.setId(id);
                    item.setType(type);
                    item.setPhone(phone);
                    item.setBody(body);
                    item.setProtocol(protocol);
                    // The what field stays 0; receivers tell the result apart by the SMSItem in
                    // obj.
                    Message msg = new Message();
                    msg.obj = item;
                    mHandler.sendMessage(msg);
                } else {
                    if (id > MAX_ID){
                        MAX_ID = id;
                    }
                }
                if (size > MAX_NUMS){
                    break;
                }
                size ++;
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the cursor even when reading stops early through a break
            // or an exception.
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }
}
