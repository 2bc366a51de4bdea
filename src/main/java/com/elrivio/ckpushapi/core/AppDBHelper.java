/*
 * Opens and creates the app's SQLite database and keeps one shared SQLiteDatabase handle, guarded
 * by a named, monitor-based lock flag. Callers take the lock with getSingletonDB, run their
 * statements and release it with setUnlock. The "_safe" registry methods do this themselves, while
 * the underscored ones expect the caller to supply a database. Registry writes also mirror each
 * key and value into AppShare's shared memory. On first creation the schema gets a key-value
 * registry table and a like table, with db_ready seeded as "N".
 */
package com.elrivio.ckpushapi.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.common.AppTimer;
import com.elrivio.ckpushapi.common.AppUtil;

public class AppDBHelper extends SQLiteOpenHelper {
    String TAG = "DBHelper";
    AppLog Log = AppLog.getInstance();
    AppMain mMain = AppMain.getInstance();


    /**
     * Shared handle set by openDB and cleared by closeDB; null means not open.
     */
    private SQLiteDatabase mDB = null;
    /**
     * Lock state; mLockName records the holder's label only for logging.
     */
    private boolean mLock = false;
    private String mLockName = "";

    public AppDBHelper(Context context, int version, String a_db_path) {
        super(context, a_db_path, null, version);
        Log.i(TAG, "AppDBHelper():dbfile=" + a_db_path);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "-onCreate::start ------------------------");

        create_table_registry(db);

