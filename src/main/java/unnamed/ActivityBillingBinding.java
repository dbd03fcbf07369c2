package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class ActivityBillingBinding extends ViewDataBinding {
    public ActivityBillingBinding(View root) {
        super(root);
    }
}
