/*
 * Robolectric tests for the first generation of patient-education screens: comments, the teaching
 * library, the article selector and the favourites lists. article() looks a title up in the
 * backend's article table and turns it into a DefaultArticleInfo that holds only the id and the
 * title. Each test drives a screen through its widgets and checks the outcome with listShowing(),
 * which counts only text inside a visible ListView. The selector test also follows the library
 * screen it launches, and the favourites test marks an article through APIService before it opens
 * the lists.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.ui.toolkit.activity.ChooseCollectionArticle;
import com.welnetro.doctor.ui.toolkit.activity.CommentActivity;
import com.welnetro.doctor.ui.toolkit.activity.PTeachingLibActivity;
import com.welnetro.doctor.ui.toolkit.activity.PatientEducationActivity;
import com.welnetro.doctor.ui.toolkit.activity.SelectArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleRepository;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.CancerCategory;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.EducationEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first patient-education screens (ui/toolkit/activity) the build holds: each opens with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OlderToolkitScreensTest {

    @Test
    public void eachOlderToolkitScreenOpens() throws Exception {
        AppRunner.loginAs(AppRunner.newDoctor());
        List<Activity> shown = new ArrayList<Activity>();
        shown.add(start(CommentActivity.class, new Intent().putExtra("article", article("化疗期间的饮食"))));
        // The library is opened with both cancerId and columnId set to "0", and the check below
        // expects a seeded title in its list.
        shown.add(start(PTeachingLibActivity.class, new Intent().putExtra("cancerId", "0").putExtra("columnId", "0")));
        shown.add(start(SelectArticleActivity.class, new Intent()));
        shown.add(start(PatientEducationActivity.class, new Intent()));
        shown.add(start(ChooseCollectionArticle.class, new Intent()));
        for (Activity a : shown) {
            assertFalse(a.getClass().getSimpleName(), a.isFinishing());
            assertTrue(a.getClass().getSimpleName(), a.getWindow().getDecorView().isShown());
        }
        // Index 1 is the PTeachingLibActivity in the shown list.
        final View library = shown.get(1).getWindow().getDecorView();
        assertTrue(AppRunner.waitFor(() -> listShowing(library, "放疗期间的皮肤护理")));
        // "全部" and the two cancers of the stand-in
        final GridView cancers = (GridView) shown.get(2).findViewById(R.id.cancer_category);
        // Index 2 is the SelectArticleActivity. Its cancer grid must reach exactly three entries.
        assertTrue(AppRunner.waitFor(() -> cancers.getCount() == 3));
    }

    @Test
    public void aCommentAddedShowsUnderTheArticle() throws Exception {
        AppRunner.loginAs(AppRunner.newDoctor());
        DefaultArticleInfo article = article("化疗期间的饮食");
        CommentActivity comments = start(CommentActivity.class, new Intent().putExtra("article", article));
        ((EditText) comments.findViewById(R.id.edtComment)).setText("写得很清楚");
        // An emptied comment box is the sign that the post went through, so the test waits for it
        // before reopening the screen.
        comments.findViewById(R.id.btnComment).performClick();
        final EditText box = (EditText) comments.findViewById(R.id.edtComment);
        assertTrue(AppRunner.waitFor(() -> box.getText().length() == 0));
        // the list shows it when the screen is opened again
        CommentActivity again = start(CommentActivity.class, new Intent().putExtra("article", article));
        final View root = again.getWindow().getDecorView();
        assertTrue(AppRunner.waitFor(() -> listShowing(root, "写得很清楚")));
        assertTrue(listShowing(root, "全部评论(1)"));
        // another article has none
        CommentActivity other = start(CommentActivity.class, new Intent().putExtra("article", article("肺癌的分期与治疗")));
        final View otherRoot = other.getWindow().getDecorView();
        // idle() first lets the other article's load settle. waitFor must then come back false,
        // which shows that comments are kept per article.
        AppRunner.idle();
        assertFalse(AppRunner.waitFor(() -> listShowing(otherRoot, "写得很清楚")));
    }

    @Test
    public void aCancerAndColumnPickedListTheirArticles() throws Exception {
        AppRunner.loginAs(AppRunner.newDoctor());
        SelectArticleActivity select = start(SelectArticleActivity.class, new Intent());
        final GridView cancers = (GridView) select.findViewById(R.id.cancer_category);
        final GridView columns = (GridView) select.findViewById(R.id.article_repository);
        // Both grids load from the backend: three cancer entries and four columns. The first
        // column is the one checked below.
        assertTrue(AppRunner.waitFor(() -> cancers.getCount() == 3 && columns.getCount() == 4));
        // The breast cancer entry is found by name, so grid order does not matter.
        for (int i = 0; i < cancers.getCount(); i++) {
            if ("乳腺癌".equals(((CancerCategory) cancers.getAdapter().getItem(i)).getCancerName())) {
                cancers.performItemClick(cancers.getChildAt(i), i, i);
            }
        }
        columns.performItemClick(columns.getChildAt(0), 0, 0);
        assertEquals("全部", ((ArticleRepository) columns.getAdapter().getItem(0)).getArticleRepositoryName());
        // lyRight confirms the choice. The selector then finishes and starts the library screen.
        select.findViewById(R.id.lyRight).performClick();
        assertTrue(select.isFinishing());
        Activity library = AppRunner.next(select);
        assertTrue(library instanceof PTeachingLibActivity);
        final View root = library.getWindow().getDecorView();
        // With that cancer and the first column, the library must list two of the seeded titles
        // and leave out the third.
        assertTrue(AppRunner.waitFor(() -> listShowing(root, "乳腺癌术后的上肢锻炼")));
        assertTrue(listShowing(root, "放疗期间的皮肤护理"));
        assertFalse(listShowing(root, "化疗期间的饮食"));
    }

    @Test
    public void theDoctorsFavouritesAreListed() throws Exception {
        Activity main = AppRunner.loginAs(AppRunner.newDoctor());
        // A one-element array lets the anonymous HttpHandler set a flag that the lambda can read,
        // because captured locals must be effectively final.
        final boolean[] kept = {false};
        APIService.getInstance().updateFavoriteData(main, article("肺癌的分期与治疗").getArticleId(), true, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                // The flag is set whatever code the call returns, so only completion is awaited,
                // not success.
                kept[0] = true;
            }
        });
        assertTrue(AppRunner.waitFor(() -> kept[0]));
        // Both PatientEducationActivity and ChooseCollectionArticle must list the favourite just
        // added, and the first must leave out an article that was not marked.
        final View favourites = start(PatientEducationActivity.class, new Intent()).getWindow().getDecorView();
        assertTrue(AppRunner.waitFor(() -> listShowing(favourites, "肺癌的分期与治疗")));
        assertFalse(listShowing(favourites, "化疗期间的饮食"));
        final View choose = start(ChooseCollectionArticle.class, new Intent()).getWindow().getDecorView();
        assertTrue(AppRunner.waitFor(() -> listShowing(choose, "肺癌的分期与治疗")));
    }

    private static <T extends Activity> T start(Class<T> type, Intent extras) {
        return AppRunner.start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras));
    }

    private static DefaultArticleInfo article(String title) throws Exception {
        Map<String, JSONObject> articles = AppRunner.backend().getStore().table(EducationEndpoints.ARTICLES);
        synchronized (articles) {
            for (JSONObject a : articles.values()) {
                if (title.equals(a.optString("title"))) {
                    // Only the id and the title are set on the bean.
                    DefaultArticleInfo article = new DefaultArticleInfo();
                    article.setArticleId(a.getString("articleId"));
                    article.setTitle(title);
                    return article;
                }
            }
        }
        // A title missing from the seed fails here with its name, rather than later as an empty
        // list.
        throw new AssertionError("no seeded article " + title);
    }

    /** Whether a shown list under root has a row showing text. */
    private static boolean listShowing(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) {
                for (android.view.ViewParent p = v.getParent(); p != null; p = p.getParent()) {
                    if (p instanceof ListView) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
