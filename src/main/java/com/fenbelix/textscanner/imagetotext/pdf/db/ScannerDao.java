/*
 * Room access to the scanner table; getAll's LiveData delivers the whole list again, newest first,
 * after each change to the table.
 */
package com.fenbelix.textscanner.imagetotext.pdf.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ScannerDao {
    /**
     * A bean whose id already exists replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ScannerBean... beans);

    @Delete
    void delete(ScannerBean... beans);

    @Query("SELECT * FROM scanner ORDER BY time DESC")
    LiveData<List<ScannerBean>> getAll();
}
