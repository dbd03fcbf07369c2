/*
 * View holder for the settings screen: its toolbar, the scOffline switch and four text views for
 * the count, subscription, auto-save and info rows, each found once by id in the root passed to
 * the constructor and null if that id is absent.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.fenbelix.textscanner.imagetotext.pdf.R;

public class ActivitySettingBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final SwitchCompat scOffline;
    public final TextView countTextView;
    public final TextView subscribeTextView;
    public final TextView autoSaveTextView;
    public final TextView infoTextView;

    public ActivitySettingBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        scOffline = root.findViewById(R.id.sc_offline);
        countTextView = root.findViewById(R.id.count_text_view);
        subscribeTextView = root.findViewById(R.id.subscribe_text_view);
        autoSaveTextView = root.findViewById(R.id.auto_save_text_view);
        infoTextView = root.findViewById(R.id.info_text_view);
    }
}
