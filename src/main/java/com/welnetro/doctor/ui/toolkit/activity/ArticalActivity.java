/*
 * Shows one article and its hot comments in a single ListView, and lets a user comment on it and
 * add it to or remove it from a favorites library after a login check. The list chains adapters
 * through LinkAdapter: an article-body row that hosts ArticleFragment, the comment rows, and, once
 * comments arrive, a "more" row whose tap opens CommentActivity. initData picks a path from the
 * intent: a full "article" extra is shown at once and its hot comments are fetched, while an
 * "article_id" extra triggers a fetch of the full article, after which a handler relabels the
 * favorite button. When the title fragment reports a favorite action, finish hands the article
 * back to the caller.
 */
package com.welnetro.doctor.ui.toolkit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.LinkAdapter;
import com.welnetro.doctor.common.view.SingleItmAdapter;
import com.welnetro.doctor.storage.CollectionArticleSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.registered.LoadingView;
import com.welnetro.doctor.ui.toolkit.adapter.CommentAdapter;
import com.welnetro.doctor.ui.toolkit.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.bean.Comment;
import com.welnetro.doctor.ui.toolkit.fragment.ArticleFragment;
import com.welnetro.doctor.ui.toolkit.fragment.ArticleTitleFragment;
import com.welnetro.doctor.ui.user.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章详情（可以收藏）
 */
public class ArticalActivity extends BaseActivity implements View.OnClickListener {

    private SingleItmAdapter moreAdapter;
    private CommentAdapter commentAdapter;
    private LinkAdapter mainAdapter;
    private ArticleReadAdapter articleReadAdapter;
    private ListView lv;
    private EditText edtComment;
    private Button btnComment;
    private ArticleInfo article;
    private Button collectionBtn;
    private ArticleTitleFragment articleTitleFrg;
    /**
     * Set only by the title fragment's favorite callback; finish() then returns the article with
     * RESULT_OK.
     */
    private boolean articleChanged = false;


    /**
     * Shared by reference with commentAdapter; loadHotCommentList clears and refills this same
     * list, so replacing it with a new list would leave the adapter showing stale data.
     */
    private List<Comment> commentList = new ArrayList<>();

