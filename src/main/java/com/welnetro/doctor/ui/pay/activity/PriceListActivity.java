/*
 * Shows the doctor's own consultation price and a list of per-group prices, and opens
 * SetConsultPriceActivity to change either one. refreshData triggers one request whose handler
 * fills the shared myPrice and groupPrices fields and pushes them to the header TextView and the
 * PriceListAdapter. Tapping the header, or a group row the doctor administers, starts the editor
 * with request code 2 or 1. onActivityResult then merges the returned price back into those same
 * fields without a new request.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.pay.adapter.PriceListAdapter;
import com.welnetro.doctor.ui.pay.bean.ConsultPrice;
import com.welnetro.doctor.ui.pay.bean.GroupPrice;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定价
 */
public class PriceListActivity extends BaseActivity {
	private TitleViewBlue title;
	private View personalView;
	private ListView groupListView;
	private PriceListAdapter groupListAdapter;
	/**
	 * Personal price as last loaded or as returned by the editor; the header click passes its
	 * priceId on. It is created empty in initData so the response handler can fill it in place.
	 */
	private ConsultPrice myPrice;
	private TextView personalPriceView;
	/**
	 * Built fresh by each successful response; onActivityResult edits its elements in place and
	 * hands the same list back to the adapter.
	 */
	private List<GroupPrice> groupPrices;

	@Override
	protected void initData() {
		myPrice = new ConsultPrice();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_price_list;
	}

	@Override
	protected void initView() {
		personalView = findViewById(R.id.my_price);
		// The price TextView inside the my_price row; it shows the amount formatted by
		// StringUtils.changeF2Y followed by the 元 suffix.
		personalPriceView = (TextView) findViewById(R.id.my_price).findViewById(R.id.price);
		TextView myPriceName = (TextView) personalView.findViewById(R.id.name);
		groupListView = (ListView) findViewById(R.id.group_price);
		groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		title = (TitleViewBlue) findViewById(R.id.title);
		myPriceName.setText("我的费用");
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int id) {
				finish();
			}

