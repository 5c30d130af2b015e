/*
 * Callback told which page a PagedDragDropGrid has moved to.
 */
package com.welnetro.doctor.ui.contact.tag.pdgrid;

/**
 * 页面变化监听器
 */
public interface OnPageChangedListener {
    void onPageChanged(PagedDragDropGrid grid, int pageIndex);
}