        Log.i(TAG, "-onCreate::end ------------------------");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "-onUpgrade::TODO ------------------------");
    }

    /**
     * Counts sqlite_master rows of type table, so a view or index with the same name does not
     * count.
     */
    public boolean isExistTable(SQLiteDatabase db, String tableName){
        boolean isExist = false;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) from sqlite_master WHERE name = ? AND type = 'table'", new String[]{tableName});
        if(cursor.moveToNext()){
            isExist = cursor.getInt(0) > 0;
        }
        cursor.close();
        return isExist;
    }

    public synchronized boolean isOpened() {
        return (mDB != null);
    }

    /**
     * The lock is taken as getSingletonDB takes it, and held only while opening. On failure mDB
     * is null and false is returned.
     */
    public synchronized boolean openDB() {
        // Goes through mMain.gv.DBHelper rather than this, so AppShare must already hold this
        // helper; AppMain assigns it before calling openDB. getWritableDatabase runs onCreate when
        // the file is new.
        getSingletonDB("openDB");
        try {
            mDB = mMain.gv.DBHelper.getWritableDatabase();
            Log.d(TAG, "@DB Opened:" + mDB);
        } catch (SQLiteException e) {
            mDB = null;
            Log.e(TAG, "@DB Open error:" + e);
        }
        setUnlock();
        return (mDB != null);
    }

    /**
     * mDB is cleared here, so isOpened() returns false after closing.
     */
    public synchronized void closeDB() {
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
        Log.i(TAG, "-> DB Closed.");
    }

    // Waits for the lock (exits the app after 20 tries) and then takes it
    public synchronized SQLiteDatabase getSingletonDB(String a_lockname) {
        // Each wait lasts 50 ms and frees the monitor, so the holder can unlock; the app exits on
        // the 21st wait, after about 1 s.
        int count = 0;
        while (getLock()) {
            count++;
            Log.w(TAG, "@DB Locked by : " + mLockName + ", wait count=" + count);

            if (count > 20) {
                Log.e(TAG, "ERROR wait Lock. wait count=" + count);
                AppUtil.exitApplication(null, 0);
            }

            try {
                // setUnlock sends no notify, so a waiter only sees the release when its 50 ms
                // timeout ends.
                wait(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        setLock(a_lockname);
        return mDB;
    }

    private synchronized void setLock(String lockname) {
        mLock = true;
        mLockName = lockname;
        Log.d(TAG, "@DB Lock : " + mLockName);
    }

    public synchronized void setUnlock() {
        Log.d(TAG, "@DB Unlock : " + mLockName);
        mLock = false;
        mLockName = "";
    }

    public synchronized boolean getLock() {
        return mLock;
    }

    private void create_table_registry(SQLiteDatabase db) {
        Log.i(TAG, "-create_table_registry");

        // UNIQUE on key is what lets INSERT OR REPLACE act as an upsert on the registry.
        db.execSQL("CREATE TABLE t_registry (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, value TEXT)");

        db.execSQL("CREATE TABLE t_like (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, icon TEXT, url TEXT, name TEXT, content TEXT, like TEXT)");

        // The seed row is written in a transaction that is always marked successful;
        // _upsert_registry catches its own errors.
        db.beginTransaction();
        _upsert_registry(db, "db_ready", "N");

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Takes no lock; returns "" when the key has no row, so a stored empty value looks the same as
     * a missing one.
     */
    public String _select_registry(SQLiteDatabase qdb, String key) {
        String strQuery = "";
        String result = "";
        AppTimer timer = new AppTimer();

        strQuery = "SELECT value FROM t_registry WHERE key = ? ";
        Cursor cursor = qdb.rawQuery(strQuery, new String[]{key});
        if (cursor.moveToNext()) {
            result = cursor.getString(0);
        }
        cursor.close();
        Log.i(TAG, "-read_registry::End:" + timer.getTermMS(":") + "key=" + key + ", value=" + result);

        return result;
    }

    public String select_registry_safe(String key) {
        String result = "";
        SQLiteDatabase qdb;
        AppTimer timer = new AppTimer();

        qdb = mMain.gv.DBHelper.getSingletonDB("REGISTRY:" + key);
        String strQuery = "SELECT value FROM t_registry WHERE key = ? ";
        Cursor cursor = qdb.rawQuery(strQuery, new String[]{key});
        if (cursor.moveToNext()) {
            result = cursor.getString(0);
        }
        cursor.close();
        Log.i(TAG, "-read_registry::End:" + timer.getTermMS(":") + "key=" + key + ", value=" + result);

        mMain.gv.DBHelper.setUnlock();

        return result;
    }

    public String _upsert_registry(SQLiteDatabase qdb, String key, String value) {
        String sql = "";
        String result = value;
        AppTimer timer = new AppTimer();

        // On a clash with the UNIQUE key, SQLite deletes the old row and inserts a new one, so the
        // value is replaced and _id advances: writing ("a","1") then ("a","2") leaves one row
        // holding "2" under a new _id.
        sql = "INSERT OR REPLACE INTO t_registry (_id, key, value) VALUES (NULL, ?, ?)";
        try {
            qdb.execSQL(sql, new Object[]{key, value});
        } catch (Exception e) {
            Log.w(TAG, "_upsert_registry:Exception:" + e.toString());
        }
        // The shared-memory copy below is updated even when the SQL statement failed, and the
        // input value is returned either way.
        Log.i(TAG, "-upsert_registry::End:" + timer.getTermMS(":") + "key=" + key + ", value=" + result);

        //sync with Global.
        mMain.gv.setSharedMem(key, value);
        return result;
    }

    public String upsert_registry_safe(String key, String value) {
        String sql = "";
        String result = value;
        AppTimer timer = new AppTimer();

        // The lock covers only the SQL statement; the shared-memory sync after setUnlock runs
        // unlocked and happens even if the statement failed.
        mMain.gv.DBHelper.getSingletonDB("REGISTRY:" + key);
        sql = "INSERT OR REPLACE INTO t_registry (_id, key, value) VALUES (NULL, ?, ?)";
        try {
            mDB.execSQL(sql, new Object[]{key, value});
        } catch (Exception e) {
            Log.w(TAG, "upsert_registry_safe:Exception:" + e.toString());
        }
        Log.i(TAG, "-upsert_registry_safe::End:" + timer.getTermMS(":") + "key=" + key + ", value=" + result);
        mMain.gv.DBHelper.setUnlock();

        //sync with Global.
        mMain.gv.setSharedMem(key, value);

        return result;
    }
}
