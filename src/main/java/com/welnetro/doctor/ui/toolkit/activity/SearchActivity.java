/*
 * Shows a search screen that swaps, inside one LoadingView, between a grid of past search terms
 * and an article-search fragment. Terms come from the edit box, the right header button or a tap
 * on a history cell, and all of them go through search(). search() stores the term in
 * SearchHistoryTable, reloads the grid from that table and hands the term to the fragment.
 * initData finds every view, wires the listeners, shows the history panel and only then builds the
 * history grid, so search() and the click handlers rely on it having run first.
 */
package com.welnetro.doctor.ui.toolkit.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.db.SearchHistoryTable;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.registered.LoadingView;
import com.welnetro.doctor.ui.toolkit.adapter.AriticleStyleAdapter;
import com.welnetro.doctor.ui.toolkit.fragment.ArticleSearchFragment;

import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private Button btnCancel;
	private FrameLayout lyLeft;
	private FrameLayout lyRight;
	private EditText edtSearch;
	private Button btnClearHistory;
	private GridView gvHistory;
	private LoadingView ldv;
	private FrameLayout lySearch;
	private LinearLayout lyHistory;
	private AriticleStyleAdapter historyAdapter;
	private List<String> history;

	private PullToRefreshBase.Mode direction;
	private int pageSize = 10;
	private int pageNo = 1;
	private boolean hasNextPage = false;

	private ArticleSearchFragment frgSearch;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}

	/**
	 * Only the settings item is consumed, and it does nothing; every other item goes to the base
	 * class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void refreshData() {

	}

	/**
	 * Dispatches by view id for the four views that initData registers with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyLeft:
			finish();
			break;
		case R.id.lyRight:
			search(edtSearch.getText().toString());
			break;
		// Emptying the text also hides this button through afterTextChanged, and the screen
		// returns to history only when the results panel is the one showing.
		case R.id.btnCancel:
			edtSearch.setText("");
			if (ldv.getVisibileChild() == lySearch) {
				ldv.switchTo(lyHistory);
			}
			break;
		// Deletes the stored rows, then empties the in-memory list and refreshes the grid so it
		// matches the now empty table.
		case R.id.btnClearHistory:
			SearchHistoryTable.deleteAll();
			history.clear();
			historyAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Loads the stored terms into the list that backs the grid. Must run after gvHistory is found,
	 * because it sets the adapter and click handler on it.
	 */
	private void initHistoryGridView() {
		history = SearchHistoryTable.getSearchHistory();
		historyAdapter = new AriticleStyleAdapter(this, history, 3);
		// -1 is not a valid list position, so no history cell starts out selected.
		historyAdapter.setSelectedItem(-1);
		gvHistory.setAdapter(historyAdapter);
		gvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the term from the grid's own adapter at the tapped position. Setting it
				// into the edit box also shows the cancel button before the search runs.
				String search = (String) ((Adapter) parent.getAdapter())
						.getItem(position);
				edtSearch.setText(search);
				search(search);
			}
		});
	}

	/**
	 * Null or empty terms return before anything changes, so blank input neither switches panels
	 * nor writes history.
	 */
	private void search(String search) {
		if (TextUtils.isEmpty(search))
			return;
		ldv.switchTo(R.id.lySearch);
		SearchHistoryTable.insertSearchHistory(search);
		// The existing list object given to historyAdapter is refilled in place and then notified.
		// This makes the grid reflect the table as it stands after the insert.
		history.clear();
		history.addAll(SearchHistoryTable.getSearchHistory());
		historyAdapter.notifyDataSetChanged();
		// The fragment gets the keyword only when it differs from its current one, so repeating
		// the same search leaves the fragment's keyword untouched.
		if (!search.equals(frgSearch.getKeyword())) {
			frgSearch.setKeyword(search);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_search;
	}

	/**
	 * Relies on the content view already being in place, because every view here is looked up with
	 * findViewById.
	 */
	@Override
	protected void initData() {
		btnCancel = (Button) findViewById(R.id.btnCancel);
		lySearch = (FrameLayout) findViewById(R.id.lySearch);
		ldv = (LoadingView) findViewById(R.id.ldv);
		lyHistory = (LinearLayout) findViewById(R.id.lyHistory);
		gvHistory = (GridView) findViewById(R.id.gvHistory);
		btnClearHistory = (Button) findViewById(R.id.btnClearHistory);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		lyRight = (FrameLayout) findViewById(R.id.lyRight);
		lyLeft = (FrameLayout) findViewById(R.id.lyLeft);
		frgSearch = (ArticleSearchFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frgSearch);

		lyLeft.setOnClickListener(this);
		lyRight.setOnClickListener(this);
		btnClearHistory.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Starts hidden because the edit box starts empty. The watcher below then keeps its
		// visibility tied to whether there is text.
		btnCancel.setVisibility(View.GONE);

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btnCancel.setVisibility(View.VISIBLE);
				} else {
					btnCancel.setVisibility(View.GONE);
				}
			}
		});

		ldv.switchTo(R.id.lyHistory);

		initHistoryGridView();
	}

}
