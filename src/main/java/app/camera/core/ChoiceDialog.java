/*
 * Adapter that lists one control's labels in the map's key order, one inflated text row each, with
 * one position marked as selected. A row click moves the mark, redraws the old and new rows, then
 * passes the clicked position and view to the listener.
 */
package app.camera.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miredor.astrocam.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The option list of one control, shown in the main screen's horizontal RecyclerView: one text row
 * a label, the selected row marked.
 */
public class ChoiceDialog extends RecyclerView.Adapter<ChoiceDialog.RowHolder> {

    public interface ItemSelectListener {
        void onItemClick(int position, View view);
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public RowHolder(View itemView) {
            super(itemView);
        }
    }

    public final ArrayList<String> labels;
    public final ItemSelectListener listener;
    /**
     * Index into labels of the marked row, as passed to the constructor; an index outside the list
     * marks no row.
     */
    public int selected;

    public ChoiceDialog(Map<String, ?> values, ItemSelectListener listener, int selected) {
        // The keys are copied once, so later changes to the map do not reach the list.
        this.labels = new ArrayList<>(values.keySet());
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        row.setText(labels.get(position));
        row.setSelected(position == selected);
        row.setOnClickListener(view -> {
            // The holder's current adapter position is read at click time instead of the position
            // it was bound with.
            int clicked = holder.getAdapterPosition();
            // The old row is redrawn before the new index is stored, so its mark is cleared.
            notifyItemChanged(selected);
            selected = clicked;
            notifyItemChanged(clicked);
            // The listener runs after the selection has moved, so both rows are already queued for
            // redrawing.
            listener.onItemClick(clicked, view);
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
