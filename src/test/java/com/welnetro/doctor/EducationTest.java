/*
 * Robolectric tests of the toolkit tab and the patient-education features: conversation-tab
 * adverts, the toolkit grid and notices, department articles that are favoured, sent and
 * forwarded, the library WebView's article bar, the video player, and the mass-send article
 * picker. The tests play the patient's side of instant messaging over plain HTTP to the backend's
 * /im/send and /im/poll paths. They read the pages and files the app loads with the same get
 * helper, so assertions can check the served content. Page scripts never run here, so openPage
 * pulls the bridge call out of a page's HTML and makes it by hand. until widens AppRunner.waitFor
 * for slow replies, and texts, rowWithText and hasRows find rows by the text they render.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnetro.doctor.common.modify.TransmitActivity;
import com.welnetro.doctor.common.utils.UserPreferences;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.view.AppPanelControl;
import com.welnetro.doctor.ui.common.view.ShareDialog;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.DiagnosisInstructionActivity;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.MyJavaScriptInterface;
import com.welnetro.doctor.ui.toolkit.massassistant.activity.InputMassassistantActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.MyPatientEducationActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.video.VideoPlayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.EducationEndpoints;
import standin.ImService;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat test runs first (NAME_ASCENDING): the IM helpers keep the first test's application context, so IM
 * messages reach only the first test of a class.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EducationTest {

    @Test
    public void theToolkitShowsItsGridNoticesAndBannersAndEachCellOpensItsScreen() throws Exception {
        Store store = AppRunner.backend().getStore();
        // A new doctor for each test, marked as verifiedDoctor does, so favourites and messages
        // never carry over between tests.
        Store.Doctor doctor = verifiedDoctor();
        Activity main = AppRunner.loginAs(doctor);
        // the stand-in's adverts on the conversation tab: the picture, and once it is closed, the line of text
        View chats = main.findViewById(R.id.main_chatting_lv);
        // Stops at the view whose parent is tab_content. findViewById on it then cannot reach the
        // toolkit tab's views that share ids.
        while (((View) chats.getParent()).getId() != R.id.tab_content) {
            chats = (View) chats.getParent(); // the conversation tab's own views (the toolkit tab has a banner too)
        }
        View picture = chats.findViewById(R.id.conver_image);
        assertTrue("advert", until(() -> picture.getVisibility() == View.VISIBLE));
        picture.performClick();
        // The click starts a page screen. Its sitePath extra is fetched with get and must hold the
        // advert's page text.
        String page = shadowOf(main).getNextStartedActivity().getStringExtra("sitePath");
        assertTrue(get(page).contains("肿瘤防治宣传周义诊"));
        // Checks every advert in the backend's banner table: one whose showType is "102" must have
        // exactly one recorded click, and every other must have none.
        for (JSONObject advert : store.table(EducationEndpoints.BANNERS).values()) {
            assertTrue(until(() -> advert.optInt("clicks") == ("102".equals(advert.optString("showType")) ? 1 : 0)));
        }
        // Closing the picture makes the one-line text advert show in its place.
        chats.findViewById(R.id.con_can_img).performClick();
        View line = chats.findViewById(R.id.fisrt_small_adr);
        assertTrue(until(() -> line.getVisibility() == View.VISIBLE && texts(line).contains("新功能：群发助手")));

        main.findViewById(R.id.tab_toolkit).performClick();
        View toolkit = main.findViewById(R.id.toolkit_grid_view);
        // The same climb as for the conversation tab, now scoping the search to the toolkit tab.
        while (((View) toolkit.getParent()).getId() != R.id.tab_content) {
            toolkit = (View) toolkit.getParent();
        }
        View tab = toolkit;
        assertTrue("notice", until(() -> texts(tab).contains("王芳预约了赵医生的门诊")));

        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.toolkit_grid_view);
        // Nine cells. The loop below checks that cells 0 to 7 each start the screen named at the
        // same index; cell 8 is not tapped.
        assertEquals(9, grid.getAdapter().getCount());
        String[] screens = {"FamousDoctorActivity", "QunaireListActivity", "DiagnosisInstructionActivity",
                "HospitalArrangeAndCalendarActivity", "MyPatientEducationActivity", "MedicalToolActivity",
                "ModelActivity", "ChooseContactsActivity"};
        // Drops any screens still queued, so getNextStartedActivity returns the one each cell
        // starts.
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            // The started component's class name must end with a dot and the expected simple name.
            assertTrue(screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName()
                    .endsWith("." + screens[i]));
        }

        // Taps cell 0, FamousDoctorActivity, again and this time opens it. Its WebView's page,
        // fetched over HTTP, must mention the doctor's name.
        grid.performItemClick(null, 0, 0);
        Activity doctors = AppRunner.next(main);
        String url = shadowOf(webViewIn(doctors.findViewById(R.id.webContainer))).getLastLoadedUrl();
        assertTrue(get(url).contains(doctor.name));
    }

    @Test
    public void aDoctorFavouritesAnArticleSendsItToAPatientsChatAndForwardsItToAGroup() throws Exception {
        Store.Doctor doctor = verifiedDoctor();
        Activity main = AppRunner.loginAs(doctor);
        // The patient's IM account is built from the doctor's id, so each test's patient is
        // different.
        String patient = "p" + doctor.id;
        // the patient app's messages carry who sends them, and a paid question its order
        String from = "\"a\":\"pa\",\"b\":\"" + patient + "\",\"c\":\"王患者\",\"j\":\"" + doctor.id + "\"";
        // A direct message and a group message from the patient make two conversations.
        imSend(patient, doctor.voipAccount, "医生您好", "{" + from + ",\"g\":\"order" + doctor.id + "\",\"h\":\"1\"}");
        // Returns the id of an IM group of the doctor's and the patient's accounts. The next
        // message is sent to it.
        String group = ImService.setGroupMembers(null, Arrays.asList(doctor.voipAccount, patient));
        imSend(patient, group, "大家好", "{" + from + ",\"f\":\"1\",\"k\":\"肿瘤科患者群\",\"l\":\"900\"}");
        ListView conversations = (ListView) main.findViewById(R.id.main_chatting_lv);
        assertTrue("conversations", until(() -> conversations.getAdapter().getCount() == 2));

        // the toolkit: my patient education, the department's articles, one article: favourite it
        Activity education = departmentEducation(main);
        ListView department = (ListView) education.findViewById(R.id.ptr);
        // rowWithText finds the article by its rendered title, so the order of the backend's list
        // does not matter.
        int row = rowWithText(department, "乳腺癌术后的上肢锻炼");
        department.performItemClick(null, row, row);
        Activity article = AppRunner.next(education);
        assertTrue(article instanceof ArticleActivity);
        // Waits until the article's WebView has loaded a URL, which articleIdOf reads the id from.
        assertTrue(until(() -> shadowOf((WebView) article.findViewById(R.id.wv)).getLastLoadedUrl() != null));
        String articleId = articleIdOf(article);
        article.findViewById(R.id.collectionBtn).performClick();
        assertTrue(until(() -> article.findViewById(R.id.collectionBtn).isSelected()));
        // A favourite is stored with deleteFlag 1. The video test sees it turn to 2 when
        // unfavoured.
        assertEquals(1, favourite(doctor, articleId).getInt("deleteFlag"));
        article.findViewById(R.id.textBtn).performClick();
        // One tap on the text button stores the article font size 150 in UserPreferences.
        assertEquals(150, UserPreferences.getArticleFont());
        article.findViewById(R.id.lyRight).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) share.findViewById(R.id.gv)).performItemClick(null, 0, 0);
        // The share dialog's first target answers with this toast and opens no screen.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        // the patient's chat: my favourites, pick the article, send
        conversations.performItemClick(null, rowWithText(conversations, "王患者"), 0);
        Activity chat = AppRunner.next(main);
        // clickCapability taps the chat panel cell whose Capability id matches. Here it opens the
        // doctor's own favourites picker.
        clickCapability(chat, AppPanelControl.CAP_PATIENT_EDUCATION);
        Activity picker = AppRunner.next(chat);
        ListView favourites = (ListView) picker.findViewById(R.id.articleListView);
        // The doctor's favourites hold only the article favoured above.
        assertTrue(until(() -> favourites.getAdapter().getCount() == 1));
        favourites.performItemClick(null, 0, 0);
        picker.findViewById(R.id.lyRight).performClick();
        // The send is checked from the patient's side: the article id appears among the texts
        // polled for the patient's account.
        assertTrue(until(() -> imInbox(patient).contains(articleId)));

        // the department's articles: nothing picked yet, then one
        clickCapability(chat, AppPanelControl.CAP_OFFICE_PATIENT_EDUCATION);
        Activity office = AppRunner.next(chat);
        // The list may not exist yet, so the wait checks for the view before it counts rows.
        assertTrue(until(() -> office.findViewById(R.id.ptr) != null
                && hasRows((ListView) office.findViewById(R.id.ptr))));
        office.findViewById(R.id.lyRight).performClick();
        assertEquals("请先选中要发送的文章", ShadowToast.getTextOfLatestToast());
        assertFalse(office.isFinishing());
        ListView offered = (ListView) office.findViewById(R.id.ptr);
        row = rowWithText(offered, "化疗期间的饮食");
        offered.performItemClick(null, row, row);
        office.findViewById(R.id.lyRight).performClick();
        // With an article picked, the screen closes at once, before the message reaches the
        // patient, so the next check polls.
        assertTrue(office.isFinishing());
        assertTrue(until(() -> imInbox(patient).contains("化疗期间的饮食")));

        // forward the article to the group
        article.findViewById(R.id.shareBtn).performClick();
        Activity transmit = AppRunner.next(article);
        assertTrue(transmit instanceof TransmitActivity);
        ListView targets = (ListView) transmit.findViewById(R.id.main_chatting_lv);
        targets.performItemClick(null, rowWithText(targets, "肿瘤科患者群"), 0);
        // Picking the group target opens a dialog, and its tv3 view confirms the forward.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        // The article id now appears twice in the patient's messages: once from the chat send and
        // once from the forward to the group, which the patient belongs to.
        assertTrue(until(() -> countOf(imInbox(patient), articleId) == 2));
    }

    @Test
    public void theLibraryShowsTheArticleBarOnAnArticlePageOnly() throws Exception {
        Store.Doctor doctor = verifiedDoctor();
        Activity main = AppRunner.loginAs(doctor);
        main.findViewById(R.id.tab_toolkit).performClick();
        ((AdapterView<?>) main.findViewById(R.id.toolkit_grid_view)).performItemClick(null, 2, 2);
        Activity library = AppRunner.next(main);
        assertTrue(library instanceof DiagnosisInstructionActivity);
        WebView web = webViewIn(library.findViewById(R.id.webContainer));
        String index = shadowOf(web).getLastLoadedUrl();
        // The library's start page is fixed: the backend's base URL plus
        // /sres/surgery/index.html?type=doctor.
        assertEquals(AppRunner.backend().getNet() + "/sres/surgery/index.html?type=doctor", index);
        // bar is read once here and checked after each page change below.
        View bar = library.findViewById(R.id.bottom_layout);

        // an article of the library: the page tells the app which one; the bar offers favourite and forward
        Matcher link = Pattern.compile("href=\"\\.\\./(article/(\\d+)\\.html[^\"]*)\"").matcher(get(index));
        // The regex takes the first ../article/<digits>.html link on the index. Group 1 is the
        // path after ../, and group 2 is the article id.
        assertTrue(link.find());
        // The link is relative to /sres/surgery/, so ../ resolves to /sres/. The article URL is
        // therefore the base, then /sres/, then group 1.
        String articleUrl = AppRunner.backend().getNet() + "/sres/" + link.group(1);
        openPage(web, articleUrl);
        assertEquals(View.VISIBLE, bar.getVisibility());
        library.findViewById(R.id.collectionBtn).performClick();
        assertTrue(until(() -> library.findViewById(R.id.collectionBtn).isSelected()));
        // The favourite is stored under the id that group 2 read from the link.
        assertEquals(1, favourite(doctor, link.group(2)).getInt("deleteFlag"));
        Matcher share = Pattern.compile("href=\"(p2ta://[^\"]*shareClick=true)\"").matcher(get(articleUrl));
        assertTrue(share.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, share.group(1));
        AppRunner.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        library.findViewById(R.id.shareBtn).performClick();
        Activity transmit = AppRunner.next(library);
        // Forwarding from the library passes flg "0" and the article id to TransmitActivity.
        assertEquals("0", transmit.getIntent().getStringExtra("flg"));
        assertEquals(link.group(2), transmit.getIntent().getStringExtra("articleId"));

        // back on the list the bar goes; a page that sends an empty article is no article
        openPage(web, index);
        // Once openPage has loaded the index, the bar is hidden again.
        assertEquals(View.GONE, bar.getVisibility());
        openPage(web, articleUrl);
        // openPage has just called the bridge. This sleep waits out the same 800 ms window, so the
        // next call counts.
        Thread.sleep(900);
        ((MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("imgUrls"))
                .articleInformationIsArticleDetails("{}", "clickArticleList");
        // An empty JSON object from the page hides the bar and clears the favourite button, even
        // while an article page is showing.
        AppRunner.idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(library.findViewById(R.id.collectionBtn).isSelected());
    }

    @Test
    public void aVideoArticleOpensThePlayerAndAnUnfavouredArticleLeavesMyCollection() throws Exception {
        Store.Doctor doctor = verifiedDoctor();
        Activity main = AppRunner.loginAs(doctor);
        Activity education = departmentEducation(main);
        ListView department = (ListView) education.findViewById(R.id.ptr);

        int row = rowWithText(department, "雾化吸入的正确方法");
        department.performItemClick(null, row, row);
        Activity video = AppRunner.next(education);
        assertTrue(video instanceof VideoPlayActivity);
        assertTrue(until(() -> "雾化吸入的正确方法".equals(
                ((TextView) video.findViewById(R.id.tvVideoName)).getText().toString())));
        VideoView player = (VideoView) video.findViewById(R.id.videoView);
        // Fetches the file the player was given over HTTP. In an MP4 file, bytes 4 to 7 hold the
        // box type ftyp.
        byte[] file = new URL(shadowOf(player).getVideoURIString()).openStream().readAllBytes();
        assertEquals("ftyp", new String(file, 4, 4, "US-ASCII")); // an MP4 file
        // The prepared listener is called by hand and must start playback.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertTrue(player.isPlaying());

        // favourite in the article, unfavourite again: the collection tab syncs both changes
        row = rowWithText(department, "化疗期间的饮食");
        department.performItemClick(null, row, row);
        Activity article = AppRunner.next(education);
        assertTrue(until(() -> shadowOf((WebView) article.findViewById(R.id.wv)).getLastLoadedUrl() != null));
        article.findViewById(R.id.collectionBtn).performClick();
        assertTrue(until(() -> article.findViewById(R.id.collectionBtn).isSelected()));
        // The education screen's collection tab lists the one favoured article.
        education.findViewById(R.id.myCollection).performClick();
        assertTrue(until(() -> education.findViewById(R.id.articleListView) != null
                && ((ListView) education.findViewById(R.id.articleListView)).getAdapter().getCount() == 1));
        // Unfavours from the same article screen; the collection must sync this change as well.
        article.findViewById(R.id.collectionBtn).performClick();
        assertTrue(until(() -> !article.findViewById(R.id.collectionBtn).isSelected()));
        String articleId = articleIdOf(article);
        // deleteFlag 2 marks an unfavoured record, which stays in the table.
        assertEquals(2, favourite(doctor, articleId).getInt("deleteFlag"));
        // back on the department tab: its first page again
        education.findViewById(R.id.departmentEducation).performClick();
        assertTrue(until(() -> hasRows((ListView) education.findViewById(R.id.ptr))));
        education.findViewById(R.id.lyRight).performClick();
        Activity help = AppRunner.next(education);
        // The right button opens a help page, and its served HTML contains 科室患教.
        assertTrue(get(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl()).contains("科室患教"));
        // A freshly started education screen reads the collection from the backend again and must
        // list no articles.
        Activity again = AppRunner.start(MyPatientEducationActivity.class, new android.content.Intent());
        ListView synced = (ListView) again.findViewById(R.id.articleListView);
        assertTrue(until(() -> synced.getAdapter().getCount() == 0));
    }

    @Test
    public void theMassSendPickerHandsTheArticleToTheMassAssistant() throws Exception {
        AppRunner.loginAs(verifiedDoctor());
        ECContacts patient = new ECContacts("p1");
        patient.setNickname("王患者");
        // The mass assistant is started directly, with one selected contact under the selectid
        // extra.
        Activity mass = AppRunner.start(InputMassassistantActivity.class, new android.content.Intent()
                .putExtra("selectid", new ArrayList<ECContacts>(Collections.singletonList(patient))));
        mass.findViewById(R.id.mass_pick_department).performClick();
        Activity picker = AppRunner.next(mass);
        assertTrue(until(() -> picker.findViewById(R.id.ptr) != null
                && hasRows((ListView) picker.findViewById(R.id.ptr))));
        ListView articles = (ListView) picker.findViewById(R.id.ptr);
        int row = rowWithText(articles, "乳腺癌术后的上肢锻炼");
        articles.performItemClick(null, row, row);
        picker.findViewById(R.id.lyRight).performClick();
        // The picker closes at once on send. The assistant then shows an alert whose message names
        // the article.
        assertTrue(picker.isFinishing());
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("乳腺癌术后的上肢锻炼"));
    }

    // ------------------------------------------------------------------ helpers

    /** The toolkit tab, my patient education, its department tab once the department's articles are in. */
    private static Activity departmentEducation(Activity main) throws Exception {
        main.findViewById(R.id.tab_toolkit).performClick();
        ((AdapterView<?>) main.findViewById(R.id.toolkit_grid_view)).performItemClick(null, 4, 4);
        Activity education = AppRunner.next(main);
        assertTrue(education instanceof MyPatientEducationActivity);
        education.findViewById(R.id.departmentEducation).performClick();
        // Waits until the department tab's list exists and holds rows beyond its headers and
        // footers.
        assertTrue(until(() -> education.findViewById(R.id.ptr) != null
                && hasRows((ListView) education.findViewById(R.id.ptr))));
        return education;
    }

    private static void clickCapability(Activity chat, int capability) {
        AdapterView<?> panel = (AdapterView<?>) chat.findViewById(R.id.app_panel_grid);
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            // Checks every panel item and taps each one whose id matches. Every item must be an
            // AppPanelControl.Capability, or the cast throws.
            if (((AppPanelControl.Capability) panel.getAdapter().getItem(i)).id == capability) {
                panel.performItemClick(null, i, i);
            }
        }
    }

    private static Store.Doctor verifiedDoctor() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        // Sets start to 1 under the store's monitor, so the write cannot interleave with other
        // code synchronized on the same store.
        synchronized (AppRunner.backend().getStore()) {
            doctor.start = 1;
        }
        return doctor;
    }

    /** AppRunner.waitFor, given up to 20 s: replies and IM messages come slowly while other threads run. */
    private static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to three waitFor rounds, stopping at the first success; the condition does all the
        // work, so the loop body is empty. The final call re-checks the condition, so a failed
        // third round still passes if the condition holds by then.
        for (int i = 0; i < 3 && !AppRunner.waitFor(condition); i++) {
        }
        return condition.call();
    }

    /** The id of the article the article screen shows (its page is <net>/sres/article/<id>.html). */
    private static String articleIdOf(Activity article) {
        // Keeps the digits of the last /<digits>.html in the loaded URL: for
        // .../sres/article/42.html it returns 42.
        return shadowOf((WebView) article.findViewById(R.id.wv)).getLastLoadedUrl().replaceAll(".*/(\\d+)\\.html", "$1");
    }

    private static JSONObject favourite(Store.Doctor doctor, String articleId) throws Exception {
        // FAVORITES is keyed by the doctor's id and the article id joined with a slash.
        return AppRunner.backend().getStore().table(EducationEndpoints.FAVORITES).get(doctor.id + "/" + articleId);
    }

    /** Loads the page into the WebView as a tap on a link would, then runs what the page's doctorBack() does. */
    private static void openPage(WebView web, String url) throws Exception {
        // Hands the URL to the page client as a link tap, then reports the page finished. The
        // client answers by loading javascript:doctorBack();, which the assert checks.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("javascript:doctorBack();", shadowOf(web).getLastLoadedUrl());
        // The page's script does not run here, so the regex finds its
        // articleInformationIsArticleDetails call in the HTML. Group 1 is a single- or
        // double-quoted first argument, and group 2 is the word in single quotes after it.
        Matcher call = Pattern.compile("articleInformationIsArticleDetails\\(('[^']*'|\"(?:[^\"\\\\]|\\\\.)*\"),'(\\w+)'\\)")
                .matcher(get(url));
        assertTrue(call.find());
        // A single-quoted argument is used with its quotes removed. A double-quoted one is decoded
        // as a JSON string, after <\/ is turned back into </.
        String json = call.group(1).startsWith("'") ? call.group(1).replace("'", "")
                : (String) new JSONTokener(call.group(1).replace("<\\/", "</")).nextValue();
        Thread.sleep(900); // the bridge drops a second call within 800 ms
        ((MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("imgUrls"))
                .articleInformationIsArticleDetails(json, call.group(2));
        // Runs one waitFor round on a condition that is already true, so work the bridge call set
        // off gets a turn before the caller checks views.
        until(() -> true);
    }

    private static WebView webViewIn(View container) {
        // The screens place their WebView as the container's first child.
        return (WebView) ((ViewGroup) container).getChildAt(0);
    }

    private static boolean hasRows(ListView list) {
        // A ListView with headers or footers counts them in its adapter, so only a count above
        // both means there are real rows.
        return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    private static int rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh through getView, so the check reads what the adapter would
            // render now. The first row whose text contains the string wins.
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && texts(row).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Collects a view tree's text depth-first, one TextView per line. Buttons and edit fields
        // are TextViews, so their text is included too.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static int countOf(String text, String part) {
        // Splitting with limit -1 keeps trailing empty parts, so n occurrences always give n + 1
        // parts. For example, "a1b1" split on "1" gives a, b and an empty part, a count of 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    // ------------------------------------------------------------------ the patient's side of the IM stand-in

    private static void imSend(String from, String to, String text, String userData) throws Exception {
        // Builds a form body in which only text and userData are URL-encoded; from and to go in as
        // they are.
        String form = "from=" + from + "&to=" + to + "&text=" + URLEncoder.encode(text, "UTF-8")
                + "&userData=" + URLEncoder.encode(userData, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(imUrl("send")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // The backend must answer 200, and opening and closing the response body ends the
        // exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** The texts of the messages waiting for the account. */
    private static String imInbox(String account) throws Exception {
        // Polls the account's messages with since=0 and wait=0 and joins their texts one per line.
        // A message without text adds an empty line.
        JSONArray messages = new JSONObject(get(imUrl("poll") + "?account=" + account + "&since=0&wait=0"))
                .getJSONArray("messages");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
            sb.append(messages.getJSONObject(i).optString("text")).append('\n');
        }
        return sb.toString();
    }

    private static String imUrl(String what) throws Exception {
        // The IM paths sit under /im/ on the loopback address, at the backend's own port.
        return "http://127.0.0.1:" + AppRunner.backend().getPort() + "/im/" + what;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096-byte chunks until read returns -1 (or 0), then decodes the whole body as
        // UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
