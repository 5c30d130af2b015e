package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.storage.CollectionArticleSqlManager;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticalActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.MyFavoriteActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.OfficePatientEducationActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.ArticleListsAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.video.VideoPlayActivity;
import com.welnetro.doctor.ui.user.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the saved favourite articles and sends the selected one to a chat or back to the calling
 * screen. It reloads whenever an article or video screen reports a cancel.
 */
public class CollectionArticleFragment extends Fragment implements ArticalActivity.Iscancel,View.OnClickListener,VideoPlayActivity.Iscancel {
	private ListView myCollectionListView;
	private ArticleListsAdapter adapter;
	private FrameLayout lyEmpty;
	private List<ArticleInfo> list = new ArrayList<ArticleInfo>();
	private Button sendBtn;
	
	private boolean flag;
	/**
	 * flag selects how the send button delivers the selection. False passes it to
	 * ChattingActivity. True broadcasts it and relies on the host being MyFavoriteActivity. It goes
	 * through the arguments too, so that the no-arg constructor can rebuild the fragment.
	 */
	public CollectionArticleFragment(boolean flag){
		this.flag=flag;
		Bundle bundle = new Bundle();
		bundle.putBoolean("flag", flag);
		setArguments(bundle);
	}

	public CollectionArticleFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = getArguments().getBoolean("flag");
	}

	/**
	 * getData loads on a worker thread. This handler replaces the shown list with what it read and
	 * moves the empty/list view switch and the adapter refresh back onto the handler's own thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			list.clear();
			list.addAll((List<ArticleInfo>) msg.obj);
			if(!list.isEmpty()){
				lyEmpty.setVisibility(View.GONE);
				myCollectionListView.setVisibility(View.VISIBLE);
			}else{
				lyEmpty.setVisibility(View.VISIBLE);
				myCollectionListView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		};
	};
    private TitleView title;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {		
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// This runs on every onCreateView, even when the view is reused. Listeners are registered
		// again, and both the local load and the server load run again.
		setUpListView();
		sendBtn.setOnClickListener(this);
		
		//设置头部状态
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int id) {
			
				
			}

			@Override
			public void OnLeftClick(int id) {
				getActivity().finish();
			}
		});
		return rootView;
	
	}
	private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_my_favorite, container, false);
		ViewAttacher.attach(v, this);
		return v;
	}
	private void setUpListView() {

		myCollectionListView.setCacheColorHint(getResources().getColor(
				R.color.article_div_color));
		myCollectionListView.setSelector(R.color.black);
		myCollectionListView.setDivider(getResources().getDrawable(
				R.color.article_div_color));
		myCollectionListView.setDividerHeight(1);
		myCollectionListView.setEmptyView(lyEmpty);
		adapter = new ArticleListsAdapter(getActivity(), list, false);
		adapter.setDisplayIcon(true);
		myCollectionListView.setAdapter(adapter);

		getData();
		// 单个列表的设置和点击事件响应
		myCollectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.setSelectedPosition(position);
			}
		});
		// Registers this fragment so that cancal and videoPlaycancal are called back when those
		// screens report a cancel.
		ArticalActivity.addListenner(this);
		VideoPlayActivity.addListenner(this);
		loadArticalList(true);

	}
	
	public void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The local store is the source for what is displayed. Server results are written
				// into it first and then read back through this method.
				List<ArticleInfo> lists = CollectionArticleSqlManager
						.getArticleInfos(UserManager.getInstance().getSaveID());
				Message message = handler.obtainMessage(0, lists);
				handler.sendMessage(message);
			}
		}).start();
	}

	private void loadArticalList(final boolean needShowDialog) {
		if (UserManager.getInstance().isLogined()) {

			// Sorting ascending puts the newest stored time last. A null array or a 0 value sends
			// an empty time string in the request.
			long[] time = CollectionArticleSqlManager.getUpdataTime();
			long timeStamp = 0;
			String timeSt = "";
			if (time != null) {
				Arrays.sort(time);
				timeStamp = time[time.length - 1];
			}
			if (timeStamp != 0) {
				timeSt = DateUtil.getStringTime(timeStamp);

			}
			APIService.getInstance().getFavoriteArticleList(getActivity(),
					timeSt, new HttpHandler() {
						@Override
						public void onFailure(String errorCode, String msg) {
							super.onFailure(errorCode, msg);
						};

						@Override
						public void onError() {
							super.onError();
						};

						@Override
						public void onEnd(String resultCode,
								String errMessage, JSONObject resultJo) {
							super.onEnd(resultCode, errMessage, resultJo);
							// Only result code "000" is handled. Every other outcome leaves the
							// current list unchanged.
							if ("000".equals(resultCode)) {

								JSONArray ja = resultJo
										.optJSONArray("articleList");
								if (ja != null) {
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<ArticleInfo>>() {
									}.getType();
									// The server list replaces the in-memory list before it is
									// batch-inserted. getData then reloads the display from the
									// store.
									list.clear();
									ArrayList<ArticleInfo> resultList = gson
											.fromJson(ja.toString(), type);
									list.addAll(resultList);
									CollectionArticleSqlManager
											.batchInsertArticleInfo(list);
									getData();
								}
							}
						};

						@Override
						public void onFinish() {

						};
					});
		}
	}
	@Override
	public void cancal() {
		boolean needshowDialog=false;
		loadArticalList(needshowDialog);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendBtn:
			// False sends through the chat screen. True broadcasts the article to receivers of the
			// "com.welnetro.doctor.sendarticleid" action.
			if (!flag) {

				if (list.isEmpty()) {
					ToastUtil.showMessage("暂无收藏文章");
					break;
				} else {
					// A negative position means nothing has been selected yet.
					if (adapter.getSelectedPosition() >= 0) {
						ArticleInfo bean = list.get(adapter
								.getSelectedPosition());
						if (bean != null) {
							// 点击发送时，将选中的数据发送出去
							ChattingActivity s = ChattingActivity
									.getInstance();
							s.handleSendTextMessage(
									OfficePatientEducationActivity
											.beanToJSONString(bean),
									50
									, "");

						} else {
							ToastUtil.showMessage("请先选中!");
						}

					} else {
						ToastUtil.showMessage("请先选中!");
						break;
					}

				}
			}else{
				if (adapter.getSelectedPosition() >= 0) {
				ArticleInfo bean = list.get(adapter.getSelectedPosition());
				if (bean != null) {
					
					bean.getId();
					//将被选中的文章发送出去，显示数据
					Intent intent=new Intent("com.welnetro.doctor.sendarticleid");
					intent.putExtra("articleInfo", bean);
					MyFavoriteActivity activity=(MyFavoriteActivity) getActivity();
				if(activity!=null){
					activity.sendBroadcast(intent);
				}
				}else{
					ToastUtil.showMessage("请先选中!");	
					}
				
				}else{
					ToastUtil.showMessage("请先选中!");	
					break;
					}
					
				}
			
			// Every path that reaches this line closes the screen, including a null selection.
			// Only the paths that break earlier, for an empty list or no selection, keep the
			// screen open.
			getActivity().finish();
			break;


		default:
			break;
		}
		
	}
	@Override
	public void videoPlaycancal() {
		boolean needshowDialog=false;
		loadArticalList(needshowDialog);
	}
   }
