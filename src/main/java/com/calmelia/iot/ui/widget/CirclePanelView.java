/*
 * Adapter view that arranges its items in a circle, with item 0 centred and every other item
 * spaced evenly on a ring. setAdapter and the data observer build one view per position into
 * mChildViewCache; onMeasure sizes those views from the parent width, and onLayout positions and
 * attaches them. The hasLayout flag limits re-placement to the first layout after an adapter
 * change or a change in item count. Item clicks go through performItemClick with the adapter's
 * item id.
 */
package com.calmelia.iot.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.calmelia.iot.R;

import java.util.ArrayList;
import java.util.List;

public class CirclePanelView extends AdapterView<BaseAdapter> implements
		View.OnClickListener {
	public static final float DEF_OUTER_RADIUS_RADIO = 1.0f;
	public static final float DEF_INNER_RADIUS_RADIO = 0.6f;
	/**
	 * Child sizes as fractions of the view width, e.g. width 1000 gives a 174×174 centre item and
	 * ring items 183 tall.
	 */
	public static final double CHILD_WIDTH_RADIO_NORMAL = 0.183;
	public static final double CHILD_WIDTH_RADIO_CENTER = 0.174;
	private float mOuterRadiusRadio;
	private float mInnerRadiusRadio;

	public CirclePanelView(Context context) {
		super(context);
	}

	public CirclePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttr(context, attrs);
	}

	public CirclePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttr(context, attrs);
	}

	/**
	 * Index 0 is read as the outer ratio and index 1 as the inner one; the one-argument
	 * constructor skips this, leaving both ratios at 0.0f.
	 */
	private void initAttr(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.CirclePanelView);
		mInnerRadiusRadio = array.getFloat(1, DEF_INNER_RADIUS_RADIO);
		mOuterRadiusRadio = array.getFloat(0, DEF_OUTER_RADIUS_RADIO);
		array.recycle();
	}

	private BaseAdapter mAdapter;
	/**
	 * One view per adapter position; onMeasure and onLayout read it up to adapter.getCount(), so
	 * it must stay as long as the adapter count.
	 */
	private List<View> mChildViewCache = new ArrayList<View>();

	@Override
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Selection is not supported: this does nothing and getSelectedView returns null.
	 */
	@Override
	public void setSelection(int position) {

	}

	@Override
	public View getSelectedView() {
		return null;
	}

	private void showEmptyView() {
		removeAllViewsInLayout();
		if (getEmptyView() != null)
			addViewInLayout(getEmptyView(), 0, getEmptyView().getLayoutParams());
	}

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Each position is rebound, reusing the old view at that index as convertView; only a
			// change in count clears hasLayout and triggers a new placement.
			List<View> mChildViewCacheNew = new ArrayList<View>();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View childViewNew = mAdapter.getView(i, i < mChildViewCache.size()
						? mChildViewCache.get(i) : null, CirclePanelView.this);
				childViewNew.setOnClickListener(CirclePanelView.this);
				mChildViewCacheNew.add(childViewNew);
			}
			if (mChildViewCacheNew.size() != mChildViewCache.size()) {
				hasLayout = false;
				requestLayout();
			}
			mChildViewCache = mChildViewCacheNew;
		}

		@Override
		public void onInvalidated() {
			showEmptyView();
		}
	};

	@Override
	public void setAdapter(BaseAdapter adapter) {
		if (null != adapter) {
			mAdapter = adapter;
			// The observer keeps the cache in step with later data changes; passing null
			// unregisters it instead.
			mAdapter.registerDataSetObserver(mObserver);
			mChildViewCache.clear();
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				View childView = mAdapter.getView(i, null, this);
				childView.setOnClickListener(this);
				mChildViewCache.add(childView);
			}
		} else {
			if (mAdapter != null)
				mAdapter.unregisterDataSetObserver(mObserver);
			mAdapter = null;
			mChildViewCache.clear();
		}
		// Forces onLayout to rebuild and re-place all children on the next pass.
		hasLayout = false;
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		// The position comes from the attached child, and the id is -1 when there is no adapter.
		int position = getPositionForView(v);
		performItemClick(v, position,
				(mAdapter == null) ? -1 : mAdapter.getItemId(position));
	}

	private boolean hasLayout = false;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int childCount = (mAdapter == null) ? 0 : mAdapter.getCount();
		// 获取此CirclePanelView的宽度
		int pWidth = MeasureSpec.getSize(widthMeasureSpec);// 宽度值
		// 循环设置子View的宽高
		for (int i = 0; i < childCount; i++) {
			View childView = mChildViewCache.get(i);
			childView.requestLayout();

			int cWidthOrigin = MeasureSpec.getSize(childView.getMeasuredWidth());
			int cWidthMode = MeasureSpec.getMode(childView.getMeasuredWidth());
			int cHeightOrigin = MeasureSpec.getSize(childView
					.getMeasuredHeight());
			int cHeightMode = MeasureSpec.getMode(childView.getMeasuredHeight());
			String log = String
					.format("[index=%d] Origin: cWidth = %d, cHeight = %d, Mode: cWidth = %d, cHeight = %d",
							i, cWidthOrigin, cHeightOrigin, cWidthMode,
							cHeightMode);
			Log.w("CirclePanelView", log);

			int cWidth;
			int cHeight;
			int cWidthSpec;
			int cHeightSpec;
			// The centre view gets an exact square; ring views get an exact height and a width of
			// at most the parent width.
			if (i == 0) {// 中间的View
				cWidth = (int) ((pWidth) * CHILD_WIDTH_RADIO_CENTER);
				cHeight = (int) ((pWidth) * CHILD_WIDTH_RADIO_CENTER);
				// 设置中心View的宽高
				cWidthSpec = View.MeasureSpec.makeMeasureSpec(cWidth,
						MeasureSpec.EXACTLY);
				cHeightSpec = View.MeasureSpec.makeMeasureSpec(cHeight,
						MeasureSpec.EXACTLY);
			} else// 外层的View
			{
				cWidth = pWidth;
				cHeight = (int) ((pWidth) * CHILD_WIDTH_RADIO_NORMAL);
				cWidthSpec = View.MeasureSpec.makeMeasureSpec(cWidth,
						MeasureSpec.AT_MOST);
				cHeightSpec = View.MeasureSpec.makeMeasureSpec(cHeight,
						MeasureSpec.EXACTLY);
			}
			log = String.format("[index=%d] Calc: cWidth = %d, cHeight = %d", i,
					cWidth, cHeight);
			Log.w("CirclePanelView", log);
			childView.measure(cWidthSpec, cHeightSpec);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int childCount = (mAdapter == null) ? 0 : mAdapter.getCount();

		int pWidth = getWidth();
		int pHeight = getHeight();

		// 外径
		float outerRadius = mOuterRadiusRadio * pWidth / 2;
		// 内径
		float innerRadius = mInnerRadiusRadio * outerRadius;

		// Children are detached and placed only once per hasLayout reset; later layout passes
		// leave them where they are.
		if (!hasLayout) {
			hasLayout = true;
			if (getChildCount() > 0) {
				removeAllViewsInLayout();
			}
			for (int i = 0; i < childCount; i++) {
				View childView = mChildViewCache.get(i);

				int cWidth = childView.getMeasuredWidth();
				int cHeight = childView.getMeasuredHeight();
				int cl;
				int ct;

				if (i == 0) {
					cl = pWidth / 2 - cWidth / 2;
					ct = pHeight / 2 - cHeight / 2;
				} else {
					// 其余子View均匀分布在内径圆周上
					cl = (int) (pWidth
							/ 2
							+ innerRadius
							* Math.sin(Math.PI * 2 * (i - 1)
									/ (childCount - 1)) - cWidth / 2);
					ct = (int) (pHeight
							/ 2
							- innerRadius
							* Math.cos(Math.PI * 2 * (i - 1)
									/ (childCount - 1)) - cHeight / 2);
				}

				int cr = cl + cWidth;
				int cb = ct + cHeight;
				childView.layout(cl, ct, cr, cb);
				// Passing true adds the child without requesting another layout, so this pass does
				// not start a new one.
				addViewInLayout(childView, i, childView.getLayoutParams(), true);
			}
		}
	}
}
