/*
 * View holder for the recognition screen: the crop view, a block view, back, crop, OCR, save-PDF
 * and result controls typed only as View, the mode text and a native banner ad view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.jaltetix.ad.view.NativeBannerView;
import com.yalantis.ucrop.view.UCropView;

public class ActivityRecognitionProcessBinding extends ViewDataBinding {
    public final UCropView ucropView;
    public final View blockView;
    public final View ivBack;
    public final View ivCrop;
    public final View ivOcr;
    public final View ivSavePdf;
    public final View ivResult;
    public final TextView tvMode;
    public final NativeBannerView adBannerView;

    /**
     * All fields are found by id in root when constructed; a field is null if the inflated layout
     * has no view with that id.
     */
    public ActivityRecognitionProcessBinding(View root) {
        super(root);
        ucropView = root.findViewById(R.id.ucrop_view);
        blockView = root.findViewById(R.id.block_view);
        ivBack = root.findViewById(R.id.iv_back);
        ivCrop = root.findViewById(R.id.iv_crop);
        ivOcr = root.findViewById(R.id.iv_ocr);
        ivSavePdf = root.findViewById(R.id.iv_save_pdf);
        ivResult = root.findViewById(R.id.iv_result);
        tvMode = root.findViewById(R.id.tv_mode);
        adBannerView = root.findViewById(R.id.ad_banner_view);
    }
}
