/*
 * Wraps a SQLite database named "Promotion" whose Code table is filled from a raw text resource
 * when the database is created, and again on each upgrade to a higher DATABASE_VERSION. Query
 * methods select from Code through SQLiteQueryBuilder. They return a cursor already on its first
 * row, or null when nothing matches. The resource id lives in a static field set by each
 * constructor, so the most recently built instance decides what a later create or upgrade reads.
 * reset deletes the database file, so the next open creates and loads it again.
 */
package app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Contains database of promotion codes loaded from a raw resource.
 */
public class PromotionDatabase {

  /** Columns returned by queries. */
  private static final String[] columns = new String[]{"type", "code", "day", "price", "data", "high", "low", "postpaid", "remark", "_id", "social"};
  /**
   * Static, so loadFromRaw in the nested helper can read it; every new PromotionDatabase
   * overwrites it.
   */
  private static int resourceId;
  private final PromotionOpenHelper dbHelper;

  /**
   * Nothing is opened here. The file is created or upgraded on the first getReadableDatabase call
   * in queryTable.
   */
  public PromotionDatabase(Context context, int res) {

    dbHelper = new PromotionOpenHelper(context);
    resourceId = res;
  }

  private static void logMessage(String msg) {
    // logging is disabled
  }

  /**
   * The caller owns the returned cursor and must close it. A null return means no rows, and that
   * cursor has already been closed.
   */
  private Cursor queryTable(String table, String selection, String[] selectionArgs, String[] columns) {

    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(table);

    // query the given table
    Cursor cursor = builder.query(dbHelper.getReadableDatabase(), columns, selection, selectionArgs, null, null, null);

    if (cursor == null) {
      return null;
    } else if (!cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    return cursor;
  }

  public Cursor queryBoosters() {

    final String selection = "type = 'booster'";
    return queryTable("Code", selection, null, columns);
  }

  public Cursor queryByCode(String code) {

    // The code is bound as an argument rather than pasted into the SQL, so quotes in it need no
    // escaping.
    final String selection = "code = ?";
    final String[] selectionArgs = new String[]{code};
    return queryTable("Code", selection, selectionArgs, columns);
  }

  public Cursor queryInternetByDay(String day) {
    final String selection = "day = ? AND type = 'internet'";
    final String[] selectionArgs = new String[]{day};

    return queryTable("Code", selection, selectionArgs, columns);
  }

  public Cursor queryMonths() {

    final String selection = "type = 'months'";
    return queryTable("Code", selection, null, columns);
  }

  public Cursor querySocialByDay(String day) {
    final String selection = "day = ? AND type = 'social'";
    final String[] selectionArgs = new String[]{day};

    return queryTable("Code", selection, selectionArgs, columns);
  }

  public int getVersion() {
    return PromotionOpenHelper.DATABASE_VERSION;
  }

  public void reset() {
    // Removes the database file through Context. A later open runs onCreate again, which reloads
    // the resource.
    dbHelper.deleteDatabase();
  }

  private static class PromotionOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Promotion";
    private static final int DATABASE_VERSION = 89;
    private final Context context;
    /**
     * Set in onCreate and onUpgrade so that insertPromotion can write to the database being built.
     */
    private SQLiteDatabase database;

    PromotionOpenHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      this.context = context;
    }

    void deleteDatabase() {
      context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      PromotionDatabase.logMessage("onCreate " + db);
      database = db;

      database.execSQL("CREATE TABLE Code (_id INTEGER PRIMARY KEY autoincrement not null, code TEXT, type TEXT, social TEXT, day TEXT, price INTEGER, data TEXT, high TEXT, low TEXT, postpaid INTEGER, remark TEXT)");
      // Widget is created empty and is never filled by this loader.
      database.execSQL("CREATE TABLE Widget (_id INTEGER PRIMARY KEY, code TEXT)");

      loadPromotions();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      PromotionDatabase.logMessage("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
      database = db;

      // Only Code is dropped and reloaded. Rows in Widget survive upgrades.
      database.execSQL("DROP TABLE IF EXISTS Code");
      database.execSQL("CREATE TABLE Code (_id INTEGER PRIMARY KEY autoincrement not null, code TEXT, type TEXT, social TEXT, day TEXT, price INTEGER, data TEXT, high TEXT, low TEXT, postpaid INTEGER, remark TEXT)");

      // Widget is only created when the old version is below 24; from 24 on it is expected to
      // exist already.
      if (oldVersion < 24) {
        database.execSQL("CREATE TABLE Widget (_id INTEGER PRIMARY KEY, code TEXT)");
      }
      loadPromotions();
    }

    /**
     * Builds one row from already split fields and returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    private long insertPromotion(String table, String types, String code, String day, String price, String data, String high, String low, String remark, String isPostpaid) {

      ContentValues values = new ContentValues();
      values.put("code", code);
      values.put("day", day);

      // Types containing "social" must look like "social_name": "social_x" stores type "social"
      // and social "x".
      if (types.contains("social")) {
        String[] type = TextUtils.split(types, "_");
        values.put("type", type[0]);
        values.put("social", type[1]);
      } else {
        values.put("type", types);
      }

      // Only the part before "_" is stored, so "49_7" keeps price "49".
      String[] aPrice = TextUtils.split(price, "_");
      values.put("price", aPrice[0]);
      if (data != null) {
        values.put("data", data.trim());
      }
      if (high != null) {
        values.put("high", high.trim());
      }
      if (low != null) {
        values.put("low", low.trim());
      }
      if (remark != null) {
        values.put("remark", remark.trim());
      }

      // Any non-empty text marks the row postpaid, including "0" or a lone space, since this field
      // is not trimmed.
      values.put("postpaid", TextUtils.isEmpty(isPostpaid) ? 0 : 1);

      return database.insert(table, null, values);
    }

    /**
     * Parses the raw resource to insert promotion codes into tables.
     */
    private void loadPromotions() {
      // Read errors are logged inside loadFromRaw. An IOException that gets out of it, such as one
      // from closing the reader, is rethrown unchecked and fails the create or upgrade.
      try {
        logMessage("loadSource is loading");

        loadFromRaw();

        logMessage("loadSource completed");
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Loads promotion codes from the raw resource; fields are separated by ";;".
     */
    private void loadFromRaw() throws IOException {

      // The reader uses the platform default charset to decode the resource.
      InputStream inputStream = context.getResources().openRawResource(resourceId);
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

      try {
        String line;
        while ((line = reader.readLine()) != null) {
          // Field order: type, code, day, price, data, then optional high, low, remark and
          // postpaid flag. Lines with fewer than five fields, blank lines among them, are skipped.
          String[] promotion = TextUtils.split(line, ";;");
          if (promotion.length >= 5) {

            // The first five fields are trimmed here. Fields 5 to 7 are trimmed inside
            // insertPromotion, and the postpaid field is not trimmed.
            long id = insertPromotion("Code",
                promotion[0].trim(),
                promotion[1].trim(),
                promotion[2].trim(),
                promotion[3].trim(),
                promotion[4].trim(),
                promotion.length > 5 ? promotion[5] : null,
                promotion.length > 6 ? promotion[6] : null,
                promotion.length > 7 ? promotion[7] : null,
                promotion.length > 8 ? promotion[8] : null);

            // A failed insert is logged and the loop goes on to the next line.
            if (id < 0) {
              Log.e("Database", "unable to add: " + promotion[1]);
            }
          }
        }
      } catch (IOException e) {
        // A read error ends the loop but keeps the rows already inserted.
        Log.e("Database", "unable to add promotion: " + e);
      } finally {
        reader.close();
      }
    }
  }
}
