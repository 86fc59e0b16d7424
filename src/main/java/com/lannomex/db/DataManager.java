/*
 * Wraps one SQLite file behind static methods that all synchronize on the class, so calls from
 * different threads run one at a time. Each method opens the database through db(), runs one
 * insert, update, delete or query, and copies columns to or from Contact, RequestQueue or
 * AlarmRecord fields. Contacts and alarm records are filtered by activeUser, so each account sees
 * only its own rows. The request queue is not filtered and is read in autoincrement order. The
 * schema is created at version 1 only, and onUpgrade does nothing.
 */
package com.lannomex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite data: the devices of each account, the queue of device changes for the
 * server and the alarm records.
 */
public class DataManager {
    private static final String DB_NAME = "lannomex.db";
    /**
     * Built lazily by db() and reused for every later call.
     */
    private static SQLiteOpenHelper helper;
    /**
     * The application context the cached helper was built with; comparing against it tells db()
     * whether to rebuild.
     */
    private static Context helperContext;

    private static synchronized SQLiteDatabase db(Context context) {
        // Using the application context keeps the cached helper from holding an Activity. It also
        // means every screen of the process shares one helper.
        Context app = context.getApplicationContext();
        // The helper is built on the first call and rebuilt only if a different application
        // context arrives.
        if (helper == null || helperContext != app) {
            helperContext = app;
            helper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // No unique constraint covers (activeUser, contactId), so inserting a device
                    // that already exists adds a second row.
                    db.execSQL("CREATE TABLE contact (id INTEGER PRIMARY KEY AUTOINCREMENT, activeUser TEXT, "
                            + "contactId TEXT, contactName TEXT, contactPassword TEXT, contactType INTEGER, "
                            + "messageCount INTEGER)");
                    // The operate column holds the RequestQueue operation code stored with each
                    // queued change.
                    db.execSQL("CREATE TABLE request_queue (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, "
                            + "deviceName TEXT, deviceUser TEXT, devicePwd TEXT, deviceType INTEGER, "
                            + "activeUser TEXT, operate INTEGER)");
                    // The columns are named alarmGroup and alarmItem while the fields are group
                    // and item; insertAlarmRecord and findAlarmRecordByActiveUser map between them
                    // by hand.
                    db.execSQL("CREATE TABLE alarm_record (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, "
                            + "alarmTime TEXT, alarmType INTEGER, alarmGroup INTEGER, alarmItem INTEGER, "
                            + "activeUser TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The first call creates the file and runs onCreate. The helper keeps the opened database,
        // so later calls get the same one back.
        return helper.getWritableDatabase();
    }

    /**
     * Leaves out id, so SQLite assigns it, and leaves out onLineState, which has no column and is
     * never stored.
     */
    private static ContentValues values(Contact c) {
        ContentValues v = new ContentValues();
        v.put("activeUser", c.activeUser);
        v.put("contactId", c.contactId);
        v.put("contactName", c.contactName);
        v.put("contactPassword", c.contactPassword);
        v.put("contactType", c.contactType);
        v.put("messageCount", c.messageCount);
        return v;
    }

    public static synchronized void insertContact(Context context, Contact contact) {
        db(context).insert("contact", null, values(contact));
    }

    public static synchronized void updateContact(Context context, Contact contact) {
        // Matches on account plus device ID and rewrites every matching row. If no row matches,
        // nothing changes and no error is raised.
        db(context).update("contact", values(contact), "activeUser=? AND contactId=?",
                new String[]{contact.activeUser, contact.contactId});
    }

    public static synchronized void deleteContact(Context context, String activeUser, String contactId) {
        db(context).delete("contact", "activeUser=? AND contactId=?", new String[]{activeUser, contactId});
    }

    public static synchronized List<Contact> findContactsByActiveUser(Context context, String activeUser) {
        List<Contact> list = new ArrayList<Contact>();
        // Sorting by id returns devices in the order they were inserted.
        Cursor c = db(context).query("contact", null, "activeUser=?", new String[]{activeUser}, null, null, "id");
        while (c.moveToNext()) {
            Contact contact = new Contact();
            // A null projection selects every column, so columns are looked up by name rather than
            // by position.
            contact.activeUser = c.getString(c.getColumnIndex("activeUser"));
            contact.contactId = c.getString(c.getColumnIndex("contactId"));
            contact.contactName = c.getString(c.getColumnIndex("contactName"));
            contact.contactPassword = c.getString(c.getColumnIndex("contactPassword"));
            contact.contactType = c.getInt(c.getColumnIndex("contactType"));
            contact.messageCount = c.getInt(c.getColumnIndex("messageCount"));
            list.add(contact);
        }
        c.close();
        return list;
    }

    /**
     * Autoincrement ids fix the replay order, because findRequestQueueAll sorts by id.
     */
    public static synchronized void insertRequestQueue(Context context, RequestQueue q) {
        ContentValues v = new ContentValues();
        v.put("deviceId", q.deviceId);
        v.put("deviceName", q.deviceName);
        v.put("deviceUser", q.deviceUser);
        v.put("devicePwd", q.devicePwd);
        v.put("deviceType", q.deviceType);
        v.put("activeUser", q.activeUser);
        v.put("operate", q.operate);
        db(context).insert("request_queue", null, v);
    }

    /**
     * The waiting requests, oldest first.
     */
    public static synchronized List<RequestQueue> findRequestQueueAll(Context context) {
        List<RequestQueue> list = new ArrayList<RequestQueue>();
        // No selection, so changes queued for every account come back together.
        Cursor c = db(context).query("request_queue", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            RequestQueue q = new RequestQueue();
            // The row id is returned so the caller can remove the entry with
            // deleteRequestQueueById once it has been sent.
            q.id = c.getInt(c.getColumnIndex("id"));
            q.deviceId = c.getString(c.getColumnIndex("deviceId"));
            q.deviceName = c.getString(c.getColumnIndex("deviceName"));
            q.deviceUser = c.getString(c.getColumnIndex("deviceUser"));
            q.devicePwd = c.getString(c.getColumnIndex("devicePwd"));
            q.deviceType = c.getInt(c.getColumnIndex("deviceType"));
            q.activeUser = c.getString(c.getColumnIndex("activeUser"));
            q.operate = c.getInt(c.getColumnIndex("operate"));
            list.add(q);
        }
        c.close();
        return list;
    }

    public static synchronized void deleteRequestQueueById(Context context, int id) {
        // The int id is bound as a string argument; SQLite still compares it against the integer
        // key.
        db(context).delete("request_queue", "id=?", new String[]{String.valueOf(id)});
    }

    public static synchronized void insertAlarmRecord(Context context, AlarmRecord r) {
        ContentValues v = new ContentValues();
        v.put("deviceId", r.deviceId);
        v.put("alarmTime", r.alarmTime);
        v.put("alarmType", r.alarmType);
        v.put("alarmGroup", r.group);
        v.put("alarmItem", r.item);
        v.put("activeUser", r.activeUser);
        db(context).insert("alarm_record", null, v);
    }

    public static synchronized List<AlarmRecord> findAlarmRecordByActiveUser(Context context, String activeUser) {
        List<AlarmRecord> list = new ArrayList<AlarmRecord>();
        // Only this account's alarms are returned, oldest insert first.
        Cursor c = db(context).query("alarm_record", null, "activeUser=?", new String[]{activeUser}, null, null, "id");
        while (c.moveToNext()) {
            AlarmRecord r = new AlarmRecord();
            r.id = c.getInt(c.getColumnIndex("id"));
            r.deviceId = c.getString(c.getColumnIndex("deviceId"));
            r.alarmTime = c.getString(c.getColumnIndex("alarmTime"));
            r.alarmType = c.getInt(c.getColumnIndex("alarmType"));
            r.group = c.getInt(c.getColumnIndex("alarmGroup"));
            r.item = c.getInt(c.getColumnIndex("alarmItem"));
            r.activeUser = c.getString(c.getColumnIndex("activeUser"));
            list.add(r);
        }
        c.close();
        return list;
    }
}
