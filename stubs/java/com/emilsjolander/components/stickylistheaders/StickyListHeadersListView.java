/*
 * Stand-in for the ListView of the old StickyListHeaders library
 * (com.emilsjolander.components.stickylistheaders), which no registry here serves. Written for this
 * project from its callers (RefreshStickyListView, QuickSnapsListActivity, the log fragments).
 * Each row whose header id differs from the previous row's shows the adapter's header view above it,
 * inside the same list item, so list positions stay those of the adapter; the header of the first
 * visible row is also drawn pinned at the top while the list scrolls.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter mStickyAdapter;
	private View mStickyHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mStickyHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mStickyAdapter = (StickyListHeadersAdapter) adapter;
			super.setAdapter(new HeadedAdapter(mStickyAdapter));
		} else {
			mStickyAdapter = null;
			super.setAdapter(adapter);
		}
	}

	private boolean startsHeader(int position) {
		return position == 0 || mStickyAdapter.getHeaderId(position) != mStickyAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (mStickyAdapter == null || first < 0 || first >= mStickyAdapter.getCount() || getChildCount() == 0
				|| getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}
		mStickyHeader = mStickyAdapter.getHeaderView(first, mStickyHeader, this);
		ViewGroup.LayoutParams lp = mStickyHeader.getLayoutParams();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);
		// The next run's header pushes the pinned one up as it arrives.
		int top = getPaddingTop();
		if (getChildCount() > 1 && first + 1 < mStickyAdapter.getCount() && startsHeader(first + 1)) {
			top = Math.min(top, getChildAt(1).getTop() - height);
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
		canvas.translate(getPaddingLeft(), top);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	/** A row: the header (shown when the row starts a run) above the adapter's item view. */
	private static class HeadedRow extends LinearLayout {
		View header;
		View item;

		HeadedRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	/** Hands the adapter's rows to the ListView one to one, each wrapped in a HeadedRow. */
	private class HeadedAdapter implements ListAdapter {
		private final StickyListHeadersAdapter mAdapter;

		HeadedAdapter(StickyListHeadersAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeadedRow row = convertView instanceof HeadedRow ? (HeadedRow) convertView : new HeadedRow(getContext());
			View item = mAdapter.getView(position, row.item, parent);
			if (item != row.item) {
				if (row.item != null) {
					row.removeView(row.item);
				}
				row.item = item;
				row.addView(item);
			}
			if (startsHeader(position)) {
				View header = mAdapter.getHeaderView(position, row.header, parent);
				if (header != row.header) {
					if (row.header != null) {
						row.removeView(row.header);
					}
					row.header = header;
					row.addView(header, 0);
				}
				header.setVisibility(VISIBLE);
			} else if (row.header != null) {
				row.header.setVisibility(GONE);
			}
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
