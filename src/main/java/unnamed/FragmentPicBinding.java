package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class FragmentPicBinding extends ViewDataBinding {
    public FragmentPicBinding(View root) {
        super(root);
    }
}
