/*
 * View holder for the text result screen: toolbar, the editable recognised text, a refresh text,
 * finish, copy, save and share text views, and an ad container frame with a native banner view.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.jaltetix.ad.view.NativeBannerView;

public class ActivityTextResultBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final EditText editTextResult;
    public final TextView tvRefresh;
    public final TextView finishView;
    public final TextView copyView;
    public final TextView saveView;
    public final TextView shareView;
    public final FrameLayout adContainer;
    public final NativeBannerView adView;

    /**
     * Looks each view up once in root by id; a missing id leaves its final field null for the
     * binding's lifetime.
     */
    public ActivityTextResultBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        editTextResult = root.findViewById(R.id.edit_text_result);
        tvRefresh = root.findViewById(R.id.tv_refresh);
        finishView = root.findViewById(R.id.finish_view);
        copyView = root.findViewById(R.id.copy_view);
        saveView = root.findViewById(R.id.save_view);
        shareView = root.findViewById(R.id.share_view);
        adContainer = root.findViewById(R.id.ad_container);
        adView = root.findViewById(R.id.ad_view);
    }
}