    /**
     * Must run before any article is set, because initData calls articleReadAdapter.setArticle
     * right after it. The article row comes first and the comments second; moreAdapter is only
     * inserted later, at index 2.
     */
    private void initListView() {
        articleReadAdapter = new ArticleReadAdapter(this, R.layout.li_fragment_read);
        commentAdapter = new CommentAdapter(this, commentList,"精彩评论");
        moreAdapter = new SingleItmAdapter(this, R.layout.li_comment_display_more);
        mainAdapter = new LinkAdapter(new BaseAdapter[]{articleReadAdapter, commentAdapter});
        lv.setAdapter(mainAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the final row of the combined list opens the full comment screen,
                // passing the article; once moreAdapter has been appended after the comments, that
                // final row is its entry.
                if (position == ((Adapter) parent.getAdapter()).getCount() - 1) {
                    Intent intent = new Intent(ArticalActivity.this, CommentActivity.class);
                    intent.putExtra("article", article);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_artical;
    }

    @Override
    protected void initData() {
        // Must run before lv, collectionBtn, btnComment and edtComment are used below, since
        // nothing in this class assigns those fields.
        ViewAttacher.attach(this);
        Intent intent = getIntent();
        articleTitleFrg = (ArticleTitleFragment) getFragmentManager().findFragmentById(R.id.frgArticleTitle);
        articleTitleFrg.setListener(new ArticleTitleFragment.onFavoriteListener() {
            @Override
            public void onFav(ArticleInfo article) {
                articleChanged = true;
            }
        });
        initListView();
        // The full-article path shows content and the button label right away; the id path waits
        // for the server before either is possible.
        if (intent.hasExtra("article")) {
            article = getIntent().getParcelableExtra("article");
            articleReadAdapter.setArticle(article);
            articleTitleFrg.onArticleChange(article);
            setUpArticleFavoriteBtn();
            loadHotCommentList(article.getId());
        } else if (intent.hasExtra("article_id")) {
            // This extra is also read as an ArticleInfo; loadArticleInfo keeps its id, title,
            // summary and typeNum and takes the rest from the server.
            article = intent.getParcelableExtra("article_id");
            loadArticleInfo(article);
        }
        collectionBtn.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send button enabled only while the box holds at least one character;
                // addComment still rechecks for empty text.
                if (s == null || s.length() == 0) {
                    btnComment.setEnabled(false);
                } else {
                    btnComment.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void finish() {
        // When nothing changed, no result is set, so the caller receives Android's default
        // RESULT_CANCELED.
        if (articleChanged) {
            Intent data = new Intent();
            data.putExtra("article", article);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnComment:
                // The action is wrapped in a Runnable and handed to UserManager's login check
                // rather than run directly here.
                UserManager.getInstance().checkLoginAndStartIntent(this, new Runnable() {
                    @Override
                    public void run() {
                        addComment();
                    }
                });
                break;
            case R.id.collectionBtn:
                // article stays null when the intent carried neither extra, so the favorite button
                // does nothing then.
                if (article != null) {
                    UserManager.getInstance().checkLoginAndStartIntent(this, new Runnable() {
                        @Override
                        public void run() {
                            // Requests the opposite of the current flag: if isFavorite() is true,
                            // this calls setArticleFav(false) to remove it.
                            setArticleFav(!article.isFavorite());
                        }
                    });
                }
                break;
        }
    }

    /**
     * Sends the new state to the server and records the outcome in the "ArticalActivity"
     * preference file: needRefresh becomes false on failure, on error or on code "001", and true
     * on "000". Any other code leaves the flag untouched. onFinish relabels the button in every
     * case.
     */
    private void setArticleFav(boolean fav) {
        final SharedPreferences sp = getSharedPreferences("ArticalActivity", MODE_PRIVATE);
        final SharedPreferences.Editor ed = sp.edit();
        if (article != null) {
            APIService.getInstance().setArticleFavorite(this, article.getId(), fav, UserManager.getInstance().getSaveID(), new HttpHandler() {
                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    if (fav) {
                        ToastUtil.showMessage("添加失败");
                    } else {
                        ToastUtil.showMessage("移除失败");
                    }
                    ed.putBoolean("needRefresh", false);
                    ed.commit();
                }

                @Override
                public void onError() {
                    super.onError();
                    ed.putBoolean("needRefresh", false);
                    ed.commit();
                }

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    if ("000".equals(code)) {
                        // The local flag changes only after the server confirms, so the relabel in
                        // onFinish reflects the server's answer rather than the request.
                        article.setFavorite(fav);
                        ed.putBoolean("needRefresh", true);
                        ed.commit();
                        if(fav){
                            ToastUtil.showMessage("添加成功");
                        }else{
                            ToastUtil.showMessage("移除成功");
                        }
                        CollectionArticleSqlManager.insertArticleInfo(article);
                    } else if ("001".equals(code)) {
                        ed.putBoolean("needRefresh", false);
                        ed.commit();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    setUpArticleFavoriteBtn();
                }
            });
        }
    }

    /**
     * Requires a non-null article. It is called on the full-article path, after every favorite
     * request and from the handler once a fetched article arrives.
     */
    private void setUpArticleFavoriteBtn() {
        if (article.isFavorite()) {
            collectionBtn.setText("移出我的患教库");
        } else {
            collectionBtn.setText("添加到我的患教库");
        }
    }


    /**
     * Shows the loading view if one is set, fetches the article by id and parses the whole result
     * object with Gson. It then overwrites id, title, summary and typeNum with the values from the
     * passed-in article before pushing the result to the list row and the title fragment.
     */
    private void loadArticleInfo(final ArticleInfo articleInfo) {
        if (articleReadAdapter.ldv != null) {
            articleReadAdapter.ldv.switchToLoading();
        }
        APIService.getInstance().getArticleInfoByID(this, articleInfo.getId(), new HttpHandler() {
            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
            }

            @Override
            public void onError() {
                super.onError();
            }

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                Gson gson = new Gson();
                article = gson.fromJson(resultJo.toString(), ArticleInfo.class);
                article.setId(articleInfo.getId());
                article.setTitle(articleInfo.getTitle());
                article.setSummary(articleInfo.getSummary());
                article.setTypeNum(articleInfo.getTypeNum());
                articleReadAdapter.setArticle(article);
                articleTitleFrg.onArticleChange(article);
                // Relabeling is posted to the handler, so it runs as a separate message on the
                // handler's looper rather than inside this callback.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure alike, so the loading view never stays up; the
                // null check skips it when none is set.
                if (articleReadAdapter.ldv != null) {
                    articleReadAdapter.ldv.switchToContent();
                }
            }
        });

    }

    /**
     * Only message code 1 is handled; any other value is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setUpArticleFavoriteBtn();
                    break;
            }

        }
    };

    private void loadHotCommentList(String id) {
        APIService.getInstance().getCommontList(this, id, true, 0, 0, new HttpHandler() {
            @Override
            public void onError() {
                super.onError();
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                resultJo.optInt("count");

                JSONArray ja = resultJo.optJSONArray("list");
                // A missing or empty list leaves the current comments and the adapter chain
                // unchanged.
                if (ja != null && ja.length() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Comment>>() {
                    }.getType();
                    try {
                        // fromJson runs before clear, so a parse exception keeps the old comments,
                        // yet the "more" row below is still inserted.
                        ArrayList<Comment> subList = gson.fromJson(ja.toString(), type);
                        commentList.clear();
                        commentList.addAll(subList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Prevents a second "more" row when comments are reloaded, for example after
                    // addComment calls this method again.
                    if (mainAdapter.getAdapterOfIndex(2) != moreAdapter) {
                        mainAdapter.insertAdapter(moreAdapter, 2);
                    }
                    commentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Does nothing for empty text. On success it clears the box and reloads the hot comments so
     * the new comment can appear.
     */
    private void addComment() {
        String content = edtComment.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            APIService.getInstance().addComment(this, article.getId(), content, new HttpHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    Toast.makeText(ArticalActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    // Clearing the box fires afterTextChanged, which disables the send button
                    // again.
                    edtComment.setText("");
                    loadHotCommentList(article.getId());
                }

                @Override
                public void onError() {
                    super.onError();
                    Toast.makeText(ArticalActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    Toast.makeText(ArticalActivity.this, "评论失败", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }


    /**
     * A one-row adapter whose view hosts ArticleFragment. It keeps the article because setArticle
     * may run before the row exists; getView then pushes the stored article into the fragment once
     * it is found.
     */
    public class ArticleReadAdapter extends SingleItmAdapter {
        private ArticleInfo article;
        private ArticleFragment articleFrg;
        private LoadingView ldv;


        public ArticleReadAdapter(Context context, int layout) {
            super(context, layout);
        }

        public ArticleInfo getArticle() {
            return article;
        }

        public void setArticle(ArticleInfo article) {
            this.article = article;
            if (articleFrg != null) {
                articleFrg.onArticleChange(article);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The fragment is looked up only when the row is first inflated; a recycled
            // convertView keeps the earlier articleFrg reference.
            if (convertView == null) {
                convertView = View.inflate(this.getContext(), this.getLayout(), null);
                articleFrg = (ArticleFragment) getFragmentManager().findFragmentById(R.id.frgArticle);
                ViewAttacher.attach(convertView, this);
                if (article != null) {
                    articleFrg.onArticleChange(article);
                }
            }

            return convertView;
        }
    }
}
