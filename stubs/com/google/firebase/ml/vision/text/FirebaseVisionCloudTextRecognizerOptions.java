// Stand-in for Firebase ML Vision's cloud recognizer options (not served); the stand-in's
// recognizers are local, so the options hold nothing.
package com.google.firebase.ml.vision.text;

public class FirebaseVisionCloudTextRecognizerOptions {
    public static class Builder {
        public Builder enforceCertFingerprintMatch() {
            return this;
        }

        public FirebaseVisionCloudTextRecognizerOptions build() {
            return new FirebaseVisionCloudTextRecognizerOptions();
        }
    }
}
