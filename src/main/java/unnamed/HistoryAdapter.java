/*
 * Adapter over a private copy of ScannerBean rows, showing each result's text and time.
 * setEditMode switches every row's tap between calling the listener and toggling the bean in the
 * public selectedData list, which the caller reads to act on the chosen rows.
 */
package unnamed;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.fenbelix.textscanner.imagetotext.pdf.db.ScannerBean;

import java.util.ArrayList;
import java.util.List;

/** The stored results; in edit mode a tap selects a row instead of opening it. */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    public interface HistoryItemListener {
        void onItemClick(ScannerBean item);
    }

    /**
     * Holds the same bean objects as data and matches them by identity, as ScannerBean defines no
     * equals; beans from a later setData don't match older selections.
     */
    public final List<ScannerBean> selectedData = new ArrayList<>();
    private final List<ScannerBean> data = new ArrayList<>();
    private final Fragment fragment;
    private final HistoryItemListener listener;
    private boolean editMode;

    public HistoryAdapter(Fragment fragment, HistoryItemListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void setData(List<ScannerBean> items) {
        data.clear();
        // A null list leaves the adapter empty.
        if (items != null) data.addAll(items);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Entering edit mode starts with nothing selected; leaving it keeps the selection for the
        // caller to read.
        if (editMode) selectedData.clear();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ScannerBean item = data.get(position);
        holder.result.setText(item.result);
        // time is read as epoch milliseconds and shown to the minute.
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", item.time));
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The check state is restored from selectedData on every bind, so recycled rows show the
        // right box.
        holder.checkBox.setChecked(selectedData.contains(item));
        holder.itemView.setOnClickListener(v -> {
            if (!editMode) {
                listener.onItemClick(item);
                return;
            }
            // remove returns false for an unselected item, which is then added, so each tap
            // toggles; only this row's box is redrawn.
            if (!selectedData.remove(item)) selectedData.add(item);
            holder.checkBox.setChecked(selectedData.contains(item));
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView result;
        final TextView time;
        final CheckBox checkBox;

        Holder(View view) {
            super(view);
            result = view.findViewById(R.id.tv_result);
            time = view.findViewById(R.id.tv_time);
            checkBox = view.findViewById(R.id.check_box);
        }
    }
}
