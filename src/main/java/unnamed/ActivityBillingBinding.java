/*
 * View holder for the billing screen: the close button, an animated view, the yearly and monthly
 * plan rows each with a title and description text, the btnFiveTimes button and a description
 * text.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.fenbelix.textscanner.imagetotext.pdf.R;

public class ActivityBillingBinding extends ViewDataBinding {
    public final Button btnClose;
    public final View animatedView;
    public final LinearLayout btnYearly;
    public final TextView tvYearly;
    public final TextView tvYearlyDesc;
    public final LinearLayout btnMonthly;
    public final TextView tvMonthly;
    public final TextView tvMonthlyDesc;
    public final Button btnFiveTimes;
    public final TextView tvBillingDesc;

    /**
     * Each field is looked up once by id in root and never reassigned; findViewById gives null for
     * an id the layout lacks.
     */
    public ActivityBillingBinding(View root) {
        super(root);
        btnClose = root.findViewById(R.id.btn_close);
        animatedView = root.findViewById(R.id.animated_view);
        btnYearly = root.findViewById(R.id.btn_yearly);
        tvYearly = root.findViewById(R.id.tv_yearly);
        tvYearlyDesc = root.findViewById(R.id.tv_yearly_desc);
        btnMonthly = root.findViewById(R.id.btn_monthly);
        tvMonthly = root.findViewById(R.id.tv_monthly);
        tvMonthlyDesc = root.findViewById(R.id.tv_monthly_desc);
        btnFiveTimes = root.findViewById(R.id.btn_five_times);
        tvBillingDesc = root.findViewById(R.id.tv_billing_desc);
    }
}
