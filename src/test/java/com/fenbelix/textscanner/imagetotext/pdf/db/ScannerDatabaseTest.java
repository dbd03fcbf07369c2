/*
 * Checks the stored scan rows through the DAO: inserting a row whose id already exists replaces
 * it, deleting removes it, and getAll() lists rows newest first by the number given as the fourth
 * constructor argument. Writes run on the app's disk executor through onDisk(), which blocks until
 * they finish. Reads go through the LiveData that getAll() returns, observed on the main looper by
 * all(). HistoryFragmentTest reuses onDisk() for its own writes.
 */
package com.fenbelix.textscanner.imagetotext.pdf.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import unnamed.AppExecutors;

@RunWith(RobolectricTestRunner.class)
public class ScannerDatabaseTest {
    /** Runs on the app's disk thread and waits for it. */
    public static void onDisk(Runnable runnable) throws Exception {
        // A FutureTask lets the caller wait; with a null result it completes once the runnable
        // returns.
        FutureTask<Void> task = new FutureTask<>(runnable, null);
        AppExecutors.getInstance().diskIO().execute(task);
        // Waits at most ten seconds: an exception thrown by the runnable comes back as an
        // ExecutionException and a stall as a TimeoutException, so the test fails instead of
        // hanging.
        task.get(10, TimeUnit.SECONDS);
    }

    /** The stored rows as getAll() delivers them on the main thread. */
    public static List<ScannerBean> all() throws Exception {
        // An empty task is waited for first, so that writes queued on the disk executor before it
        // have had their turn when that executor runs tasks one at a time.
        onDisk(() -> { });
        LiveData<List<ScannerBean>> live =
                ScannerDatabase.getDatabase(RuntimeEnvironment.getApplication()).scannerDao().getAll();
        Object[] seen = new Object[1];
        // The observer stays registered after the method returns; each call to all() registers its
        // own, and the loop below stops at the first list it delivers.
        live.observeForever(list -> seen[0] = list);
        // Up to 500 rounds of 10 ms sleep plus a main looper idle, about five seconds, give the
        // query time to post its result; if none arrives, null is returned and the caller's
        // assertion fails.
        for (int i = 0; i < 500 && seen[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        @SuppressWarnings("unchecked") List<ScannerBean> rows = (List<ScannerBean>) seen[0];
        return rows;
    }

    @Test
    public void replacesOnTheSameIdDeletesAndListsNewestFirst() throws Exception {
        ScannerDao dao = ScannerDatabase.getDatabase(RuntimeEnvironment.getApplication()).scannerDao();
        // Both rows pass id 0 and come back with distinct ids, so the database assigns them; the
        // fourth values, 100 and 200, decide the order.
        onDisk(() -> dao.insert(new ScannerBean(0, "a.png", "old", 100, null, "", null),
                new ScannerBean(0, "b.png", "other", 200, null, "", null)));
        List<ScannerBean> rows = all();
        assertEquals(2, rows.size());
        // 200 is above 100, so the "other" row comes first and the first inserted row is second.
        assertEquals("other", rows.get(0).result);
        ScannerBean first = rows.get(1);

        // Reusing the first row's id with a new value of 300 must replace that row, not add a
        // third.
        onDisk(() -> dao.insert(new ScannerBean(first.id, "a.png", "new", 300, "a.pdf", "", null)));
        rows = all();
        assertEquals(2, rows.size());
        // With 300 the replaced row is now the newest and moves to the top, keeping its id and
        // taking the new pdf path.
        assertEquals("new", rows.get(0).result);
        assertEquals(first.id, rows.get(0).id);
        assertEquals("a.pdf", rows.get(0).pdfPath);

        ScannerBean replaced = rows.get(0);
        // Deleting the replaced row leaves only the "other" row.
        onDisk(() -> dao.delete(replaced));
        rows = all();
        assertEquals(1, rows.size());
        assertEquals("other", rows.get(0).result);
    }
}
