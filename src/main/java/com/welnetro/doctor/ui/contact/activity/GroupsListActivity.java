/*
 * Hosts the group list fragment under a blue title bar and keeps it in step with broadcasts.
 * initData registers a receiver for three actions. The group-rename and admin-transfer actions
 * make the fragment reload its groups from the local database, and the chat-screen action closes
 * this screen. onDestroy unregisters that receiver.
 */
package com.welnetro.doctor.ui.contact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.fragment.GroupsFragment;

public class GroupsListActivity extends BaseActivity {

	private MyRecvive myRecvive;
	/**
	 * Created with the activity, so the receiver always has an instance to refresh.
	 */
	private GroupsFragment groupsFragment = new GroupsFragment();
	private TitleViewBlue title;

	@Override
	protected void initData() {
		// 注册广播
		IntentFilter intentfilter = new IntentFilter();
		// 群组名修改
		intentfilter.addAction("changeGroupName");
		// 转让群管理员
		intentfilter.addAction("groupChangeAdmin");
		// 聊天页面工作组按钮点击事件
		intentfilter.addAction("chatting_in_group_button_clicked");
		myRecvive = new MyRecvive();
		SystemVersionUtils.registerAppReceiver(this, myRecvive, intentfilter);// 注册广播
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_groups_list;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		// No other line here assigns title, so ViewAttacher.attach must set it before this call or
		// it throws a NullPointerException.
		title
				.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
					@Override
					public void onRightClick(int id) {
					}

					@Override
					public void OnLeftClick(int id) {
						GroupsListActivity.this.finish();
					}
				});

		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().add(R.id.fragment, groupsFragment).commit();
	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in initData so the receiver does not outlive the activity.
		unregisterReceiver(myRecvive);
		super.onDestroy();
	}

	/**
	 * 监听广播，组名称修改。转让群组
	 * 
	 */
	private class MyRecvive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The intent filter only admits the three registered actions, so action is not null
			// here.
			if (action.equals("changeGroupName")) {
				// 群组名修改
				groupsFragment.getGroupDataFromDB();
			} else if (action.equals("groupChangeAdmin")) {
				// 转让群组
				groupsFragment.getGroupDataFromDB();

			} else if ("chatting_in_group_button_clicked"
					.equals(action)) {
				// 聊天页面点击工作组
				finish();

			}
		}
	}

}
