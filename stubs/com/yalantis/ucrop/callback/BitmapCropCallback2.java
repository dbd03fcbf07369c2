// Stand-in for uCrop's crop callback (the library isn't usable here).
package com.yalantis.ucrop.callback;

import android.graphics.Bitmap;

public interface BitmapCropCallback2 {
    void onBitmapCropped(Bitmap bitmap, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure();
}
