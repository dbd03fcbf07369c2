/*
 * View holder for the picture screen: toolbar, a title text, anchorView, the MediaRecyclerView
 * grid, and setting and billing buttons, each found once by id in the given root and null when
 * that id is absent.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.fenbelix.textscanner.imagetotext.pdf.media.ui.MediaRecyclerView;

public class FragmentPicBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final TextView tvTitle;
    public final View anchorView;
    public final MediaRecyclerView recyclerView;
    public final Button settingButton;
    public final Button billingButton;

    public FragmentPicBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        tvTitle = root.findViewById(R.id.tv_title);
        anchorView = root.findViewById(R.id.anchor_view);
        recyclerView = root.findViewById(R.id.recycler_view);
        settingButton = root.findViewById(R.id.setting_button);
        billingButton = root.findViewById(R.id.billing_button);
    }
}
