/*
 * Chooses the folder where results are saved and writes results either to a file path or to a
 * content Uri. Each public save method pairs a Target, which opens the output stream, with a
 * Content, which writes into it, and passes both to write(). The stream is only opened inside
 * write()'s try, so an open failure and a write failure both end as false with a logged stack
 * trace. Text is written as UTF-8 bytes, and a PDF is one page drawn from a view by writePdf().
 */
package unnamed;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Where results are saved, and the writing of a view as a PDF page or of text as a TXT file. */
public class SavePathHelper {
    private SavePathHelper() {
    }

    public static String getSaveDir(Context context) {
        // Prefers the app-specific folder on external storage; getExternalFilesDir returns null
        // when that storage is unavailable, and the same folder name under internal storage is
        // used instead.
        File dir = context.getExternalFilesDir("TextScanner");
        if (dir == null) dir = new File(context.getFilesDir(), "TextScanner");
        // The result of mkdirs is not checked: it is false both when the folder already exists and
        // when it cannot be made, and the path is returned in either case.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean savePdf(View view, String path) {
        // A null path gives false without touching the file system; because the FileOutputStream
        // is built inside the lambda, a FileNotFoundException from its constructor is caught by
        // write() rather than thrown here.
        return path != null && write(() -> new FileOutputStream(path), out -> writePdf(view, out));
    }

    public static boolean savePdfToUri(View view, Context context, Uri uri) {
        // Same as savePdf, but the stream comes from the ContentResolver for the Uri; a null Uri
        // returns false before the resolver is asked.
        return uri != null && write(() -> context.getContentResolver().openOutputStream(uri), out -> writePdf(view, out));
    }

    public static boolean saveText(String text, String path) {
        // The whole string is encoded to UTF-8 at once and written in one call, so an empty string
        // produces an empty file.
        return path != null && write(() -> new FileOutputStream(path),
                out -> out.write(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static boolean saveTextToUri(String text, Context context, Uri uri) {
        return uri != null && write(() -> context.getContentResolver().openOutputStream(uri),
                out -> out.write(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Defers opening the stream so that the open runs inside write()'s try-with-resources and its
     * IOException is handled there.
     */
    private interface Target {
        OutputStream open() throws IOException;
    }

    /**
     * The writing step, allowed to throw IOException so write() can report it as false.
     */
    private interface Content {
        void writeTo(OutputStream out) throws IOException;
    }

    /** Opens the target, writes the content into it and closes it; false when that fails. */
    private static boolean write(Target target, Content content) {
        // try-with-resources closes the stream after the content is written, also when writing
        // throws; only IOException is caught, so an unchecked exception from the content reaches
        // the caller.
        try (OutputStream out = target.open()) {
            content.writeTo(out);
            // The stream is closed before this value leaves the method, so an IOException from
            // close still lands in the catch and the result becomes false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Draws the view on one page of its own size and writes the document. */
    private static void writePdf(View view, OutputStream out) throws IOException {
        PdfDocument document = new PdfDocument();
        // A page the size of the view's current layout, with 1 as the floor for each side so a
        // view not laid out yet (0 x 0) still gives a valid 1 x 1 page; the third argument is the
        // page number, 1.
        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), 1).create();
        PdfDocument.Page page = document.startPage(info);
        // The page canvas is not scaled, so each view pixel maps to one page unit and the page
        // holds exactly what the view draws.
        view.draw(page.getCanvas());
        document.finishPage(page);
        try {
            document.writeTo(out);
        } finally {
            // Closing in finally releases the document even when writeTo fails; the output stream
            // is left for write() to close.
            document.close();
        }
    }
}
