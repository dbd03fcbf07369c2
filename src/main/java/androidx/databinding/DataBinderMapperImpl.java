/*
 * Given an inflated root and the layout id it came from, getDataBinder tests the id against seven
 * layouts in turn and returns a new binding object whose constructor finds that screen's views in
 * the root.
 */
package androidx.databinding;

import android.view.View;

import com.fenbelix.textscanner.imagetotext.pdf.R;

import unnamed.ActivityBillingBinding;
import unnamed.ActivityMainBinding;
import unnamed.ActivityRecognitionProcessBinding;
import unnamed.ActivitySettingBinding;
import unnamed.ActivityTextResultBinding;
import unnamed.FragmentHistoryBinding;
import unnamed.FragmentPicBinding;

/** Maps each layout to its binding class, as the data binding generator writes it. */
public class DataBinderMapperImpl {
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        if (layoutId == R.layout.activity_main) return new ActivityMainBinding(view);
        if (layoutId == R.layout.activity_billing) return new ActivityBillingBinding(view);
        if (layoutId == R.layout.activity_setting) return new ActivitySettingBinding(view);
        if (layoutId == R.layout.activity_recognition_process) return new ActivityRecognitionProcessBinding(view);
        if (layoutId == R.layout.activity_text_result) return new ActivityTextResultBinding(view);
        if (layoutId == R.layout.fragment_pic) return new FragmentPicBinding(view);
        if (layoutId == R.layout.fragment_history) return new FragmentHistoryBinding(view);
        // Any other layout id ends here, so a new layout needs its own branch above; for example
        // R.layout.fragment_pic yields a FragmentPicBinding over the given view.
        throw new IllegalArgumentException("no binding for layout " + layoutId);
    }
}
