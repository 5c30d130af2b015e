/*
 * Lets the doctor pick a consultation price, for themself or for one group, from a server-supplied
 * list, then saves the choice and returns it to the caller. initData reads the mode from the TYPE
 * extra, plus either the GroupPrice or the current personal priceId. refreshData loads the price
 * list and preselects the row whose id matches. A row tap sends the update and locks the title
 * bar. On success, feedback puts the result under PRICE and finishes; when the update request
 * ends, a handler message re-enables the title.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.pay.adapter.ConsultPriceAdapter;
import com.welnetro.doctor.ui.pay.bean.ConsultPrice;
import com.welnetro.doctor.ui.pay.bean.GroupPrice;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置咨询价格
 */
public class SetConsultPriceActivity extends BaseActivity {
	/**
	 * Intent extra keys shared with PriceListActivity: TYPE holds GROUP or PERSON, and PRICE
	 * carries the result back.
	 */
	public static final String TYPE = "com.welnetro.doctor.ui.pay.activity.SetConsultPriceActivity.type";
	public static final String PRICE = "price";
	public static final String GROUP = "group";
	static final String PERSON = "person";

	private TitleViewBlue title;
	private ListView priceListView;

	private String priceType;

	private List<ConsultPrice> priceList;
	private ConsultPriceAdapter consultPriceAdapter;

