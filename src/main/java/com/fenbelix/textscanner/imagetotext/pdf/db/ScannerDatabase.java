/*
 * Room database holding only the scanner table, kept as one shared instance that getDatabase
 * builds lazily over the file scanner.db.
 */
package com.fenbelix.textscanner.imagetotext.pdf.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {ScannerBean.class}, version = 1, exportSchema = false)
public abstract class ScannerDatabase extends RoomDatabase {
    private static ScannerDatabase instance;
    private static Context owner;

    public abstract ScannerDao scannerDao();

    /** The one database of the app (made again only for another Application, as a new test has). */
    public static synchronized ScannerDatabase getDatabase(Context context) {
        // The application context outlives any activity passed in, and it is what the owner check
        // compares, so calls from different activities share one instance.
        Context app = context.getApplicationContext();
        if (instance == null || owner != app) {
            instance = Room.databaseBuilder(app, ScannerDatabase.class, "scanner.db").build();
            owner = app;
        }
        return instance;
    }
}