			@Override
			public void onRightClick(int id) {

			}
		});
		// Starts with no data; rows appear only once the response handler calls setGroupPrices.
		groupListAdapter = new PriceListAdapter(this, null);
		groupListView.setAdapter(groupListAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				MobclickAgent.onEvent(PriceListActivity.this, "my_setprice_group");
				GroupPrice groupPrice = (GroupPrice) groupListAdapter.getItem(position);
				// Only groups whose groupAdminType was 1 in the response are editable; for any
				// other group a toast explains the missing permission and no editor opens.
				if (!(groupPrice.isAdmin())) {
					ToastUtil.showMessage("您不是这个群的管理员，没有权限更改群的咨询价格。");
					return;
				}
				Intent intent = new Intent(PriceListActivity.this, SetConsultPriceActivity.class);
				intent.putExtra(SetConsultPriceActivity.TYPE, SetConsultPriceActivity.GROUP);
				intent.putExtra("groupPrice", groupPrice);
				// Request code 1 marks a group edit, so onActivityResult expects a GroupPrice
				// under SetConsultPriceActivity.PRICE.
				startActivityForResult(intent, 1);
			}
		});
		personalView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PriceListActivity.this, "my_setprice_doctor");
				Intent intent = new Intent(PriceListActivity.this, SetConsultPriceActivity.class);
				intent.putExtra(SetConsultPriceActivity.TYPE, SetConsultPriceActivity.PERSON);
				// The editor uses this id to preselect the current price row; request code 2
				// routes the result to the personal branch.
				intent.putExtra("personalPriceId", myPrice.getPriceId());
				startActivityForResult(intent, 2);
			}
		});
	}
	
	@Override
	protected void refreshData() {
		reqPersonAndGroupPrices();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with data counts; a cancelled editor leaves the displayed prices
		// untouched.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			GroupPrice newGroupPrice = data.getParcelableExtra(SetConsultPriceActivity.PRICE);
			int size = groupPrices.size();
			// Every entry with a matching groupId gets the new price, since the loop does not
			// break after the first match; the adapter then receives the updated list.
			for (int i = 0; i < size; i++) {
				GroupPrice groupPrice = groupPrices.get(i);
				if (groupPrice.getGroupId().equals(newGroupPrice.getGroupId())) {
					groupPrice.setPrice(newGroupPrice.getPrice());
				}
			}
			groupListAdapter.setGroupPrices(groupPrices);
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
			ConsultPrice price = data.getParcelableExtra(SetConsultPriceActivity.PRICE);
			// Updates the header text directly and replaces myPrice, so a later header tap passes
			// the newly chosen priceId.
			personalPriceView.setText(StringUtils.changeF2Y(price.getPriceRMB()) + "元");
			myPrice = price;
		}
	}

	/**
	 * 请求个人与群组价格
	 */
	private void reqPersonAndGroupPrices() {
		// When checkNetWork(true) returns false, nothing is requested and no dialog is shown.
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			HttpHandler mHttpHandler = new HttpHandler() {
				@Override
				public void onEnd(final String code, final String message, final JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					// A code of "000" is handled as success; any other code reaching onEnd shows a
					// toast containing the code.
					if ("000".equals(code)) {
						if (resultJo == null) {
							return;
						}
						String myPriceId = resultJo.optString("myPriceId");
						// optInt yields 0 for an absent key, so a missing price is shown as 0.
						int myPriceVirtual = resultJo.optInt("myPriceVirtual");
						int myPriceRMB = resultJo.optInt("myPriceRMB");
						
						myPrice.setPriceId(myPriceId);
						myPrice.setPriceVirtual(myPriceVirtual);
						myPrice.setPriceRMB(myPriceRMB);
						
						JSONArray groupList = resultJo.optJSONArray("groupList");
						// A new list replaces the old one, so groups no longer returned disappear
						// from the view; a null groupList yields an empty list.
						groupPrices = new ArrayList<>();
						if (groupList != null) {
							int length = groupList.length();
							for (int i = 0; i < length; i++) {
								JSONObject group = groupList.optJSONObject(i);
								String groupId = group.optString("groupId");
								String groupName = group.optString("groupName");
								String groupPriceId = group.optString("groupPriceId");
								int groupPriceVirtual = group.optInt("groupPriceVirtual");
								int groupPriceRMB = group.optInt("groupPriceRMB");
								// Example: groupAdminType 1 makes the row editable, while 0 or an
								// absent key (optInt gives 0) leaves it read-only.
								int groupAdminType = group.optInt("groupAdminType");

								// Group prices carry no remark, so null is passed for it.
								ConsultPrice price = new ConsultPrice(groupPriceId, groupPriceVirtual, groupPriceRMB, null);

								GroupPrice groupPrice = new GroupPrice();
								groupPrice.setGroupId(groupId);
								groupPrice.setGroupName(groupName);
								groupPrice.setAdmin(groupAdminType == 1);
								groupPrice.setPrice(price);

								groupPrices.add(groupPrice);
							}
						}
						String personalPrice = StringUtils.changeF2Y(myPriceRMB)+"元";
						personalPriceView.setText(personalPrice);
						groupListAdapter.setGroupPrices(groupPrices);
					} else {
						ToastUtil.showMessage("数据加载失败(" + code + ")");
					}
					hideDialog();
				}

				@Override
				public void onFailure(final String code, final String message) {
					ToastUtil.showMessage("数据加载失败(" + code + ")");
					hideDialog();
					super.onFailure(code, message);
				}
				
				@Override
				public void onError() {
					// Like onEnd and onFailure, this path calls hideDialog here.
					ToastUtil.showMessage("数据加载失败");
					hideDialog();
					super.onError();
				}
			};
			APIService.getInstance().reqPersonalAndGroupPrices(this,
					UserManager.getInstance().getSaveID(), UserManager.getInstance().getToken(),
					mHttpHandler);
		}

	}

}
