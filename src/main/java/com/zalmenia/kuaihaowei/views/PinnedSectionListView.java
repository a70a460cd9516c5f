/*
 * A ListView that draws the header row of the current section over the top of the list. Its
 * adapter marks header view types through isItemViewTypePinned. After the rows are drawn,
 * dispatchDraw walks back from the first visible position to the nearest such row, builds and
 * caches a view for it, and draws it at the top, pushed up as the next header arrives. A data
 * change or a new adapter drops the cached view.
 */
package com.zalmenia.kuaihaowei.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定显示当前分类标题的ListView
 */
public class PinnedSectionListView extends ListView {

	/**
	 * 适配器说明哪种类型的Item是要固定在顶部的标题
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter pinnedAdapter;
	private View pinnedView;
	private int pinnedPosition;

	/**
	 * Dropping the cached view on data changes makes the next draw rebuild it from the new data.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetPinned();
		}

		@Override
		public void onInvalidated() {
			resetPinned();
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter stops its changes from reaching this list.
		if (pinnedAdapter != null) {
			pinnedAdapter.unregisterDataSetObserver(observer);
		}
		// An adapter without the interface turns pinning off.
		pinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter
				: null;
		if (pinnedAdapter != null) {
			pinnedAdapter.registerDataSetObserver(observer);
		}
		resetPinned();
		super.setAdapter(adapter);
	}

	private void resetPinned() {
		pinnedView = null;
		invalidate();
	}

	private boolean isPinned(int position) {
		return position >= 0 && position < pinnedAdapter.getCount()
				&& pinnedAdapter.isItemViewTypePinned(pinnedAdapter
						.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedAdapter == null || getChildCount() == 0) {
			return;
		}
		// Adapter position of the first visible row; it is negative while list headers are on
		// screen, which leaves nothing pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		// 第一个可见项或它上面最近的标题
		int section = Math.min(first, pinnedAdapter.getCount() - 1);
		while (section >= 0 && !isPinned(section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Rebuilt only when the section or the width changes; otherwise the cached view is drawn
		// again.
		if (pinnedView == null || section != pinnedPosition
				|| pinnedView.getWidth() != width) {
			pinnedView = pinnedAdapter.getView(section, null, this);
			ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
			// A fixed height from the layout params is kept; otherwise the view is measured at its
			// natural height.
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec
					.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					heightSpec);
			pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		int pinnedHeight = pinnedView.getHeight();

		// 下一个标题顶上来时把固定标题往上推
		int offset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			// Only the first header below the pinned one is checked.
			if (position > section && isPinned(position)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < pinnedHeight) {
					// With a 40px pinned header and the next header's top at 25px, offset is -15,
					// so the pinned view is drawn 15px higher and clipped to 25px.
					offset = top - pinnedHeight;
				}
				break;
			}
		}

		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft()
				+ width, getPaddingTop() + pinnedHeight + offset);
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}
}
