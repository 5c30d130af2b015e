/*
 * Robolectric tests that start the older patient-education and diagnosis-guide activities and
 * fragments with the extras they read, then check that they stay open and show data from the
 * backend store. Each test logs in a new doctor through AppRunner before any screen starts.
 * Fragments have no activity of their own here, so host() attaches them to a bare FragmentActivity
 * and flushes the transaction before anything is asserted. listShowing() is the shared content
 * check: it passes only for visible text inside a ListView, so a matching title elsewhere on the
 * screen does not count.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.CancerSelectActivity;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.Cancer;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.fragment.DiagnosisInstructionFragment;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticleNewActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.BannalArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.SearchActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.fragment.ArticleSearchFragment;
import com.welnetro.doctor.ui.toolkit.patienteducation.video.VideoListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.EducationEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older patient-education and diagnosis screens the build holds: each opens with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OlderEducationScreensTest {

    @Test
    public void eachOlderEducationScreenOpens() throws Exception {
        AppRunner.loginAs(AppRunner.newDoctor());
        // The id comes from the seeded article table, so the id-only start of ArticleNewActivity
        // below refers to an article the backend really holds.
        String articleId = anArticleId();
        DefaultArticleInfo article = new DefaultArticleInfo();
        article.setArticleId(articleId);
        article.setTitle("化疗期间的饮食");
        article.setType("1");
        // The URL is the backend's base address plus /sres/article/<id>.html, so an id of 42 gives
        // <net>/sres/article/42.html and the article page points at the same backend.
        article.setArticleUrl(AppRunner.backend().getNet() + "/sres/article/" + articleId + ".html");

        List<Activity> shown = new ArrayList<Activity>();
        // ArticleNewActivity is started twice to cover both inputs it reads: a full
        // DefaultArticleInfo under ARTICLE, or only the id under ARTICLE_ID.
        shown.add(start(ArticleNewActivity.class, new Intent().putExtra(ArticleNewActivity.ARTICLE, article)));
        shown.add(start(ArticleNewActivity.class, new Intent().putExtra(ArticleNewActivity.ARTICLE_ID, articleId)));
        shown.add(start(BannalArticleActivity.class, new Intent().putExtra(BannalArticleActivity.BANNAL_ARTICLE, article)));
        shown.add(start(SearchActivity.class, new Intent()));
        shown.add(start(CancerSelectActivity.class, new Intent()));
        // Besides the empty intent above, CancerSelectActivity is also started with a preselected
        // Cancer under CANCER, so both start-up paths are covered.
        shown.add(start(CancerSelectActivity.class, new Intent().putExtra(CancerSelectActivity.CANCER,
                new Cancer(1, "肺癌", 1, 1, "0"))));
        shown.add(start(VideoListActivity.class, new Intent()));
        // isFinishing catches a screen that closed itself on missing extras, and isShown on the
        // decor view checks that the window was attached and visible. The simple class name labels
        // which screen failed.
        for (Activity a : shown) {
            assertFalse(a.getClass().getSimpleName(), a.isFinishing());
            assertTrue(a.getClass().getSimpleName(), a.getWindow().getDecorView().isShown());
        }
        // Index 4 is the CancerSelectActivity started without extras. Its grid must fill with at
        // least two cancers from the backend.
        final GridView cancers = (GridView) shown.get(4).findViewById(R.id.categories);
        assertTrue(AppRunner.waitFor(() -> cancers.getCount() >= 2));

        // Only the pager's visibility is checked here. The picker that the fragment launches is
        // followed in the next test.
        FragmentActivity host = host(new DiagnosisInstructionFragment());
        assertTrue(host.findViewById(R.id.pager).isShown());

        // the older search results page: a keyword lists the articles of every library that hold it
        ArticleSearchFragment results = ArticleSearchFragment.newInstance();
        final View page = host(results).getWindow().getDecorView();
        results.setKeyword("术后");
        // The keyword must match the first title and not the second, which shows that results are
        // filtered rather than the whole library being listed.
        assertTrue(AppRunner.waitFor(() -> listShowing(page, "乳腺癌术后的上肢锻炼")));
        assertFalse(listShowing(page, "化疗期间的饮食"));
    }

    @Test
    public void theDiagnosisGuideAsksForACancerAndListsItsArticles() throws Exception {
        AppRunner.loginAs(AppRunner.newDoctor());
        FragmentActivity host = host(new DiagnosisInstructionFragment());
        // with no cancer remembered, the guide opens the cancer picker at once
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CancerSelectActivity.class.getName(), pick.getComponent().getClassName());
        final CancerSelectActivity select = AppRunner.start(CancerSelectActivity.class, pick);
        final GridView cancers = (GridView) select.findViewById(R.id.categories);
        assertTrue(AppRunner.waitFor(() -> cancers.getCount() >= 2));
        Cancer lung = null;
        // The lung cancer entry is found by name, so the test does not depend on the order in
        // which the backend returns cancers. The item click is what makes the picker set its
        // result and finish.
        for (int i = 0; i < cancers.getCount(); i++) {
            Cancer c = (Cancer) cancers.getAdapter().getItem(i);
            if ("肺癌".equals(c.getName())) {
                lung = c;
                cancers.performItemClick(cancers.getChildAt(i), i, i);
            }
        }
        assertTrue(select.isFinishing());
        assertEquals(lung.getId(), ((Cancer) shadowOf(select).getResultIntent()
                .getParcelableExtra(CancerSelectActivity.CANCER)).getId());
        // Robolectric does not route the picker's result back by itself, so it is handed to the
        // host here. Without this step the fragment never learns the chosen cancer and the pager
        // stays empty.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // the tabs are the guide library's two columns; turning to the guide column lists its lung cancer article
        final ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
        assertTrue(AppRunner.waitFor(() -> pager.getAdapter().getCount() == 2));
        // The column order is not fixed, so the guide's index is read from the page titles. If
        // page 1 is titled 诊疗指南, guide is 1 and 1 - guide is 0.
        int guide = "诊疗指南".equals(pager.getAdapter().getPageTitle(1)) ? 1 : 0;
        // Moving to the other page first and then back makes sure a page change is delivered even
        // if the guide page was already current.
        pager.setCurrentItem(1 - guide);
        pager.setCurrentItem(guide);
        final View root = host.getWindow().getDecorView();
        assertTrue(AppRunner.waitFor(() -> listShowing(root, "肺癌的分期与治疗")));
        // The other seeded title must be absent, so the list holds only the chosen cancer's guide
        // articles.
        assertFalse(listShowing(root, "放疗期间的皮肤护理"));
    }

    @Test
    public void aSearchListsTheArticlesWhoseTitleHoldsTheWordAndKeepsTheWord() throws Exception {
        AppRunner.loginAs(AppRunner.newDoctor());
        final SearchActivity search = AppRunner.start(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) search.findViewById(R.id.edtSearch)).setText("饮食");
        // Clicking lyRight runs the search on the typed word, and the results appear under
        // lySearch.
        search.findViewById(R.id.lyRight).performClick();
        assertTrue(search.findViewById(R.id.lySearch).isShown());
        final View root = search.findViewById(R.id.lySearch);
        assertTrue(AppRunner.waitFor(() -> listShowing(root, "化疗期间的饮食")));
        assertFalse(listShowing(root, "肺癌的分期与治疗"));
        // the word is kept in the history a later search screen shows
        SearchActivity again = AppRunner.start(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        // A fresh SearchActivity must show the word as its first history entry, which proves the
        // word outlived the first activity.
        GridView history = (GridView) again.findViewById(R.id.gvHistory);
        assertTrue(history.getCount() > 0);
        assertEquals("饮食", history.getAdapter().getItem(0));
    }

    /**
     * Copies the extras of the caller's intent onto one aimed at the screen class, so callers can
     * build their extras on a bare new Intent().
     */
    private static <T extends Activity> T start(Class<T> type, Intent extras) {
        return AppRunner.start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras));
    }

    private static FragmentActivity host(Fragment fragment) {
        // setup() takes the host through create, start and resume, so a fragment added to
        // android.R.id.content gets its view at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // commit() only queues the transaction. executePendingTransactions runs it now, and
        // AppRunner.idle() is called before the host is handed back.
        host.getSupportFragmentManager().executePendingTransactions();
        AppRunner.idle();
        return host;
    }

    private static String anArticleId() throws Exception {
        // Iteration runs while synchronized on the table map, as every read of the store's tables
        // in these tests does.
        Map<String, JSONObject> articles = AppRunner.backend().getStore().table(EducationEndpoints.ARTICLES);
        synchronized (articles) {
            for (JSONObject a : articles.values()) {
                if ("化疗期间的饮食".equals(a.optString("title"))) {
                    return a.getString("articleId");
                }
            }
        }
        // Reaching this line means the seed data lacks the title, which is a setup failure rather
        // than a screen failure.
        throw new AssertionError("no seeded article");
    }

    /** Whether a shown list under root has a row showing text. */
    private static boolean listShowing(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Every view whose text contains the string is collected. A match counts only if it is
        // shown and some ancestor is a ListView, so the same text in a title bar or an edit box
        // returns false.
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