	/**
	 * The row picked by the last tap; feedback returns it, so it is set before updateConsultPrice
	 * is called.
	 */
	private ConsultPrice newConsultPrice;
	private String personalPriceId;
	private GroupPrice groupPrice;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			priceType = intent.getStringExtra(TYPE);
			// priceType decides which of groupPrice or personalPriceId is filled, leaving the
			// other unset; later code branches on priceType the same way.
			if (priceType.equals(GROUP)) {
				groupPrice = intent.getParcelableExtra("groupPrice");
			} else if (priceType.equals(PERSON)) {
				personalPriceId = intent.getStringExtra("personalPriceId");
			}
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_set_consult_price;
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		priceListView = (ListView) findViewById(R.id.price_list);
		priceListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The adapter holds this same list, so appending to priceList and then calling
		// notifyDataSetChanged is enough to show new rows.
		priceList = new ArrayList<ConsultPrice>();
		consultPriceAdapter = new ConsultPriceAdapter(this, priceList);
		priceListView.setAdapter(consultPriceAdapter);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int id) {
				finish();
			}

			@Override
			public void onRightClick(int id) {

			}
		});
		priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				MobclickAgent.onEvent(SetConsultPriceActivity.this, "my_setprice_chose");
				/** 只在点击位置对应某个价格时更新选中项 */
				if (priceList.size() - 1 >= arg2) {
					consultPriceAdapter.setSelectedNum(arg2);
					consultPriceAdapter.notifyDataSetChanged();
				}
				// The selection is read back from the adapter. A tap past the last row leaves the
				// earlier selection in place, and -1 means nothing is selected, so no request is
				// sent.
				int position = consultPriceAdapter.getSelectedNum();
				if (position != -1) {
					if (priceList != null && priceList.size() - 1 >= position) {
						newConsultPrice = priceList.get(position);
						if (NetWorkUtils.checkNetWork(true)) {
							showDialog();
							// Title clicks stay disabled until updateConsultPrice's onFinish posts
							// message 1 to handler.
							title.setClickable(false);
							updateConsultPrice(newConsultPrice.getPriceId());
						}
					}
				}

			}
		});

	}

	@Override
	protected void refreshData() {
		requestConsultPriceList();
	}

	private void requestConsultPriceList() {
		if (checkNetWork()) {
			showDialog();
			String doctorId = UserManager.getInstance().getSaveID();
			String token = UserManager.getInstance().getToken();
			HttpHandler mHttpHandler = new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					// On "000" rows are appended to priceList; "001" is accepted with no rows and
					// no toast; any other code shows a toast containing the code.
					if (code.equals("000")) {
						JSONArray list = resultJo.optJSONArray("list");
						int length = list.length();
						for (int i = 0; i < length; i++) {
							JSONObject jo = list.optJSONObject(i);
							String priceId = jo.optString("priceId");
							int priceVirtual = jo.optInt("priceVirtual");
							int priceRMB = jo.optInt("priceRMB");
							String remark = jo.optString("remark");

							ConsultPrice consultPrice = new ConsultPrice(priceId, priceVirtual, priceRMB, remark);
							priceList.add(consultPrice);
						}

						// Example: in PERSON mode with personalPriceId "p2" and rows p1, p2, p3,
						// index 1 is selected. With no match, setSelectedNum is not called and the
						// adapter's selection stays as it was.
						String priceId = "";

						if (priceType.equals(GROUP)) {
							priceId = groupPrice.getPrice().getPriceId();
						} else if (priceType.equals(PERSON)) {
							priceId = personalPriceId;
						}

						for (int i = 0, size = priceList.size(); i < size; i++) {
							if (priceList.get(i).getPriceId().equals(priceId)) {
								consultPriceAdapter.setSelectedNum(i);
								break;
							}
						}
						consultPriceAdapter.notifyDataSetChanged();
					} else if (code.equals("001")) {

					} else {
						ToastUtil.showMessage("数据加载失败(" + code + ")");
					}
				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					ToastUtil.showMessage("数据加载失败(" + code + ")");
				}

				@Override
				public void onError() {
					super.onError();
					ToastUtil.showMessage("数据加载失败");
				}

				@Override
				public void onFinish() {
					// The dialog is closed here rather than in onEnd, onFailure or onError.
					hideDialog();
					super.onFinish();
				}

			};

			APIService.getInstance().reqPrices(this, doctorId, token, mHttpHandler);
		}
	}

	private void updateConsultPrice(final String newPriceId) {
		HttpHandler mHttpHandler = new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if (code.equals("000")) {
					// Only "000" leaves the screen, via feedback; other codes keep it open so
					// another row can be tried.
					feedback(Activity.RESULT_OK);
					ToastUtil.showMessage("价格设置成功");
				} else if (code.equals("4008")) {
					ToastUtil.showMessage("此定价不可用，请更新(" + code + ")");
				} else {
					ToastUtil.showMessage("操作失败，请重试(" + code + ")");
				}
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				// Server codes map to specific toasts: 6003 gets the same unavailable-price text
				// as 4008 in onEnd, and 2008 and 6008 share the group-missing text.
				if (code.equals("6003")) {
					ToastUtil.showMessage("此定价不可用，请更新(" + code + ")");
				} else if (code.equals("2000")) {
					ToastUtil.showMessage("用户不存在(" + code + ")");
				} else if (code.equals("2008")) {
					ToastUtil.showMessage("工作组不存在(" + code + ")");
				} else if (code.equals("2009")) {
					ToastUtil.showMessage("工作组被删(" + code + ")");
				} else if (code.equals("2003")) {
					ToastUtil.showMessage("抱歉，您不是群主，没有权限(" + code + ")");
				} else if (code.equals("6008")) {
					ToastUtil.showMessage("工作组不存在(" + code + ")");
				} else {
					ToastUtil.showMessage("操作失败，请重试(" + code + ")");
				}
			}

			@Override
			public void onError() {
				super.onError();
				ToastUtil.showMessage("操作失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Message 1 re-enables the title bar that the row click disabled.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
				hideDialog();
			}
		};

		if (checkNetWork()) {
			showDialog();
			String doctorId = UserManager.getInstance().getSaveID();
			String token = UserManager.getInstance().getToken();
			// PERSON saves through setPersonalPrice. GROUP goes through groupInfoModify with only
			// the group id and the new price id, passing null for the other fields.
			if (priceType.equals(PERSON)) {
				APIService.getInstance().setPersonalPrice(this, doctorId, token, newPriceId, mHttpHandler);
			} else if (priceType.equals(GROUP)) {
				APIService.getInstance().groupInfoModify(ECApplication.getInstance(), groupPrice.getGroupId(),
						null, newPriceId, null, null, mHttpHandler);
			}
		}

	}

	private void feedback(int result) {
		hideDialog();
		Intent intent = new Intent();
		// GROUP returns the whole GroupPrice with its price replaced, which PriceListActivity
		// matches by groupId. PERSON also stores the virtual price as a string in UserManager and
		// returns the ConsultPrice itself.
		if (priceType.equals(GROUP)) {
			groupPrice.setPrice(newConsultPrice);
			intent.putExtra(PRICE, groupPrice);
		} else if (priceType.equals(PERSON)) {
			UserManager.getInstance().putPrice(String.valueOf(newConsultPrice.getPriceVirtual()));
			intent.putExtra(PRICE, newConsultPrice);
		}
		setResult(result, intent);
		finish();
	}

	/**
	 * Case 1 restores title clicks, guarded against a null title; other message codes are ignored.
	 */
	private Handler handler = new Handler(){
    	@SuppressWarnings("deprecation")
		@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				if (title != null) {
					title.setClickable(true);
				}
				break;

			default:
				break;
			}
    	}
    };

}
