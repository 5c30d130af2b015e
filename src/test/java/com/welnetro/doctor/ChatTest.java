package com.welnetro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welnetro.doctor.common.utils.FileAccessor;
import com.welnetro.doctor.storage.AbstractSQLManager;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.ImagePreviewActivity;
import com.welnetro.doctor.ui.chatting.ImageGralleryPagerActivity;
import com.welnetro.doctor.ui.chatting.form.FeedbackDiscomfortActivity;
import com.welnetro.doctor.ui.chatting.form.FeedbackPainActivity;
import com.welnetro.doctor.ui.chatting.mode.Conversation;
import com.welnetro.doctor.ui.chatting.sendmedicalrecord.SelectPatientActivity;
import com.welnetro.doctor.ui.chatting.sendmedicalrecord.SingleContactsActivity;
import com.welnetro.doctor.ui.chatting.view.AppPanelControl;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.group.AtGroupDoctorActivity;
import com.welnetro.doctor.ui.me.activity.ModelActivity;
import com.welnetro.doctor.ui.toolkit.activity.ChooseCollectionArticle;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.SingleSendCollectionArticleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ImService;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Store.Doctor doctor;
    private Activity main;
    private String patient;
    private ActivityController<ChattingActivity> chatController;
    private final List<JSONObject> patientGot = new ArrayList<JSONObject>();

    /**
     * The app's database managers are singletons that keep the database they opened; each test's app has a
     * database file of its own, so they let go of the last test's.
     */
    @Before
    public void forgetTheLastTestsDatabase() throws Exception {
        java.nio.file.Path classes = java.nio.file.Paths.get("target/classes");
        List<java.nio.file.Path> files = java.nio.file.Files.walk(classes).filter(f -> f.toString().endsWith(".class")
                && f.getFileName().toString().matches("[^$]*(Sql|SQL)[^$]*")).collect(java.util.stream.Collectors.toList());
        for (java.nio.file.Path f : files) {
            String name = classes.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
            Class<?> type = Class.forName(name);
            if (!AbstractSQLManager.class.isAssignableFrom(type)) {
                continue;
            }
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    Object manager = field.get(null);
                    if (manager != null) {
                        ((AbstractSQLManager) manager).destroy();
                        field.set(null, null);
                    }
                }
            }
        }
    }

    @Test
    public void aDoctorAnswersInTextAndKeepsADraft() throws Exception {
        ChattingActivity chat = openChatWithNewPatient();
        assertEquals(1, rows(chat));
        send(chat, "您好，哪里不舒服？");
        JSONObject got = patientReceives("TXT");
        assertEquals("您好，哪里不舒服？", got.getString("text"));
        assertEquals("dc", new JSONObject(got.getString("userData")).getString("a"));
        assertTrue(AppRunner.waitFor(() -> rows(chat) == 2));
        // the conversation list shows the last message
        AppRunner.waitFor(() -> "您好，哪里不舒服？".equals(conversation().getContent()));
        assertEquals("您好，哪里不舒服？", conversation().getContent());
        // the patient answers while the chat is open
        patientSends("TXT", "&text=" + URLEncoder.encode("头疼三天了", "UTF-8"));
        assertTrue(AppRunner.waitFor(() -> rows(chat) == 3));
        assertEquals("头疼三天了", text(chat, 2));

        // a draft is kept when the doctor leaves the chat and is back when it opens again
        input(chat).setText("明天来复查");
        chatController.pause().stop().destroy();
        // the answer read in the open chat is not counted again when the patient writes once more
        patientSends("TXT", "&text=" + URLEncoder.encode("还发烧", "UTF-8"));
        assertTrue(AppRunner.waitFor(() -> "还发烧".equals(conversation().getContent())));
        assertEquals(1, conversation().getUnreadCount());
        ChattingActivity again = reopenChat();
        assertEquals("明天来复查", input(again).getText().toString());
        assertEquals(4, rows(again));
    }

    @Test
    public void imagesAndVoiceGoBothWays() throws Exception {
        ChattingActivity chat = openChatWithNewPatient();
        // a picture taken with the camera, seen in the preview and sent
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        panel(chat, R.string.app_panel_tackpic);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePng(photo);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        Activity preview = AppRunner.next(chat);
        assertTrue(String.valueOf(preview), preview instanceof ImagePreviewActivity);
        preview.findViewById(R.id.lyRight).performClick();
        chatController.pause().resume();
        JSONObject image = patientReceives("IMAGE");
        assertTrue(image.getString("remoteUrl").length() > 0);

        // a voice message: the button held while the microphone records two seconds
        View voice = chat.findViewById(R.id.voice_record_bt);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(AppRunner.waitFor(() -> newestVoiceFile() != null && newestVoiceFile().exists()));
        speak(newestVoiceFile());
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        JSONObject sound = patientReceives("VOICE");
        assertEquals(2, sound.getInt("duration"));
        // the recording went up through qiniu first; the message names where the patient app fetches it
        URL record = new URL(new JSONObject(sound.getString("userData")).getString("p"));
        assertEquals(3206, record.openStream().readAllBytes().length);
        assertTrue(AppRunner.waitFor(() -> rows(chat) == 3));

        // the patient answers with a picture, which shows and opens in the gallery
        String url = new JSONObject(post("/im/upload?name=x.png", png())).getString("url");
        patientSends("IMAGE", "&remoteUrl=" + URLEncoder.encode(url, "UTF-8") + "&fileName=x.png");
        assertTrue(AppRunner.waitFor(() -> rows(chat) == 4));
        ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
        AppRunner.waitFor(() -> {
            View iv = rowView(list, 3).findViewById(R.id.chatting_content_iv);
            iv.performClick();
            return shadowOf(chat).peekNextStartedActivity() != null;
        });
        assertTrue(AppRunner.next(chat) instanceof ImageGralleryPagerActivity);

        // and with a voice message, which is fetched to the phone
        byte[] amr = new byte[6 + 4800];
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
        String voiceUrl = new JSONObject(post("/im/upload?name=v.amr", amr)).getString("url");
        patientSends("VOICE", "&remoteUrl=" + URLEncoder.encode(voiceUrl, "UTF-8") + "&fileName=v.amr&duration=3");
        assertTrue(AppRunner.waitFor(() -> rows(chat) == 5));
        assertEquals(com.yuntongxun.ecsdk.ECMessage.Type.VOICE, chat.getChattingAdapter().getItem(4).getType());
        assertTrue(AppRunner.waitFor(() -> new File(((com.yuntongxun.ecsdk.im.ECFileMessageBody) chat.getChattingAdapter()
                .getItem(4).getBody()).getLocalUrl()).length() == amr.length));
        assertNotNull(rowView(list, 4));
    }

    @Test
    public void earlierMessagesComeFromTheServerOnPullDown() throws Exception {
        doctor = AppRunner.newDoctor();
        patient = "p" + doctor.id;
        // sent from the doctor's other phone before this install
        for (int i = 1; i <= 3; i++) {
            post("/im/send", ("from=" + doctor.voipAccount + "&to=" + patient + "&text=old" + i).getBytes("UTF-8"));
        }
        Thread.sleep(5);
        ChattingActivity chat = openChatWithNewPatient();
        assertEquals(1, rows(chat));
        ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
        list.setSelection(0);
        AppRunner.idle();
        chat.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppRunner.waitFor(() -> rows(chat) == 4));
        assertEquals("old1", text(chat, 0));
    }

    @Test
    public void theConsultationOrderIsOpenedCountedAndClosed() throws Exception {
        ChattingActivity chat = openChatWithNewPatient();
        assertTrue(orders().isEmpty());
        send(chat, "您好");
        patientReceives("TXT");
        JSONObject order = orders().get(0);
        assertTrue(AppRunner.waitFor(() -> order.optInt("countNum") == 1));
        assertEquals(order.getString("orderId"),
                new JSONObject(patientGot.get(0).getString("userData")).getString("g"));
        View bar = chat.findViewById(R.id.colseRel);
        assertTrue(AppRunner.waitFor(() -> bar.getVisibility() == View.VISIBLE));

        // the close button asks first, closes the order and tells the patient
        chat.findViewById(R.id.closeBtn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.right_btn).performClick();
        // the app's answer comes after the store's change: its notice goes out a second after that
        assertTrue(AppRunner.waitFor(() -> "订单关闭成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(order.optBoolean("closed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("本次对话已关闭", patientReceives("TXT").getString("text"));
        assertEquals(1, orders().size());

        // the next message opens a new order
        send(chat, "还有问题吗？");
        patientReceives("TXT");
        assertTrue(AppRunner.waitFor(() -> orders().size() == 2));
    }

    @Test
    public void panelEntriesSendWhatTheyOffer() throws Exception {
        ChattingActivity chat = openChatWithNewPatient();
        panel(chat, R.string.app_panel_feedback_discomfort);
        Activity discomfort = AppRunner.next(chat);
        assertTrue(discomfort instanceof FeedbackDiscomfortActivity);
        discomfort.findViewById(R.id.bdSubmit).performClick();
        JSONObject form = patientReceives("TXT");
        assertEquals("10", new JSONObject(form.getString("userData")).getString("f"));

        panel(chat, R.string.app_panel_feedback_pain);
        Activity pain = AppRunner.next(chat);
        assertTrue(pain instanceof FeedbackPainActivity);
        pain.findViewById(R.id.painSubmit).performClick();
        assertEquals("20", new JSONObject(patientReceives("TXT").getString("userData")).getString("f"));

        // a reply template: the picker (its templates are the Me part's) puts the chosen one in the input
        panel(chat, R.string.app_panel_model);
        Intent models = shadowOf(chat).getNextStartedActivity();
        assertEquals(ModelActivity.class.getName(), models.getComponent().getClassName());
        assertTrue(models.getBooleanExtra("selectModel", false));
        chat.sendBroadcast(new Intent("com.speedtong.example.ui.me.SELECTMODEL").putExtra("model", "请按时服药"));
        AppRunner.idle();
        assertEquals("请按时服药", input(chat).getText().toString());

        // an article: the picker (its favourites are the Toolkit part's) sends the one chosen as an article message
        panel(chat, R.string.app_panel_patient_education);
        assertEquals(SingleSendCollectionArticleActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        String article = new JSONObject().put("articleId", "a9").put("title", "化疗后的饮食").put("summary", "")
                .put("typeNum", 0).toString();
        ChattingActivity.getInstance().handleSendTextMessage(article, 50, "");
        JSONObject sent = patientReceives("TXT");
        assertEquals("50", new JSONObject(sent.getString("userData")).getString("f"));
        assertEquals("a9", new JSONObject(sent.getString("text")).getString("articleId"));
        ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
        assertTrue(AppRunner.waitFor(() -> rows(chat) == 4));
        assertNotNull(rowView(list, 3));

        // a long press copies a text message
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("医生您好", String.valueOf(clip.getText()));
    }

    /** The older favourites picker sends the article chosen in it into the chat that is open. */
    @Test
    public void theOlderFavouritesPickerSendsTheChosenArticleToTheOpenChat() throws Exception {
        ChattingActivity chat = openChatWithNewPatient();
        Map<String, JSONObject> articles = AppRunner.backend().getStore().table(standin.EducationEndpoints.ARTICLES);
        String articleId;
        synchronized (articles) {
            articleId = articles.keySet().iterator().next();
        }
        final boolean[] kept = {false};
        com.welnetro.doctor.common.http.APIService.getInstance().updateFavoriteData(chat, articleId, true,
                new com.welnetro.doctor.common.http.HttpHandler() {
                    @Override
                    public void onEnd(String code, String message, JSONObject resultJo) {
                        kept[0] = true;
                    }
                });
        assertTrue(AppRunner.waitFor(() -> kept[0]));
        ChooseCollectionArticle picker = AppRunner.start(ChooseCollectionArticle.class,
                new Intent(chat, ChooseCollectionArticle.class));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) picker.findViewById(R.id.ptr))
                .getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() > 0));
        // the screen counts the real pull-to-refresh list's header row: its first article is at position 1
        list.performItemClick(null, 1, 0);
        picker.findViewById(R.id.sendBtn).performClick();
        assertEquals(articleId, new JSONObject(patientReceives("TXT").getString("text")).getString("articleId"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void inAWorkGroupADoctorIsMentionedAndAPatientRecordSent() throws Exception {
        doctor = AppRunner.newDoctor();
        Store.Doctor colleague = AppRunner.newDoctor();
        String group = ImService.setGroupMembers(null, java.util.Arrays.asList(doctor.voipAccount, colleague.voipAccount));
        main = AppRunner.loginAs(doctor);
        JSONObject userData = new JSONObject().put("a", "dc").put("b", colleague.voipAccount).put("c", "王医生")
                .put("f", "1").put("k", "肿瘤协作组").put("l", "gs" + doctor.id);
        post("/im/send", ("from=" + colleague.voipAccount + "&to=" + group + "&text=" + URLEncoder.encode("大家好", "UTF-8")
                + "&userData=" + URLEncoder.encode(userData.toString(), "UTF-8")).getBytes("UTF-8"));
        ChattingActivity chat = reopenChat();
        assertTrue(chat.isGroupWithin());

        // typing "@" opens the picker of the group's doctors; the one picked is mentioned
        input(chat).setText("@");
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(AtGroupDoctorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(group, picker.getStringExtra(AtGroupDoctorActivity.EXTRA_RL_GROUP_ID));
        ECContacts wang = new ECContacts(colleague.voipAccount);
        wang.setNickname("王医生");
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AtGroupDoctorActivity.EXTRA_SELECT_CONV_USER, wang));
        assertTrue(input(chat).getText().toString().startsWith("@王医生"));
        input(chat).append("请会诊");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        JSONObject mention = received(colleague.voipAccount);
        assertEquals(colleague.voipAccount, mention.getJSONArray("atMembers").getString(0));

        // the panel's patient record: the patient picked is sent as a record message
        panel(chat, R.string.app_panel_medical_record);
        Intent select = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SelectPatientActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("gs" + doctor.id, select.getStringExtra("groupId"));
        ECContacts p = new ECContacts("p" + doctor.id);
        p.setNickname("李四");
        p.setPatientsId("pid7");
        ArrayList<ECContacts> picked = new ArrayList<ECContacts>();
        picked.add(p);
        shadowOf(chat).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra(SingleContactsActivity.SEND_MEDICAL_RECORD_PATIENT, picked));
        JSONObject record = received(colleague.voipAccount);
        assertEquals("2", new JSONObject(record.getString("userData")).getString("f"));
        assertTrue(record.getString("text").contains("pid7"));
    }

    @Test
    public void plainMessagesShortPressesAndReturnsToAChat() throws Exception {
        ChattingActivity chat = openChatWithNewPatient();
        // a message without user data (sent by hand to the IM) shows like any other
        post("/im/send", ("from=" + patient + "&to=" + doctor.voipAccount + "&text=hi").getBytes("UTF-8"));
        assertTrue(AppRunner.waitFor(() -> rows(chat) == 2));

        // a press too short to record anything sends nothing
        View voice = chat.findViewById(R.id.voice_record_bt);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 30; i++) {
            AppRunner.idle();
            Thread.sleep(20);
        }
        assertEquals(2, rows(chat));
        assertEquals(0, ImService.history(doctor.voipAccount, patient, 0, 50).stream()
                .filter(m -> !"TXT".equals(m.optString("type"))).count());

        // the order opened by the first answer is the one a later visit goes on with
        send(chat, "好的");
        patientReceives("TXT");
        assertTrue(AppRunner.waitFor(() -> orders().size() == 1 && orders().get(0).optInt("countNum") == 1));
        chatController.pause().stop().destroy();
        ChattingActivity again = reopenChat();
        send(again, "还在吗");
        patientReceives("TXT");
        assertTrue(AppRunner.waitFor(() -> orders().get(0).optInt("countNum") == 2));
        assertEquals(1, orders().size());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs a new doctor in; a new patient writes; the doctor opens the chat from the conversation list. */
    private ChattingActivity openChatWithNewPatient() throws Exception {
        if (doctor == null) {
            doctor = AppRunner.newDoctor();
            patient = "p" + doctor.id;
        }
        main = AppRunner.loginAs(doctor);
        patientSends("TXT", "&text=" + URLEncoder.encode("医生您好", "UTF-8"));
        return reopenChat();
    }

    private ChattingActivity reopenChat() throws Exception {
        ListView list = (ListView) main.findViewById(R.id.main_chatting_lv);
        int first = list.getHeaderViewsCount();
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > first));
        list.performItemClick(list.getChildAt(first), first, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), intent.getComponent().getClassName());
        chatController = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
        ChattingActivity chat = chatController.get();
        AppRunner.idle();
        return chat;
    }

    private Conversation conversation() {
        ListView list = (ListView) main.findViewById(R.id.main_chatting_lv);
        return (Conversation) list.getAdapter().getItem(list.getHeaderViewsCount());
    }

    private static EditText input(ChattingActivity chat) {
        return (EditText) chat.findViewById(R.id.chatting_content_et);
    }

    private static void send(ChattingActivity chat, String text) {
        input(chat).setText(text);
        chat.findViewById(R.id.chatting_send_btn).performClick();
    }

    private static int rows(ChattingActivity chat) {
        return chat.getChattingAdapter().getCount();
    }

    private static String text(ChattingActivity chat, int row) {
        return ((com.yuntongxun.ecsdk.im.ECTextMessageBody) chat.getChattingAdapter().getItem(row).getBody()).getMessage();
    }

    private static View rowView(ListView list, int row) {
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    private static void panel(ChattingActivity chat, int name) {
        GridView grid = (GridView) chat.findViewById(R.id.app_panel_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AppPanelControl.Capability) grid.getAdapter().getItem(i)).nameRes == name) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no panel entry " + chat.getString(name));
    }

    private List<JSONObject> orders() throws Exception {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        Map<String, JSONObject> t = AppRunner.backend().getStore().table("orders");
        synchronized (t) {
            for (JSONObject o : t.values()) {
                if (o.optString("doctorId").equals(doctor.id)) {
                    mine.add(o);
                }
            }
        }
        return mine;
    }

    /** The patient app sends a message to the doctor through the IM stand-in. */
    private void patientSends(String type, String fields) throws Exception {
        JSONObject userData = new JSONObject().put("a", "pa").put("b", patient).put("c", "病人" + patient.substring(1))
                .put("d", "13800000000").put("j", "pid" + patient);
        post("/im/send", ("from=" + patient + "&to=" + doctor.voipAccount + "&type=" + type + fields
                + "&userData=" + URLEncoder.encode(userData.toString(), "UTF-8")).getBytes("UTF-8"));
    }

    /** The next message of the type that reaches the patient app. */
    private JSONObject patientReceives(String type) throws Exception {
        return received(patient, type);
    }

    private JSONObject received(String account) throws Exception {
        return received(account, "TXT");
    }

    /** The next message of the type that reaches the account (not seen before). */
    private JSONObject received(String account, String type) throws Exception {
        for (int i = 0; i < 100; i++) {
            AppRunner.idle();
            JSONArray got = new JSONObject(get("/im/poll?account=" + account + "&since=0")).getJSONArray("messages");
            for (int j = 0; j < got.length(); j++) {
                JSONObject m = got.getJSONObject(j);
                boolean seen = false;
                for (JSONObject s : patientGot) {
                    seen |= s.getString("msgId").equals(m.getString("msgId"));
                }
                if (!seen && type.equals(m.getString("type"))) {
                    patientGot.add(m);
                    return m;
                }
            }
            Thread.sleep(30);
        }
        throw new AssertionError(account + " got no " + type);
    }

    private static File newestVoiceFile() {
        File[] files = FileAccessor.getVoicePathName().listFiles();
        File newest = null;
        for (File f : files == null ? new File[0] : files) {
            if (newest == null || f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        return newest;
    }

    /** What the microphone records in two seconds: an AMR header and 3200 bytes of frames. */
    private static void speak(File amr) throws Exception {
        FileOutputStream out = new FileOutputStream(amr);
        out.write("#!AMR\n".getBytes("US-ASCII"));
        out.write(new byte[3200]);
        out.close();
    }

    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(png());
        out.close();
    }

    private static String get(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + AppRunner.backend().getPort() + path);
        return new String(url.openStream().readAllBytes(), "UTF-8");
    }

    private static String post(String path, byte[] body) throws Exception {
        URL url = new URL("http://127.0.0.1:" + AppRunner.backend().getPort() + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream out = c.getOutputStream();
        out.write(body);
        out.close();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
