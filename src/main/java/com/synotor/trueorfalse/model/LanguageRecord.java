/*
 * Turns one database row into a language entry from its "name" and "title" columns; fromCursor
 * returns null rather than throwing when a read fails.
 */
package com.synotor.trueorfalse.model;

import android.database.Cursor;

public class LanguageRecord {
    public String localeCode;
    public String name= "";
    public String title;

    public LanguageRecord() {}

    public static LanguageRecord fromCursor(Cursor c) {
        try {
            LanguageRecord rec = new LanguageRecord();
            rec.localeCode = c.getString(c.getColumnIndex("name"));
            c.getString(c.getColumnIndex("url"));
            rec.title = c.getString(c.getColumnIndex("title"));
            rec.name = rec.localeCode;
            // name keeps the raw value, so a row named "en_UK" gives name "en_UK" but localeCode
            // "en".
            if (rec.localeCode.contains("_UK")) {
                rec.localeCode = "en";
            }
            return rec;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
