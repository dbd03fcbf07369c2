/*
 * View holder for the history list: toolbar, the list of saved results, and an ad container frame
 * with a native banner view, each found once by id in the root and null if that layout lacks the
 * id.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.jaltetix.ad.view.NativeBannerView;

public class FragmentHistoryBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final FrameLayout adContainer;
    public final NativeBannerView bannerAdView;

    public FragmentHistoryBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recycler_view);
        adContainer = root.findViewById(R.id.ad_container);
        bannerAdView = root.findViewById(R.id.banner_ad_view);
    }
}
