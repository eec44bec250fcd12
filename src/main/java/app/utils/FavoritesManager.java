/*
 * Keeps a list of favourite codes in the default SharedPreferences under one key picked from a
 * type number, stored as one string joined with ";". The constructor picks the key and calls load,
 * which rebuilds the in-memory list from that string. addFavorite and removeFavorite change the
 * list, write the whole list back with apply, and send a local "favoriteChanged" broadcast.
 * isFavorite reads only the in-memory list, so another instance's changes under the same key show
 * up here only after load runs again.
 */
package app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;

public final class FavoritesManager {
    private final Context context;
    private ArrayList<String> favorites;
    private String key;
    private SharedPreferences prefs;

    private final void log(String msg) {
        Log.i("FavUtil", msg);
    }

    public final void addFavorite(String code) {
        // No duplicate check: adding "A" twice stores "A;A".
        this.favorites.add(code);
        String result = TextUtils.join(";", this.favorites);
        this.prefs.edit().putString(this.key, result).apply();
        this.log("add " + code + " -> " + this.key + " : " + result);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("favoriteChanged"));
    }

    public final String getKey() {
        return this.key;
    }

    public final boolean isFavorite(String code) {
        return this.favorites.contains(code);
    }

    public final void removeFavorite(String code) {
        // ArrayList.remove(Object) drops only the first match, so one copy stays if "A" appears
        // twice.
        this.favorites.remove(code);
        String result = TextUtils.join(";", this.favorites);
        this.prefs.edit().putString(this.key, result).apply();
        this.log("remove " + code + " -> " + this.key + " " + result);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("favoriteChanged"));
    }

    public final void load() {
        String stored = this.prefs.getString(this.key, "");
        if (stored.equals("")) {
            this.favorites.clear();
            this.log("updateArray: nothing");
        } else if (!stored.contains(";")) {
            this.favorites.clear();
            this.favorites.add(stored);
        } else {
            // The limit -1 keeps trailing empty strings, so "a;" becomes ["a", ""] and "a;;b"
            // becomes ["a", "", "b"].
            this.favorites = new ArrayList<>(Arrays.asList(stored.split(";", -1)));
        }

    }

    public FavoritesManager(Context ctx, int type) {
        super();
        this.context = ctx;
        // The default key is "favorite" plus the type, e.g. 5 gives "favorite5". 1811 and 1812 are
        // checked before "> 31", so only the other types above 31 share "favorite_months".
        this.key = "favorite" + type;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.favorites = new ArrayList<>();
        if (type == 1811) {
            this.key = "favorite_prepaid_service";
        } else if (type == 1812) {
            this.key = "favorite_postpaid_service";
        } else if (type > 31) {
            this.key = "favorite_months";
        }

        this.load();
        this.log("init " + this.key);
    }
}
