/*
 * Saves a language code in the default SharedPreferences under "language" and applies it to the
 * process default Locale and to this context's resources. applyStoredLanguage reapplies the saved
 * code and falls back to the current default language when nothing is saved. toggleLanguage
 * switches between "th" and "en" based on the current default Locale, not on the saved value.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class LanguageManager {
    private final Context context;
    private final String languageKey;
    private final SharedPreferences prefs;

    private final String getStoredLanguage() {
        return this.prefs.getString(this.languageKey, Locale.getDefault().getLanguage());
    }

    private final void applyLanguage(String code) {
        // Every apply also saves the code, so the toggled language is the one restored next time.
        this.prefs.edit().putString(this.languageKey, code).apply();
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // The new Configuration carries only the locale and is pushed into this context's
        // resources alone.
        this.context.getResources().updateConfiguration(configuration, this.context.getResources().getDisplayMetrics());
    }

    public final String applyStoredLanguage() {
        String lang = this.getStoredLanguage();
        this.applyLanguage(lang);
        return lang;
    }

    public final String toggleLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Any language other than "th" maps to "th", e.g. "fr" gives "th".
        String next = language.equals("th") ? "en" : "th";
        this.applyLanguage(next);
        return next;
    }

    @Override
    public String toString() {
        return this.getStoredLanguage();
    }

    public LanguageManager(Context context) {
        super();
        this.context = context;
        this.languageKey = "language";
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
