/*
 * Searches articles using two panels, a history grid and a results area, with only one visible at
 * a time and history shown first. A query typed in the box or picked from the grid goes through
 * search. search ignores empty text, records the query in SearchHistoryTable, refreshes the grid
 * from the table, switches to the results panel and passes the query to the SearchArticleFragment
 * declared in the layout. The history list is changed in place and each change is followed by
 * notifyDataSetChanged.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.db.SearchHistoryTable;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.AriticleStyleAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.fragment.SearchArticleFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

//搜索
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * lySearch holds the results and lyHistory holds the history grid. lyLeft closes the screen
     * and lyRight runs a search on the box's text.
     */
    private FrameLayout lySearch, lyLeft, lyRight;
    private LinearLayout lyHistory;
    private GridView gvHistory;
    private TextView btnClearHistory;
    private EditText edtSearch;
    /**
     * Found by id in the layout, not added through a transaction.
     */
    private SearchArticleFragment frgSearch;

    /**
     * The list handed to historyAdapter. It is cleared and refilled rather than reassigned, then
     * the adapter is notified.
     */
    private List<String> history;
    private AriticleStyleAdapter historyAdapter;

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_search;
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void initView() {
        lySearch = (FrameLayout) findViewById(R.id.lySearch);
        lyHistory = (LinearLayout) findViewById(R.id.lyHistory);
        gvHistory = (GridView) findViewById(R.id.gvHistory);
        btnClearHistory = (TextView) findViewById(R.id.btnClearHistory);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        lyRight = (FrameLayout) findViewById(R.id.lyRight);
        lyLeft = (FrameLayout) findViewById(R.id.lyLeft);

        frgSearch = (SearchArticleFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frgSearch);

        lyLeft.setOnClickListener(this);
        lyRight.setOnClickListener(this);
        btnClearHistory.setOnClickListener(this);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Centred while empty; once there is text it aligns left and vertically centred.
                if (s.length() > 0) {
                    edtSearch.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    edtSearch.setGravity(Gravity.CENTER);
                }
            }
        });

        lyHistory.setVisibility(View.VISIBLE);
        lySearch.setVisibility(View.GONE);
        initHistoryGridView();
    }

    private void initHistoryGridView() {
        // Loaded once here. search later reloads it from the table after each insert.
        history = SearchHistoryTable.getSearchHistory(); // 搜索历史
        historyAdapter = new AriticleStyleAdapter(SearchActivity.this,
                history);
        gvHistory.setAdapter(historyAdapter);
        gvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each grid item is the query string itself, so tapping "fever" fills the box with
                // "fever" and searches it.
                String selected = (String) ((Adapter) parent.getAdapter())
                        .getItem(position);
                edtSearch.setText(selected);
                search(selected);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyLeft:
                finish();
                break;
            case R.id.lyRight:
                search(edtSearch.getText().toString());
                break;
            case R.id.btnClearHistory:
                // Clears the stored rows and the in-memory list together, so the grid empties at
                // once.
                SearchHistoryTable.deleteAll();
                history.clear();
                historyAdapter.notifyDataSetChanged();
                MobclickAgent.onEvent(this, "tool_warehouse_search_clearhistory");
                break;
        }
    }

    private void search(String query) {
        // Null or empty queries do nothing: the panels stay as they were and no history row is
        // written.
        if (!TextUtils.isEmpty(query)) {
            lyHistory.setVisibility(View.GONE);
            lySearch.setVisibility(View.VISIBLE);
            SearchHistoryTable.insertSearchHistory(query);
            // Rebuilds the list from the table after inserting, so the grid shows the table's
            // contents with the new query included.
            history.clear();
            history.addAll(SearchHistoryTable.getSearchHistory());
            historyAdapter.notifyDataSetChanged();
            frgSearch.search(query);
            MobclickAgent.onEvent(this, "tool_warehouse_search_confirm");
        }
    }

}
