package com.calderio.tax.info.views;

/**
 * Every callback is an empty default, so subclasses override only the ones they need.
 */
public class SwipeListener {

	/**
	 * 打开关闭回调
	 *
	 * @param position
	 *            行号
	 * @param selectedForSwipe
	 *            是否滑开
	 */
	public void onItemOpenChanged(int position, boolean selectedForSwipe) {
	}

	/**
	 * 选中回调
	 *
	 * @param position
	 *            行号
	 * @param selected
	 *            是否选中
	 */
	public void onItemSelectChanged(int position, boolean selected) {
	}

	/**
	 * 开始拖动回调
	 */
	public void onSwipeStart() {
	}

	/**
	 * 拖动回调
	 *
	 * @param position
	 *            行号
	 * @param progress
	 *            动画进度
	 */
	public void onSwipeProgress(int position, float progress) {
	}

	public void onItemDismissed(int position, int direction, boolean dismissForSwipe) {
	}

	public void onItemsDismissed(int[] reverseSortedPositions) {
	}

	public void onItemClicked(int position) {
	}

	public void onItemChecked(int position, boolean checked) {
	}
}
