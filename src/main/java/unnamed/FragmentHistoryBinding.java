package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class FragmentHistoryBinding extends ViewDataBinding {
    public FragmentHistoryBinding(View root) {
        super(root);
    }
}
