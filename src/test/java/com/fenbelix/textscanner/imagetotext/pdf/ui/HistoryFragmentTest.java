/*
 * Runs the history list in a bare AppCompatActivity. Three rows are written through the DAO on the
 * disk executor, the fragment is added, and the test waits for the list to show them newest first.
 * It then taps a row to check the intent that opens the result screen, and uses the toolbar's edit
 * action to select two rows and delete them after confirming the dialog.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui;

import static com.fenbelix.textscanner.imagetotext.pdf.db.ScannerDatabaseTest.onDisk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.fenbelix.textscanner.imagetotext.pdf.db.ScannerBean;
import com.fenbelix.textscanner.imagetotext.pdf.db.ScannerDao;
import com.fenbelix.textscanner.imagetotext.pdf.db.ScannerDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /** The texts of the listed rows, once the list shows the given count. */
    private static List<String> rows(RecyclerView list, int count) throws Exception {
        // Polls until both the adapter count and the laid-out children match count: up to 500
        // rounds of 10 ms sleep and 50 ms of main looper time, about five seconds; if they never
        // match, the texts found so far are returned and the caller's assertion fails.
        for (int i = 0; i < 500 && (list.getAdapter().getItemCount() != count || list.getChildCount() != count); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are read in index order, which the assertions take as the order on screen.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_result)).getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first search of the whole view tree that returns the first view with the id, or null;
     * here it reaches the delete action from the window's decor view.
     */
    private static View findById(View view, int id) {
        if (view.getId() == id) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findById(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsNewestFirstOpensARowAndDeletesTheSelectedRows() throws Exception {
        ScannerDao dao = ScannerDatabase.getDatabase(RuntimeEnvironment.getApplication()).scannerDao();
        // The test expects "newest", inserted second, to get id 2; the fourth values 100, 300 and
        // 200 give the display order newest, middle, oldest.
        onDisk(() -> dao.insert(new ScannerBean(0, "1.png", "oldest", 100, null, "", null),
                new ScannerBean(0, "3.png", "newest", 300, null, "", null),
                new ScannerBean(0, "2.png", "middle", 200, null, "", null)));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist when recycler_view and
        // toolbar are looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HistoryFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("newest", "middle", "oldest"), rows(list, 3));

        // Outside edit mode a tap opens the row, and the intent carries its text and its database
        // id.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(TextResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("newest", open.getStringExtra("text"));
        assertEquals(2, open.getIntExtra("id", 0));

        Toolbar toolbar = host.findViewById(R.id.toolbar);
        // The edit action puts the list in selection mode, where the taps below select rows
        // instead of opening them.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        list.getChildAt(0).performClick();
        // The first and third rows, "newest" and "oldest", are selected, leaving "middle".
        list.getChildAt(2).performClick();
        findById(host.getWindow().getDecorView(), R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty disk task is waited for after confirming, giving the delete queued there its
        // turn before the list is polled.
        onDisk(() -> { });
        assertEquals(Arrays.asList("middle"), rows(list, 1));
    }
}
