/*
 * Shows a short blocking loading alert over the activity's content that dismisses itself after a
 * set time and then calls the supplied dismiss listener. showWithDuration passes the time in the
 * arguments Bundle. onCreateView reads it, posts the timed dismiss and, for times over 2000 ms,
 * starts a once-per-second countdown on the same Handler. onDestroy clears that Handler, so no
 * queued dismiss or tick runs after the fragment is gone.
 */
package com.jaltetix.ad.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wang.avi.AVLoadingIndicatorView;

import com.jaltetix.ad.R;

public class InterAlertDialogFragment extends DialogFragment {
    /**
     * Shared by the timed dismiss and the countdown ticks, so one removeCallbacksAndMessages call
     * cancels both.
     */
    private Handler handler = new Handler();
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Replaced by the countTime argument in onCreateView and decreased by each countdown tick.
     */
    private long countdownMillis = 1200;
    private TextView countText;

    public static void show(AppCompatActivity activity, DialogInterface.OnDismissListener dismissListener) {
        // 2500 ms is above the 2000 ms threshold, so the on-screen counter appears.
        showWithDuration(activity, dismissListener, 2500);
    }

    public static void showWithDuration(AppCompatActivity activity, DialogInterface.OnDismissListener dismissListener, long millis) {
        FragmentManager fm = activity.getSupportFragmentManager();
        InterAlertDialogFragment dialogFragment = new InterAlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("countTime", millis);
        dialogFragment.setArguments(bundle);
        dialogFragment.setDismissListener(dismissListener);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Added into the content view by container id; commitAllowingStateLoss lets the add go
        // through even after the activity has saved its state.
        ft.add(android.R.id.content, dialogFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swallow the back key so the alert cannot be skipped
        if (this.getView() != null) this.getView().setFocusableInTouchMode(true);
        // The view needs focus to receive the back key in the listener below.
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only for the back key's ACTION_DOWN; every other key and the
                // ACTION_UP event pass through.
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 设置Content前设定
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // A missing countTime falls back to 1200 ms, the same as the field default.
        if (bundle != null) countdownMillis = bundle.getLong("countTime", 1200);
        View rootView = inflater.inflate(R.layout.fragment_inter_alert, container, false);
        ((AVLoadingIndicatorView) rootView.findViewById(R.id.indicatorView)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires once after the full duration, whether or not the countdown is running.
                dismiss();
            }
        }, countdownMillis);
        View closeView = rootView.findViewById(R.id.iv_close);
        countText = rootView.findViewById(R.id.tv_count);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The close button is hidden, so only the timers end the alert.
        closeView.setVisibility(View.INVISIBLE);

        // The counter appears only above 2000 ms and shows whole seconds. With 2500 it reads "2",
        // then "1" at 1 s and "0" at 2 s, while the dismiss posted above fires at 2.5 s.
        if (countdownMillis > 2000) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(countdownMillis / 1000 + "");
            handler.postDelayed(new CountdownRunnable(), 1000);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the delayed dismiss and any pending countdown tick, then notifies the listener with a
        // null dialog argument.
        handler.removeCallbacksAndMessages(null);
        if (dismissListener != null) dismissListener.onDismiss(null);
    }

    private class CountdownRunnable implements Runnable {
        @Override
        public void run() {
            // Each tick shows whole seconds left. With 3000 it reads 3, 2, 1, then 0, and it
            // dismisses at 3 s. With 2500 the third tick would fall at 3 s, after the 2.5 s
            // dismiss has removed the fragment.
            countdownMillis -= 1000;
            countText.setText(countdownMillis / 1000 + "");
            if (countdownMillis > 0) {
                handler.postDelayed(new CountdownRunnable(), 1000);
            } else {
                countText.setVisibility(View.INVISIBLE);
                dismiss();
            }
        }
    }
}
