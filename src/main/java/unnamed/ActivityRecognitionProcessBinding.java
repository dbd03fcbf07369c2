package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class ActivityRecognitionProcessBinding extends ViewDataBinding {
    public ActivityRecognitionProcessBinding(View root) {
        super(root);
    }
}
