/*
 * Feeds a list of PanelItem entries to an AdapterView, drawing position 0 as a bare ImageView and
 * every other position from a layout with an icon and a name. updatePanelItems swaps in a new list
 * and refreshes only when needed: a same-sized list is compared entry by entry with equals, while
 * a null, empty or differently sized list replaces the old one at once.
 */
package com.calmelia.iot.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmelia.iot.R;
import com.calmelia.iot.model.PanelItem;

import java.util.List;

public class PanelAdapter extends BaseAdapter {
    private List<PanelItem> mPanelItems;

    public PanelAdapter(List<PanelItem> panelItems) {
        mPanelItems = panelItems;
    }

    public void updatePanelItems(List<PanelItem> panelItems) {
        if (panelItems != null && !panelItems.isEmpty() && panelItems.size() == getCount()) {
            boolean hasChange = false;
            for (int i = 0; i < panelItems.size(); i++) {
                // A null entry in the new list never counts as a change, so differing only by
                // nulls triggers no refresh.
                if (panelItems.get(i) != null && !panelItems.get(i).equals(mPanelItems.get(i))) {
                    hasChange = true;
                }
            }
            if (hasChange) {
                mPanelItems = panelItems;
                notifyDataSetChanged();
            }

        } else {
            mPanelItems = panelItems;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mPanelItems == null ? 0 : mPanelItems.size();
    }

    @Override
    public PanelItem getItem(int position) {
        // Out-of-range positions return null, which getView treats as nothing to fill.
        return mPanelItems != null && mPanelItems.size() > position ? mPanelItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        PanelItem item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Position 0 gets a view with no name field, so tvName stays null in its holder; the
            // position != 0 check below keeps it from being touched.
            if (position == 0) {
                convertView = holder.ivBtn = new ImageView(parent.getContext());
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_panel_normal, parent, false);
                holder.ivBtn = (ImageView) convertView.findViewById(R.id.iv_btn);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            holder.ivBtn.setImageResource(item.getImgResId());
            holder.ivBtn.setSelected(item.isActive());
            holder.ivBtn.setEnabled(item.isEnable());
            if (position != 0) {
                holder.tvName.setText(item.getName());
                holder.tvName.setEnabled(item.isEnable());
            }
        }

        convertView.requestLayout();
        return convertView;
    }

    private static class ViewHolder {
        private ImageView ivBtn;
        private TextView tvName;
    }
}
