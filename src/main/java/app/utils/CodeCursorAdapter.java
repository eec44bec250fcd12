/*
 * Abstract CursorAdapter that registers a content observer and makes getItem return the "code"
 * column of the row at a position as a String.
 */
package app.utils;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

@SuppressWarnings("deprecation")
public abstract class CodeCursorAdapter extends CursorAdapter {

  private final Cursor cursor;

  public CodeCursorAdapter(Context context, Cursor c) {
    super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);

    cursor = c;
  }

  @Override
  public String getItem(int position) {
    // This moves the same cursor the adapter binds rows from, so calling getItem changes its
    // position.
    cursor.moveToPosition(position);
    return cursor.getString(cursor.getColumnIndexOrThrow("code"));
  }
}
