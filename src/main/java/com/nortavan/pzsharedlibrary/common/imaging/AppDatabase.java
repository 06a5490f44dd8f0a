/*
 * Wraps one SQLite database, opened from the app's assets by SQLiteAssetHelper, behind a
 * process-wide singleton. initInstance must run before getInstance. It fixes the schema version
 * and opens a writable handle that update, query and batchSave share. batchSave runs a list of
 * check, then update-or-insert entries in one transaction, and reports progress to an update task.
 */
package com.nortavan.pzsharedlibrary.common.imaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class AppDatabase extends SQLiteAssetHelper {
    private static String DATABASE_NAME="pzAppSaves.sqlite";
    /**
     * Static and overwritten by the first initInstance before the constructor passes it to the
     * helper.
     */
    private static int DATABASE_VERSION = 1;
    private SQLiteDatabase db;
    protected Context context;

    private static AppDatabase instance;

    public static AppDatabase getInstance() {
        if (instance==null) throw new NullPointerException("Call initInstance from your Application / Activity first");

        return(instance);
    }

    /**
     * Later calls are ignored, even with a different version or runSetup. A null version or
     * runSetup throws on unboxing.
     */
    public static void initInstance(Context c,Integer version,Boolean runSetup) {
        if (instance==null) {
            DATABASE_VERSION=version;
            instance = new AppDatabase(c,runSetup);
        }
    }

    private AppDatabase(Context context,Boolean runSetup) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With forced upgrade, a version increase replaces the database with the asset copy. It
        // has to come before getWritableDatabase, because opening the database is what triggers
        // the upgrade.
        if(runSetup) setForcedUpgrade();
        this.context = context;
        db = getWritableDatabase();

    }

    public int update(String table,ContentValues values,String where,String[] whereArgs) {
        int result = 0;
        // Returns 0 rows changed when no handle is open.
        if (db!=null) {
            result = db.update(table,values,where,whereArgs);
        }
        return(result);
    }

    public Cursor query(String table,String[] columns) {
        return(query(table,columns,null,null,null));
    }

    public Cursor query(String table,String[] columns,String orderBy,String where,String[] whereArgs) {
        return(query(table,columns,orderBy,where,whereArgs,null));
    }

    public Cursor query(String table,String[] columns,String orderBy,String where,String[] whereArgs,String limit) {
        Cursor cursor;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // The check is case-sensitive. For raw SQL, columns is passed as the bind arguments, and
        // orderBy, where, whereArgs and limit are ignored.
        if (table.startsWith("SELECT")) {
            cursor = db.rawQuery(table,columns);
        }
        else {
            builder.setTables(table);
            cursor = builder.query(db,columns,where,whereArgs,null,null,orderBy,limit);
        }

        return(cursor);
    }

    /**
     * Each entry is a HashMap holding "check", "update", "insert" and "key" maps. Each query map
     * holds a "query" string and a "rows" LinkedList of bind values. When the check returns a row,
     * the update runs; otherwise the insert runs.
     */
    public boolean batchSave(ArrayList<?> queries,Object callback) {
        int i = 0;

        if (db!=null) {
            db.beginTransaction();

            try {
                for (Object o : queries) {
                    // Unchecked casts. A malformed entry throws here or below, and the catch then
                    // leaves the whole transaction uncommitted.
                    HashMap<String,Object> queryHash = (HashMap<String,Object>)o;
                    HashMap insertQuery = (HashMap)queryHash.get("insert");
                    HashMap updateQuery = (HashMap)queryHash.get("update");
                    HashMap findQuery   = (HashMap)queryHash.get("check");
                    HashMap keys        = (HashMap)queryHash.get("key");

                    String query = (String)findQuery.get("query");
                    LinkedList<String> rows = (LinkedList<String>)findQuery.get("rows");
                    String[] stringRows = rows.toArray(new String[rows.size()]);
                    Boolean isExists = false;

                    Cursor c = db.rawQuery(query, stringRows);
                    // Any row at all counts as existing.
                    if(c.getCount()>0){
                        isExists=true;
                    }
                    c.close();

                    if(isExists){
                        LinkedList<String> urows = (LinkedList<String>)updateQuery.get("rows");
                        String uquery = (String)updateQuery.get("query");
                        String[] ustringRows = urows.toArray(new String[urows.size()]);
                        db.execSQL(uquery,ustringRows);
                    }
                    else{
                        LinkedList<String> irows = (LinkedList<String>)insertQuery.get("rows");
                        String iquery = (String)insertQuery.get("query");
                        String[] istringRows = irows.toArray(new String[irows.size()]);
                        db.execSQL(iquery,istringRows);
                    }

                    // Progress is reported once per entry, using the "key" map's "key" value, and
                    // only for UpdateManager.UpdateTask callbacks.
                    if (callback!=null && callback instanceof UpdateManager.UpdateTask) {
                        String stringKey = (String)keys.get("key");
                        ((UpdateManager.UpdateTask)callback).reportProgress(stringKey);
                    }

                    i++;
                }

                // This point is reached only after every entry has run. On an exception,
                // endTransaction rolls everything back, and i stops at the failing entry. Example:
                // with 3 entries and a failure on the second, i is 1, nothing is committed and the
                // method returns false.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        // True only when every entry was saved; an empty list gives true.
        if (i==queries.size()) {
            return(true);
        }
        else {
            return(false);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An oldVersion of 0 means the database is being created. Only a real upgrade to a higher
        // version is delegated, and downgrades do nothing.
        if (oldVersion!=0 && oldVersion<newVersion) {
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
