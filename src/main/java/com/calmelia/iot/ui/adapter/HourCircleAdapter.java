/*
 * Shows one numbered circle per entry of a Boolean list, using the index as the hour number and
 * the value as the selected state. A single wave animation is shared across the adapter: a tap,
 * when clicks are enabled and a listener is set, starts the wave on that circle unless it is
 * already running there, and reports the hour and its current selected state.
 * setDefaultSelectIndex marks one hour to animate and report automatically the next time it is
 * bound with clicks enabled; the index is then reset so this happens once.
 */
package com.calmelia.iot.ui.adapter;

import android.animation.AnimatorSet;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmelia.iot.R;
import com.calmelia.iot.util.StartAnimatorUtils;

import java.util.List;

public class HourCircleAdapter extends RecyclerView.Adapter<HourCircleAdapter.ViewHolder> {
    /**
     * Gates both the tap handler and the default-selection animation; when false, taps do nothing.
     */
    private boolean canItemClick;
    private List<Boolean> timeTable;
    private OnItemClickListener listener;

    private AnimatorSet mAnimator;
    /**
     * Hour whose wave is running, used to tell a tap on the same circle from a tap elsewhere; -1
     * before any wave starts.
     */
    private int mCurShowAnimIndex = -1;
    /**
     * -1 means no pending default; positions start at 0, so it never matches an hour.
     */
    private int mDefaultSelectIndex = -1;

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<Boolean> getTimeTable() {
        return timeTable;
    }

    public void setTimeTable(List<Boolean> timeTable) {
        this.timeTable = timeTable;
    }

    public boolean isCanItemClick() {
        return canItemClick;
    }

    public void setCanItemClick(boolean canItemClick) {
        this.canItemClick = canItemClick;
    }

    public int getDefaultSelectIndex() {
        return mDefaultSelectIndex;
    }

    public void setDefaultSelectIndex(int defaultSelectIndex) {
        mDefaultSelectIndex = defaultSelectIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mode_time_table, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry counts as unselected instead of unboxing a null Boolean.
        holder.updateView(position, (timeTable.get(position) != null ? timeTable.get(position) : false));
        holder.setOnClickListener(position);
    }

    @Override
    public int getItemCount() {
        return timeTable.size();
    }


    public interface OnItemClickListener {
        void onItemSelect(int index, boolean selected);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_hour_num)
        TextView tvHourNum;
        @Bind(R.id.iv_ring_wave)
        ImageView ivRingWave;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void updateView(int hourNum, boolean isSelect) {
            //更新数字
            tvHourNum.setText(String.valueOf(hourNum));
            tvHourNum.setSelected(isSelect);

            //如果是默认选中的点，显示波纹动画
            if (mDefaultSelectIndex == hourNum && canItemClick) {
                //如果当前已经有动画运行中，将动画停止
                if (mAnimator != null && mAnimator.isRunning()) {
                    mAnimator.end();
                    ivRingWave.setVisibility(View.GONE);
                }
                ivRingWave.setVisibility(View.VISIBLE);
                mAnimator = StartAnimatorUtils.startWaveAnimation(ivRingWave);
                mCurShowAnimIndex = hourNum;
                // No null check here, so a listener must be set before a default index is used
                // with clicks enabled.
                listener.onItemSelect(hourNum, isSelect);
                mDefaultSelectIndex = -1;   //恢复index
            }
        }

        public void setOnClickListener(final int hourNum) {
            tvHourNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && canItemClick) {
                        boolean isSelect = tvHourNum.isSelected();

                        //如果当前已经有动画运行中，且当前点击的item不是正在选中的item，将动画停止
                        if (mAnimator != null && mAnimator.isRunning() && mCurShowAnimIndex != hourNum) {
                            // Example: a wave started on hour 3 is still running and hour 7 is
                            // tapped, so it ends here and the check below starts a new wave on
                            // hour 7; tapping hour 3 again leaves its wave running.
                            mAnimator.end();
                            ivRingWave.setVisibility(View.GONE);
                        }

                        //显示波纹动画
                        if (mAnimator == null || !mAnimator.isRunning()) {
                            ivRingWave.setVisibility(View.VISIBLE);
                            mAnimator = StartAnimatorUtils.startWaveAnimation(ivRingWave);
                            mCurShowAnimIndex = hourNum;
                        }

                        // The selected state reported is the one read before this tap; the label's
                        // selected flag is not changed here.
                        listener.onItemSelect(hourNum, isSelect);
                    }
                }
            });
        }
    }
}
