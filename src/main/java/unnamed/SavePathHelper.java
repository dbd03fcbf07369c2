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
        File dir = context.getExternalFilesDir("TextScanner");
        if (dir == null) dir = new File(context.getFilesDir(), "TextScanner");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean savePdf(View view, String path) {
        if (path == null) return false;
        try (OutputStream out = new FileOutputStream(path)) {
            writePdf(view, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean savePdfToUri(View view, Context context, Uri uri) {
        if (uri == null) return false;
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            writePdf(view, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveText(String text, String path) {
        if (path == null) return false;
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveTextToUri(String text, Context context, Uri uri) {
        if (uri == null) return false;
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Draws the view on one page of its own size and writes the document. */
    private static void writePdf(View view, OutputStream out) throws IOException {
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), 1).create();
        PdfDocument.Page page = document.startPage(info);
        view.draw(page.getCanvas());
        document.finishPage(page);
        try {
            document.writeTo(out);
        } finally {
            document.close();
        }
    }
}
