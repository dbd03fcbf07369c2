/*
 * Room entity mapped to the scanner table, built through its only, all-fields constructor.
 */
package com.fenbelix.textscanner.imagetotext.pdf.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One stored result: the image, the recognised text, when it was saved and the files saved from it. */
@Entity(tableName = "scanner")
public class ScannerBean {
    /**
     * With autoGenerate, a bean inserted with id 0 gets the next id from Room.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String path;
    public String result;
    /**
     * Milliseconds since the epoch; getAll sorts on it, newest first.
     */
    public long time;
    public String pdfPath;
    public String extra;
    public String txtPath;

    public ScannerBean(int id, String path, String result, long time, String pdfPath, String extra, String txtPath) {
        this.id = id;
        this.path = path;
        this.result = result;
        this.time = time;
        this.pdfPath = pdfPath;
        this.extra = extra;
        this.txtPath = txtPath;
    }
}
