/*
 * Shows a list of SubMode entries as rows, each with its name, a check mark on the chosen row and
 * a more icon when the mode has info. onBindViewHolder hands the row's position and SubMode to the
 * holder, which fills the views from curChooseIndex and wires two click handlers. Tapping the row
 * records it as chosen, redraws every row and reports onItemChoose; tapping the more icon reports
 * onItemEnter. The listener gets the index and mode captured at the row's last bind.
 */
package com.calmelia.iot.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmelia.iot.R;
import com.calmelia.iot.model.SubMode;

import java.util.List;

public class SubModeAdapter extends RecyclerView.Adapter<SubModeAdapter.ViewHolder> {

    private List<SubMode> modes;
    private OnItemClickListener listener;
    /**
     * Position of the row that shows the check mark; -1 matches no position, so no mark shows
     * until a row is chosen.
     */
    private int curChooseIndex = -1;

    public List<SubMode> getModes() {
        return modes;
    }

    public void setModes(List<SubMode> modes) {
        this.modes = modes;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getCurChooseIndex() {
        return curChooseIndex;
    }

    /**
     * Does not refresh rows itself; the new mark appears as rows are next bound.
     */
    public void setCurChooseIndex(int curChooseIndex) {
        this.curChooseIndex = curChooseIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mode_main, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.updateView(position, modes.get(position));
        holder.setOnClickListener(position, modes.get(position));
    }

    @Override
    public int getItemCount() {
        // modes must be set before the list asks for its size, since it is read without a null
        // check.
        return modes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_mode_choose)
        ImageView ivModeChoose;
        @Bind(R.id.tv_mode_name)
        TextView tvModeName;
        @Bind(R.id.iv_mode_more)
        ImageView ivModeMore;
        @Bind(R.id.root_item_mode)
        RelativeLayout rootItem;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void updateView(int index, SubMode mode) {
            tvModeName.setText(mode.getName());
            // Compares the bound position with curChooseIndex; e.g. with curChooseIndex 2 only the
            // row bound at position 2 shows the mark and every other row hides it with GONE.
            if (curChooseIndex == index) {
                ivModeChoose.setVisibility(View.VISIBLE);
            } else {
                ivModeChoose.setVisibility(View.GONE);
            }

            if ( mode.hasInfo()) {
                ivModeMore.setVisibility(View.VISIBLE);
            } else {
                ivModeMore.setVisibility(View.GONE);
            }
        }

        public void setOnClickListener(final int index, final SubMode mode) {
            rootItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap neither changes the choice nor redraws, so the
                    // mark only moves while a listener is attached.
                    if (listener != null) {
                        curChooseIndex = index;
                        // The index is stored before the redraw so every rebound row compares
                        // against it, clearing the old mark and showing the new one.
                        notifyDataSetChanged();

                        listener.onItemChoose(index, mode);
                    }
                }
            });

            ivModeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemEnter(index, mode);
                    }
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemChoose(int index, SubMode mode);

        void onItemEnter(int index, SubMode mode);
    }
}
