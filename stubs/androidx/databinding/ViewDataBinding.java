/*
 * Stand-in for the data binding runtime (androidx.databinding, not served): the base of the
 * binding classes, holding the layout's root view.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    /**
     * Holds only the root; the library's base also runs pending bindings.
     */
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
