/*
 * Queues analytics events as JSON text in a local SQLite table and uploads them in batches.
 * logEvent inserts a row stamped in Unix seconds and arms a one-shot delayed flush. The flush
 * builds a form-encoded body from every queued row, and sendPayload posts it on a fresh thread.
 * upload's main-thread callback then either deletes the sent rows, or lengthens the interval,
 * re-arms the flush and drops week-old rows. The handler field doubles as the marker that a flush
 * is pending.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import com.renlevex.visiomoveessential.internal.utils.HashUtil;

public class StatsLogger extends SQLiteOpenHelper {

    /**
     * Created once by getInstance; every caller then shares one database handle and one flush
     * timer.
     */
    private static StatsLogger instance;
    private static final String logTag = "VisioMoveEssential";

    public SQLiteDatabase database;

    // Timer used for network synchronization
    private Runnable flushTask = null;
    /**
     * Delay used the next time scheduleFlush posts flushTask: one minute normally, fifteen minutes
     * after a failed upload.
     */
    public long flushIntervalMs;
    /**
     * Read inside the sender thread on each send, so a change applies to the next upload.
     */
    public String endpointUrl;
    private Handler handler = null;

    /*
     Instancier par les getters.
     */
    protected StatsLogger(Context context) {

        super(context, "statData.db", null, 1);
        this.openDatabase();
        // Installs a cookie store as the process-wide default, so HttpURLConnection keeps cookies
        // between uploads, and any other such connection in the process shares that store.
        CookieHandler.setDefault(new CookieManager());

        // asynchronous flush methods
        this.flushTask = new Runnable() {
            @Override
            public void run() {

                StringBuilder dataBuilder = new StringBuilder();
                StringBuilder idsBuilder = new StringBuilder();
                if (StatsLogger.this.buildPayload(dataBuilder, idsBuilder)) {
                    String data = dataBuilder.toString();
                    String ids = idsBuilder.toString();

                    StatsLogger.this.upload(data, ids);
                }
                // Clearing the handler lets the next logEvent or failed upload arm a new flush;
                // scheduleFlush ignores calls while it is set.
                StatsLogger.this.handler = null;
            }
        };

        // Delay in ms before the stored records are flushed
        this.flushIntervalMs = 1 * DateUtils.MINUTE_IN_MILLIS;
        this.endpointUrl = "https://s.stats.example/stats/SDKStatLogger.php";
    }

    // Instantiate StatsLogger or return the instance
    public static synchronized StatsLogger getInstance(Context context) {
        if (StatsLogger.instance == null) {
            StatsLogger.instance = new StatsLogger(context);
        }
        return StatsLogger.instance;
    }

    private void openDatabase() {
        try {
            this.database = this.getWritableDatabase();
        } catch (SQLiteException ex) {
            this.database = this.getReadableDatabase();
        }
    }

    /**
     * SQL Method using handler
     * Allow to delete the record in db for success flush
     */
    private boolean deleteRecords(String toDelete) {

        boolean success = false;
        try {
            // toDelete comes from buildPayload as a comma list led by 0, e.g. 0,5,6, and 0 matches
            // no AUTOINCREMENT id. Only the rows that were sent are removed, and rows logged
            // during the upload stay queued.
            String where = "id IN (" + toDelete + ")";
            if (this.database.delete("stats", where, null) != -1) {
                success = true;
            }
        } catch (SQLException e) {
        }
        return success;
    }

    /**
     * SQL Method using handler
     */
    private boolean buildPayload(StringBuilder data, StringBuilder idsBuild) {
        // Fills data with the form body and idsBuild with the sent ids, returning true only when
        // both builders are non-null and at least one row exists. Rows 5 and 6 give
        // log=[row5,row6] URL-encoded, then hash, compress=false and sdk_timestamp in seconds,
        // with ids 0,5,6.
        boolean success = false;

        if (data != null && idsBuild != null) {

            String query = "select * from stats where 1";

            // Fetch all the stored records
            Cursor c = this.database.rawQuery(query, null);

            // If there are records to send
            if ((c != null) && (c.getCount() != 0)) {

                c.moveToFirst();

                String idValue = "";
                String dataValue = "";

                int ix = 0;

                dataValue = dataValue.concat("[");
                idValue = idValue.concat("0"); // In order to prevent the empty case

                while (!c.isAfterLast()) {

                    if (ix > 0) {
                        dataValue = dataValue.concat(",");
                    }
                    // Each row's data is already JSON text, so joining the rows with commas inside
                    // brackets yields a JSON array without reparsing.
                    dataValue = dataValue.concat(c.getString(c.getColumnIndex("data")));
                    idValue = idValue.concat(",").concat(c.getString(c.getColumnIndex("id")));
                    ix++;
                    c.moveToNext();
                }

                c.close();

                dataValue = dataValue.concat("]");

                idsBuild.append(idValue);
                // The hash covers the unencoded JSON array plus a fixed suffix and is computed
                // before URL encoding.
                String hash = HashUtil.hash(dataValue + "<STATS_HASH_SALT>");

                Long ts = System.currentTimeMillis() / 1000;
                try {
                    String body = URLEncoder.encode("log", "UTF-8") + "=" + URLEncoder.encode(dataValue, "UTF-8");
                    body += "&" + URLEncoder.encode("hash", "UTF-8") + "=" + URLEncoder.encode(hash, "UTF-8");
                    body += "&" + URLEncoder.encode("compress", "UTF-8") + "=" + URLEncoder.encode("false", "UTF-8");
                    body += "&" + URLEncoder.encode("sdk_timestamp", "UTF-8") + "=" + URLEncoder.encode(ts.toString(), "UTF-8");
                    data.append(body);
                    success = true;
                } catch (UnsupportedEncodingException e) {
                }
            } else if (c != null) {
                c.close();
            }
        }
        return success;
    }

    /**
     * SQL Method using handler
     */
    private void deleteExpired() {

        try {
            // Calculate the timestamp of the item expiry
            long expiryDate = ((System.currentTimeMillis() - 604800000) / 1000);
            // Removes rows whose tm, in Unix seconds, is more than seven days (604800000 ms) old.
            String where = "tm < '" + expiryDate + "'";
            this.database.delete("stats", where, null);
        } catch (SQLException e) {
        }
    }

    /**
     * Handler Method
     */
    private void scheduleFlush() {

        // new Handler() binds to the calling thread's Looper, so flushTask runs on that thread and
        // the call needs a thread with a Looper. The interval is read now, not when the task
        // fires.
        if (this.handler == null) {
            this.handler = new Handler();
            this.handler.postDelayed(this.flushTask, this.flushIntervalMs);
        }
    }

    /**
     * Any exception, including no network, and any status other than 200 give false. The result is
     * posted to the main looper, and a null callback is skipped.
     */
    protected void sendPayload(final String payload, final StatsCallback callback) {

        Runnable senderTask = new Runnable() {
            @Override
            public void run() {
                boolean result = false;

                try {
                    URL url = new URL(endpointUrl);

                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setRequestMethod("POST");
                    urlConn.setDoOutput(true);

                    // Open a connection for sending data
                    OutputStream os = urlConn.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                    writer.write(payload);
                    writer.flush();
                    writer.close();

                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = true;
                    }
                    urlConn.disconnect();

                } catch (Exception e) {
                }

                final boolean finalResult = result;
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(finalResult);
                        }
                    }
                });
            }
        };
        Thread senderThread = new Thread(senderTask);
        senderThread.start();
    }

    /**
     * On success the sent ids are deleted and the interval resets, but no new flush is armed until
     * the next logEvent. On failure the rows stay, a retry is armed at fifteen minutes, and
     * week-old rows are pruned.
     */
    public void upload(String payload, final String ids) {

        this.sendPayload(payload, new StatsCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    StatsLogger.this.deleteRecords(ids);
                    // Put the timer at normal speed due to a successfull upload
                    StatsLogger.this.flushIntervalMs = 1 * DateUtils.MINUTE_IN_MILLIS;
                } else {
                    // Slow down the process as there is no internet
                    StatsLogger.this.flushIntervalMs = 15 * DateUtils.MINUTE_IN_MILLIS;
                    // This runs on the main thread through sendPayload's callback, so the retry
                    // handler binds to the main Looper.
                    StatsLogger.this.scheduleFlush();
                    StatsLogger.this.deleteExpired();
                }
            }
        });
    }

    /**
     * Insert stats for store with handler
     */
    public void logEvent(JSONObject jsonData) {

        // tm is Unix seconds, the unit that deleteExpired compares against.
        ContentValues values = new ContentValues();
        // Nativize the JSONObject as a full String base
        values.put("data", jsonData.toString());
        Long ts = System.currentTimeMillis() / 1000;
        values.put("tm", ts);

        try {
            long record = this.database.insertOrThrow("stats", null, values);
            // Only a successful insert arms the flush; insert failures are swallowed and the event
            // is dropped.
            if (record != -1) {
                // A record has been added, so start the flush timer if it is not running
                this.scheduleFlush();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * SQLLite Specific
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // id supplies the keys that buildPayload collects and deleteRecords removes; tm holds the
        // insert time in seconds.
        String query = "CREATE TABLE stats (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, tm INTEGER);";
        db.execSQL(query);
    }

    /**
     * SQLLite Specific
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // As this method is never called (1 version only), we put the delete of table
        Log.w(logTag, "Version update from " + oldVersion + " to " + newVersion + ", old data will be deleted ");
        db.execSQL("DROP TABLE IF EXISTS stats");
        onCreate(db);
    }

    interface StatsCallback {
        void onResult(boolean result);
    }
}
