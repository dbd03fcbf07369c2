// Stand-in for Firebase ML Vision's FirebaseVisionText (not served): the recognised text, its
// blocks and their lines with their boxes.
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionText {
    private final List<TextBlock> textBlocks;

    public FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    /** The lines of all blocks, one a line. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (TextBlock block : textBlocks) {
            for (Line line : block.getLines()) {
                if (text.length() > 0) text.append('\n');
                text.append(line.getText());
            }
        }
        return text.toString();
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /**
     * Holds only lines; the library's blocks also give their text, bounding box and confidence.
     */
    public static class TextBlock {
        private final List<Line> lines = new ArrayList<>();

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;
        private final Rect boundingBox;

        public Line(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
