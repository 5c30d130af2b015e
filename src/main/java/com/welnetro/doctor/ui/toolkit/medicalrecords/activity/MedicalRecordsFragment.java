/*
 * Shows a patient's medical records in a pull-to-refresh list, loads them page by page from the
 * server, and lets the user open or delete a record. getCaseList sends the request, and on success
 * parseJson builds RecordCase objects on a worker thread and posts them to mHandler. mHandler
 * replaces the adapter list for page 1 and appends to it for later pages. The refresh, load-more,
 * activity-result and broadcast paths all share pageNo and hasNextPage, and each full reload
 * resets pageNo to 1 first.
 */
package com.welnetro.doctor.ui.toolkit.medicalrecords.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.PullRefreshMoreListView;
import com.welnetro.doctor.ui.BaseFragment;
import com.welnetro.doctor.ui.chatting.ViewImageInfo;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.toolkit.medicalrecords.adapter.RecordCaseAdapter;
import com.welnetro.doctor.ui.toolkit.medicalrecords.bean.RecordCase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicalRecordsFragment extends BaseFragment {
	private PullRefreshMoreListView ptr;
	private FrameLayout lyEmpty;
	private TextView emptyText;
	private RecordCaseAdapter recordCaseAdapter;
	/**
	 * Records asked for per request; pageNo starts at 1 and parseJson advances it after each
	 * successful page.
	 */
	private int pageSize = 100;
	private int pageNo = 1;
	private Boolean state = false; // 是否更新
	/**
	 * Whether another page may be loaded. hideRefreshView passes it to the list to control
	 * load-more, and getCaseList reads it to decide whether to show the progress dialog.
	 */
	private boolean hasNextPage = false;
	private LocalBroadcastManager broadcastManager;
	private MyGrouoReceiver myGrouoReceiver;
	private View rootView;
	/**
	 * A value of 1 makes the list read-only, with no click or long-click handlers and a different
	 * empty text.
	 */
	private int fromWhereFlag;
	private ECContacts contacts;

	public MedicalRecordsFragment() {
		super();
	}

	/**
	 * The patient and flag travel as fragment arguments, which onCreate reads back, so they are
	 * kept in the arguments bundle when the fragment is recreated.
	 */
	public MedicalRecordsFragment(ECContacts contacts, int fromWhereFlag) {
		super();
		Bundle args = new Bundle();
		args.putInt("from_where", fromWhereFlag);
		args.putSerializable("HPATIENTS", contacts);
		this.setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		fromWhereFlag = args.getInt("from_where", 0);
		contacts = (ECContacts) args.getSerializable("HPATIENTS");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so a recreated view reuses the same
		// hierarchy.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_medical_record, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run before getCaseList, because the response handlers use ptr and
		// recordCaseAdapter.
		initData();
		if (checkNetWork()) {
			pageNo = 1;
			hasNextPage = false;
			getCaseList();
		}
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CharFileActivity");
		myGrouoReceiver = new MyGrouoReceiver();
		// Registered with the local broadcast manager here, in onActivityCreated, and
		// unregistered in onDestroyView.
		broadcastManager.registerReceiver(myGrouoReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		if (broadcastManager != null && myGrouoReceiver != null) {
			broadcastManager.unregisterReceiver(myGrouoReceiver);
			myGrouoReceiver = null;
		}
		super.onDestroyView();
	}

	private void initData() {
		if (getActivity() != null) {
			ptr = (PullRefreshMoreListView) rootView.findViewById(R.id.ptr);
			lyEmpty = (FrameLayout) rootView.findViewById(R.id.lyEmpty);
			emptyText = (TextView) rootView.findViewById(R.id.emptyText);
			ptr.removeFooterLine();
			ptr.setEmptyView(lyEmpty);

			recordCaseAdapter = new RecordCaseAdapter(getActivity());
			ptr.setAdapter(recordCaseAdapter);

			// A record can be opened for editing or deleted only when the flag is not 1.
			if (fromWhereFlag != 1) {
				emptyText.setText(R.string.empty_chart_record);
				ptr.setPROnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						RecordCase recordCase = (RecordCase) recordCaseAdapter.getItem(position);
						Intent intent = new Intent(getActivity(), AddMedicalRecords.class);
						intent.putExtra("record_case", recordCase);
						intent.putExtra("HPATIENTS", contacts);
						// Started through the host activity, so the activity, not this fragment,
						// receives the result.
						getActivity().startActivityForResult(intent, 0);
					}
				});

				ptr.setPROnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						final RecordCase recordCase = (RecordCase) recordCaseAdapter.getItem(position);
						deleteSure(recordCase);
						return true;
					}
				});
			} else {
				emptyText.setText(R.string.empty_chart_record1);
			}

			ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// A pull-to-refresh reloads from the first page.
					if (checkNetWork()) {
						// Setting hasNextPage true here makes getCaseList skip the blocking dialog
						// while the pull spinner is already visible.
						hasNextPage = true;
						pageNo = 1;
						getCaseList();
					} else {
						hideRefreshView();
					}
				}
			});

			ptr.setOnPageNextListener(new PullRefreshMoreListView.OnPageNextListener() {
				@Override
				public void onPageNext() {
					// With no next page or no network, the footer is simply closed again.
					if (hasNextPage && checkNetWork()) {
						getCaseList();
					} else {
						hideRefreshView();
					}
				}
			});
		}
	}

	/**
	 * Reloads from page 1 with hasNextPage false, so the progress dialog is shown.
	 */
	public void activityResult() {
		if (checkNetWork()) {
			pageNo = 1;
			hasNextPage = false;
			getCaseList();
		}
	}

	private void getCaseList() {
		// The dialog appears only for a first-page load that did not come from a refresh or
		// broadcast. For example, activityResult sets pageNo 1 and hasNextPage false, so the
		// dialog shows, while onRefresh sets hasNextPage true, so it does not.
		if (!hasNextPage && pageNo == 1) {
			showDialog();
		}
		// Set true while the request is in flight; the response decides the final value.
		hasNextPage = true;
		APIService.getInstance().getCaseList(getActivity(), contacts.getPatientsId(), pageNo, pageSize, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, final JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				hideDialog();
				// Code 000 with a body goes to parsing, and mHandler later hides the spinner and
				// dialog.
				if ("000".equals(code) && resultJo != null) {
					parseJson(resultJo);
				} else {
					// Code 001 empties the list and stops paging. Any other code keeps hasNextPage
					// true, so a later load-more can try again.
					if ("001".equals(code)) {
						hasNextPage = false;
						recordCaseAdapter.clearList();
					} else {
						hasNextPage = true;
					}
					hideRefreshView();
					hideDialog();
				}
			}

			@Override
			public void onFailure(String code, String message) {
				hideRefreshView();
				hideDialog();
				super.onFailure(code, message);
			}

			@Override
			public void onError() {
				hideRefreshView();
				hideDialog();
				super.onError();
			}
		});
	}

	private void parseJson(final JSONObject resultJo) {
		// Parsing runs on a new thread and the results go back through mHandler. pageNo and
		// hasNextPage are updated from this worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonPage = resultJo.optJSONObject("page");
				int totalPage = jsonPage.optInt("totalPage");
				int currentPage = jsonPage.optInt("currentPage");

				List<RecordCase> subList = new ArrayList<RecordCase>();
				JSONArray jsonArray = resultJo.optJSONArray("list");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemJo = jsonArray.optJSONObject(i);
						// Null entries in the record list or the picture array are skipped. A
						// record without a medicalRecordPics array gets no image list set.
						if (itemJo != null) {
							RecordCase itemCase = new RecordCase();
							itemCase.setId(itemJo.optString("recordId"));
							itemCase.setCasedate(itemJo.optString("recordDate"));
							itemCase.setDescription(itemJo.optString("description"));
							JSONArray itemArray = itemJo.optJSONArray("medicalRecordPics");
							if (itemArray != null) {
								List<ViewImageInfo> imageList = new ArrayList<ViewImageInfo>();
								for (int j = 0, length = itemArray.length(); j < length; j++) {
									JSONObject item = itemArray.optJSONObject(j);
									if (item != null) {
										ViewImageInfo info = new ViewImageInfo();
										info.setPicId(item.optInt("picId"));
										info.setPicurl(item.optString("picurl"));
										info.setImageSize(item.optInt("picsize"));
										imageList.add(info);
									}
								}
								itemCase.setImageList(imageList);
							}
							subList.add(itemCase);
						}
					}
				}

				// For example, currentPage 1 of totalPage 3 sets hasNextPage true, and currentPage
				// 3 of 3 sets it false. Missing values read as 0, which gives false.
				if (currentPage < totalPage) {
					hasNextPage = true;
				} else {
					hasNextPage = false;
				}
				// pageNo is checked before the increment below: page 1 replaces the adapter
				// contents (what 1) and later pages append (what 2). After page 1, pageNo becomes
				// 2 for the next load-more.
				if (pageNo == 1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = subList;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = subList;
					mHandler.sendMessage(msg);
				}
				pageNo++;
			}
		}).start();
	}

	/**
	 * Created with the fragment, so handleMessage runs on the thread that created it, and the
	 * adapter changes are applied there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				List<RecordCase> list = (List<RecordCase>) msg.obj;
				recordCaseAdapter.setList(list);
				hideRefreshView();
				hideDialog();
			}
				break;
			case 2: {
				List<RecordCase> list = (List<RecordCase>) msg.obj;
				recordCaseAdapter.addList(list);
				hideRefreshView();
				hideDialog();
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Ends the pull spinner if it is running, and tells the list whether more pages remain, which
	 * controls its load-more footer.
	 */
	private void hideRefreshView() {
		if (ptr.isRefreshing()) {
			ptr.onRefreshComplete();
		}
		ptr.onPageNextComplete(hasNextPage);
	}

	/**
	 * Sets up a confirmation dialog: its confirm button calls delCase, and its cancel button only
	 * dismisses.
	 */
	private void deleteSure(final RecordCase recordCase) {
		String message = "确认要删除?";
		final CustomDialog dialog = new CustomDialog(getActivity());
		dialog.setMsgText(message);
		dialog.setPositiveButton(R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delCase(recordCase);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Nothing happens when there is no network or the record id is empty.
	 */
	private void delCase(final RecordCase recordCase) {
		if (checkNetWork()) {
			String caseId = recordCase.getId();
			if (StringUtils.isEmpty(caseId)) { // 无效id
				return;
			}
			showDialog();
			APIService.getInstance().deleteCase(getActivity(), caseId, new HttpHandler() {
				@Override
				public void onFailure(String code, String message) {
					ToastUtil.showMessage("删除失败(" + code + ")");
					super.onFailure(code, message);
				}

				@Override
				public void onError() {
					ToastUtil.showMessage("删除失败！");
					super.onError();
				}

				@Override
				public void onEnd(String code, String message, final JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					if ("000".equals(code)) {
						ToastUtil.showMessage("删除成功!");
						// On success the item is removed from the adapter directly rather than
						// reloading the list.
						recordCaseAdapter.removeItem(recordCase);
					} else {
						ToastUtil.showMessage("删除失败(" + code + ")");
					}
				}

				// Hides the dialog that was shown before the delete request.
				@Override
				public void onFinish() {
					hideDialog();
					super.onFinish();
				}
			});
		}
	}

	/**
	 * Reloads from page 1 when a CharFileActivity broadcast arrives. The first reload with network
	 * sets state to true, and while state is true later broadcasts are ignored.
	 */
	public class MyGrouoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CharFileActivity") && state == false) {
				if (checkNetWork()) {
					state = true;
					hasNextPage = true;
					pageNo = 1;
					getCaseList();
				} else {
					hideRefreshView();
				}
			}
		}
	}
}
