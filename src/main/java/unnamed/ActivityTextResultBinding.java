package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class ActivityTextResultBinding extends ViewDataBinding {
    public ActivityTextResultBinding(View root) {
        super(root);
    }
}
