/*
 * Holds the main screen's bottom navigation view, found once by id in the root passed in, or null
 * if that layout lacks the id.
 */
package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ActivityMainBinding extends ViewDataBinding {
    public final BottomNavigationView bottomNavigation;

    public ActivityMainBinding(View root) {
        super(root);
        bottomNavigation = root.findViewById(R.id.bottom_navigation);
    }
}
