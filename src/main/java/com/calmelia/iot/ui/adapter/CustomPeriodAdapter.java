/*
 * Shows a list of CustomPeriod entries as swipeable rows, each with start hour, end hour,
 * temperature and an on/off toggle, plus a delete button revealed by swiping. The adapter keeps
 * the list given to setCustomPeriods and removes from it in place on delete, so the caller's list
 * changes too. On each bind the holder gets fresh listeners carrying the row's position and item,
 * fills its views, and registers the row with the swipe item manager; taps, toggles and deletions
 * are reported through OnItemListener.
 */
package com.calmelia.iot.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.calmelia.iot.R;
import com.calmelia.iot.model.CustomPeriod;
import com.zcw.togglebutton.ToggleButton;

import java.util.List;

public class CustomPeriodAdapter extends RecyclerSwipeAdapter<CustomPeriodAdapter.SimpleViewHolder> {
    private List<CustomPeriod> customPeriods;
    private OnItemListener listener;

    public OnItemListener getListener() {
        return listener;
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public List<CustomPeriod> getCustomPeriods() {
        return customPeriods;
    }

    public void setCustomPeriods(List<CustomPeriod> customPeriods) {
        this.customPeriods = customPeriods;
    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mode_custom_period, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {
        // setCustomPeriods must be called before the list is shown, since this lookup and
        // getItemCount read the list without a null check.
        CustomPeriod item = customPeriods.get(position);
        // Listeners are set again on every bind because a recycled holder would otherwise report
        // the position and item of the row it showed before.
        viewHolder.setListener(position, item);
        viewHolder.updateView(item);
        // Lets the swipe item manager track this row's open or closed state by position.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return customPeriods.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which the item manager looks up inside each row.
        return R.id.swipe_mode_custom;
    }

    public interface OnItemListener {
        void onItemClick(int position, CustomPeriod item);

        void onItemToggle(int position, boolean isOpen);

        void onItemDelete(int position, CustomPeriod item);
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.swipe_mode_custom)
        SwipeLayout swipeModeCustom;
        @Bind(R.id.tb_mode_open)
        ToggleButton tbModeOpen;
        @Bind(R.id.btn_mode_custom_del)
        Button btnModeCustomDel;
        @Bind(R.id.tv_open_time)
        TextView tvOpenTime;
        @Bind(R.id.tv_close_time)
        TextView tvCloseTime;
        @Bind(R.id.tv_temp_value)
        TextView tvTempValue;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void updateView(CustomPeriod item) {
            if (item != null) {
                // Example: startHour 8, endHour 18 and temperature 22 show as "8h", "18h" and
                // "22℃".
                tvOpenTime.setText(item.getStartHour() + "h");
                tvCloseTime.setText(item.getEndHour() + "h");
                tvTempValue.setText(item.getTemperature() + "℃");
                if (item.isOpen()) {
                    tbModeOpen.setToggleOn();
                } else {
                    tbModeOpen.setToggleOff();
                }
            }
        }

        public void setListener(final int position, final CustomPeriod item) {
            tbModeOpen.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    if (listener != null) {
                        listener.onItemToggle(position, on);
                    }
                }
            });

            // The click goes on the surface view, the part visible while the row is closed, so the
            // delete button underneath keeps its own handler.
            swipeModeCustom.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }
            });

            btnModeCustomDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row leaves the item manager's shown layouts before removal;
                    // notifyItemRangeChanged then rebinds the later rows so their captured
                    // positions shift down by one, and closeAllItems shuts any row left open.
                    mItemManger.removeShownLayouts(swipeModeCustom);
                    customPeriods.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, customPeriods.size());
                    mItemManger.closeAllItems();
                    if (listener != null) {
                        listener.onItemDelete(position, item);
                    }
                }
            });
        }
    }
}
