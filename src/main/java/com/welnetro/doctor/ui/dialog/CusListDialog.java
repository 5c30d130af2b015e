/*
 * Dialog built from an inflated view rather than a layout id; tapping anywhere on that view
 * reports item 0 and dismisses the dialog.
 */
package com.welnetro.doctor.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnetro.doctor.R;

public class CusListDialog extends BaseCustomDialog {
	/**
	 * Set inside getLayoutView during the superclass constructor; it has no initializer, so that
	 * value is kept.
	 */
	private View view;
	private ItemClickListener listener;
	
	public CusListDialog(Context context) {
		super(context);
	}
	
	public interface ItemClickListener   {
		public void onItemClick(int position);
	}
	
	@Override
	protected void setAttribute() {
	}

	@Override
	protected int getLayoutResID() {
		// Zero makes the base class use getLayoutView instead.
		return 0;
	}

	@Override
	protected View getLayoutView() {
		view = LayoutInflater.from(mContext).inflate(R.layout.slt_cnt_type_dialog, null);
		return view;
	}

	@Override
	protected void initView() {
		msgText = (TextView) view.findViewById(R.id.del_contact);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onItemClick(0);
				}
				// Dismisses even when no listener is set.
				dismiss();
			}
		});
	}
	
	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

}
