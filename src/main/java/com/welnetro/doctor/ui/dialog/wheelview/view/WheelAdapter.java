package com.welnetro.doctor.ui.dialog.wheelview.view;

/**
 * Wheel adapter interface.
 * <p>
 * wheelAdapter is an bridge between wheel items datasource and wheel view.
 * 
 */
@Deprecated
public interface WheelAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index 	the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * 
	 * @return the maximum item length or 0
	 */
	int getMaximumLength();
}
