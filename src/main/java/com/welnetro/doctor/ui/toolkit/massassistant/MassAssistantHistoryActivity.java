/*
 * Shows saved mass-assistant history in a load-more list, five records per page. FinishRefresh
 * reads each page from the database on a background thread and adds it on the UI thread. The
 * shared pageNo and hasNextPage fields decide whether the list is cleared and whether reaching the
 * end loads more.
 */
package com.welnetro.doctor.ui.toolkit.massassistant;

import android.os.AsyncTask;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.LoadMoreListView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.MassAssistantSqlManage;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.massassistant.adapter.InputMassAssistantHistoryAdapter;
import com.welnetro.doctor.ui.toolkit.massassistant.bean.MassAssistantBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 微助手历史记录
 */
public class MassAssistantHistoryActivity extends BaseActivity {
	private LoadMoreListView ptr;
	private TitleViewBlue title;

	private InputMassAssistantHistoryAdapter massAssistantHistoryAdapter;
	private int pageSize = 5;
	private int pageNo = 1;
	private boolean hasNextPage = false;

	private List<MassAssistantBean> assistantBeans = new ArrayList<MassAssistantBean>();

	
	@Override
	protected void initData() {
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_mass_histroy;
	}


	@Override
	protected void initView() {
		// Runs before ptr and title are used; this class never assigns those fields itself.
		ViewAttacher.attach(this);
		
		ptr.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
        
		massAssistantHistoryAdapter = new InputMassAssistantHistoryAdapter(MassAssistantHistoryActivity.this, assistantBeans);
		ptr.setAdapter(massAssistantHistoryAdapter);
		ptr.setOnPageNextListener(new LoadMoreListView.OnPageNextListener() {
			@Override
			public void onPageNext() {
				// When the last page came back short, no query runs and the list is only told
				// there is nothing more.
				if (hasNextPage) {
					new FinishRefresh().execute();
				} else {
					ptr.onPageNextComplete(hasNextPage);
				}
			}
		});

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void onRightClick(int which) {

			}

			@Override
			public void OnLeftClick(int which) {
				finish();
			}
		});

	}

	@Override
	protected void refreshData() {
		// Reads the page at the current pageNo, so the list is cleared only while pageNo is still
		// 1.
		new FinishRefresh().execute();
	}
	
	public void getDataFromDB() {
		
	}

	private class FinishRefresh extends AsyncTask<Integer, Void, List<MassAssistantBean>> {

		@Override
		protected List<MassAssistantBean> doInBackground(Integer... params) {
			List<MassAssistantBean> beans = MassAssistantSqlManage.getAllItems(pageNo, pageSize);
			return beans;
		}
		
		@Override
	    protected void onPostExecute(List<MassAssistantBean> beans) {
			// Only the first page replaces the existing rows; later pages are appended.
			if (pageNo == 1) {
				assistantBeans.clear();
			}
			
			if (!beans.isEmpty())  {
				assistantBeans.addAll(beans);
				massAssistantHistoryAdapter.notifyDataSetChanged();
			}
			
			// A full page means more may follow: with pageSize 5, a result of 5 sets hasNextPage
			// true and a result of 3 sets it false.
			if(beans.size() < pageSize) {
				hasNextPage = false;
			} else {
				hasNextPage = true;
			}
			
			// Advances after every read, even an empty one, so the next call fetches the following
			// page.
			pageNo++;
			ptr.onPageNextComplete(hasNextPage);
	    }
	}

	
}
