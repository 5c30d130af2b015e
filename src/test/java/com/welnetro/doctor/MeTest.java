/*
 * Robolectric tests drive the doctor app's me tab end to end against the backend that AppRunner
 * starts, whose Store holds the server-side doctor records and tables. Each test logs in a new
 * doctor, clicks through screens and moves between activities with AppRunner.next. Results between
 * activities are handed back by hand with receiveResult. Server answers come back late, so every
 * wait goes through AppRunner.waitFor, and backend state is read under the lock of the store or
 * table being read. The Gallery provider, registered under MediaStore's authority, supplies album
 * pictures and camera output entries from a static list that the tests fill or clear.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welnetro.doctor.common.upgrade.UpgradeService;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.login.LoginActivity;
import com.welnetro.doctor.ui.me.activity.AboutActivity;
import com.welnetro.doctor.ui.me.activity.ModelActivity;
import com.welnetro.doctor.ui.me.activity.QrCodeActivity;
import com.welnetro.doctor.ui.me.activity.VerifyActivity;
import com.welnetro.doctor.ui.user.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ContactEndpoints;
import standin.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab: profile, QR code, certificates, reply templates, settings (upgrade, about, log out) and share. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Test
    public void theDoctorEditsEachProfileFieldAndFindsThemAgainOnTheNextStart() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        final Activity main = meTab(AppRunner.loginAs(doctor));
        assertEquals(doctor.name, text(main, R.id.name));
        // The grade label shows the doctor's title, so a new doctor starts with this one.
        assertEquals("主任医师", text(main, R.id.grade));

        // openInfo returns only after the hospital text has loaded, so the profile's server data
        // is on screen before any field is read.
        Activity info = openInfo(main);
        assertEquals("肿瘤科", text(info, R.id.departmentText));
        edit(info, R.id.nameLayout, R.id.mUserNameEditText, "王医生");
        assertEquals("王医生", text(info, R.id.nameText));
        // edit and pick finish the profile through closeInfo, so each change starts from a newly
        // opened profile.
        edit(info = openInfo(main), R.id.departmentPhoneLayout, R.id.departmentPhoneEditText, "01066668888");
        edit(info = openInfo(main), R.id.goodAtLayout, R.id.goodAt, "肺癌的靶向治疗");
        // pick takes the first entry that differs from the given current value, so the returned
        // title is sure to change and the asserts below prove it was saved.
        String title = pick(info = openInfo(main), R.id.titlenLayout, "主任医师");
        assertEquals(title, text(info, R.id.titlenText));
        String department = pick(info = openInfo(main), R.id.departmentLayout, "肿瘤科");
        assertEquals(department, text(info, R.id.departmentText));
        info = openInfo(main);
        // The hospital is chosen in three steps: a province picker, then a city picker, then the
        // city's hospital list, each started by the screen before.
        info.findViewById(R.id.hospitalLayout).performClick();
        Activity province = pickFirst(AppRunner.next(info));
        Activity city = pickFirst(AppRunner.next(province));
        // one not in the city's list is typed in
        Activity hospitals = AppRunner.next(city);
        // Manual input opens a dialog whose text field takes the hospital name and whose right
        // button confirms it.
        hospitals.findViewById(R.id.manualInputLinearLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("协和医院");
        dialog.findViewById(R.id.right_btn).performClick();
        // The hospital list closes only after the save comes back, so this is polled.
        assertTrue(AppRunner.waitFor(hospitals::isFinishing));
        // The profile is not closed after the hospital chain, and its text is updated in place.
        assertEquals("协和医院", text(info, R.id.hospitalText));

        // The doctor record is read under the store's lock, as all backend state is in these
        // tests.
        synchronized (AppRunner.backend().getStore()) {
            assertEquals("王医生", doctor.name);
            assertEquals("01066668888", doctor.departmentTel);
            assertEquals("肺癌的靶向治疗", doctor.skill);
            assertEquals(title, doctor.title);
            assertEquals(department, doctor.department);
            assertEquals("协和医院", doctor.hospital);
        }
        // The me tab already shows the new name and title because closeInfo handed the profile's
        // result to the main screen.
        assertEquals("王医生", text(main, R.id.name));
        assertEquals(title, text(main, R.id.grade));

        // the next start: the launcher logs in again with the saved token, the profile comes from the server
        settle(main);
        // launch starts the launcher, and next is the main screen it opens after logging in with
        // the saved token.
        Activity restarted = meTab(AppRunner.next(AppRunner.launch()));
        // The name is polled because the restarted screen gets it from the server.
        assertTrue(AppRunner.waitFor(() -> "王医生".equals(text(restarted, R.id.name))));
        restarted.findViewById(R.id.my_info).performClick();
        Activity again = AppRunner.next(restarted);
        // The phone field is the one waited on; once it shows, the other fields of the same answer
        // are read directly.
        assertTrue(AppRunner.waitFor(() -> "01066668888".equals(text(again, R.id.departmentPhoneText))));
        assertEquals("肺癌的靶向治疗", text(again, R.id.goodAtText));
        assertEquals("协和医院", text(again, R.id.hospitalText));
        assertEquals(department, text(again, R.id.departmentText));
        assertEquals(title, text(again, R.id.titlenText));
    }

    @Test
    public void aNameCanNotBeEmptiedAndAnUnchangedFieldSendsNothing() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = meTab(AppRunner.loginAs(doctor));
        main.findViewById(R.id.my_info).performClick();
        Activity info = AppRunner.next(main);
        info.findViewById(R.id.nameLayout).performClick();
        Activity modify = AppRunner.next(info);
        ((EditText) modify.findViewById(R.id.mUserNameEditText)).setText("");
        // titleRight clicks the title bar's right button, which is the save action on these
        // screens.
        titleRight(modify);
        // An empty name is refused with a toast, and the screen stays open for another try.
        assertEquals("姓名不可为空", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        ((EditText) modify.findViewById(R.id.mUserNameEditText)).setText(doctor.name);
        titleRight(modify);
        assertTrue(modify.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modify).getResultCode());
    }

    @Test
    public void theQrCodeOfTheMeTabCarriesTheDoctorsCard() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = meTab(AppRunner.loginAs(doctor));
        // The QR icon on the me tab opens QrCodeActivity.
        main.findViewById(R.id.image_zxing).performClick();
        Activity qr = AppRunner.next(main);
        assertTrue(qr instanceof QrCodeActivity);
        ImageView code = (ImageView) qr.findViewById(R.id.QRCode);
        // The code image is filled in after the screen opens, so the test waits until it holds a
        // bitmap.
        assertTrue(AppRunner.waitFor(() -> code.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Pixels are read row by row as ARGB ints, the form RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing's QRCodeReader decodes the code after HybridBinarizer turns the luminance into
        // black and white.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // Only the end of the text is checked, the doctor path and number, not the host before it;
        // the decoded text is the failure message.
        assertTrue(text, text.endsWith("/doctor/" + doctor.doctorNum));
    }

    @Test
    public void anUnverifiedDoctorUploadsACertificateAndThenWaitsForTheReview() throws Exception {
        // These bytes are compared with what the upload URL returns, so the upload is proven byte
        // for byte.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.jpg");
        byte[] bytes = "a picture of the work card".getBytes("UTF-8");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(bytes);
        out.close();
        // The album lists exactly the paths in Gallery.paths, so this picture is the one it shows.
        Gallery.paths.add(picture.getPath());
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries and inserts to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = meTab(AppRunner.loginAs(doctor));
        // openVerify goes through the gate dialog that leads to the certificate screen.
        Activity verify = openVerify(main);

        verify.findViewById(R.id.work_certificate_img).performClick();
        Activity select = AppRunner.next(verify);
        // After the pick, the picker closes with its result.
        pickTheAlbumsPicture(select);
        assertTrue(select.isFinishing());
        // The picker's result goes to the certificate screen by hand, keyed by the intent that
        // started the picker.
        shadowOf(verify).receiveResult(select.getIntent(), shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());

        // Saving uploads the picture and closes the certificate screen once the server answers.
        titleRight(verify);
        assertTrue(AppRunner.waitFor(verify::isFinishing));
        String url;
        synchronized (AppRunner.backend().getStore()) {
            // A work certificate picture is recorded with type "2"; the practice certificate test
            // below records "3".
            assertEquals("2", doctor.workUrlType);
            url = doctor.paperworkUrl;
        }
        // The client's UserManager keeps the same URL the server stored.
        assertEquals(url, UserManager.getInstance().getPaperworkUrl());
        // Fetching the stored URL returns the bytes written to card.jpg, so the file went up
        // unchanged.
        assertArrayEquals(bytes, new URL(url).openStream().readAllBytes());

        // With the certificate under review, the income row shows a dialog asking the doctor to
        // wait.
        main.findViewById(R.id.income).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.content_text).contains("请耐心等待"));
    }

    @Test
    public void aPhotoTakenWithTheCameraComesBackThroughMediaStoreAndIsUploaded() throws Exception {
        // The camera's output entry comes from Gallery.insert, so the provider must be registered
        // before the photo button is clicked.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity verify = openVerify(meTab(AppRunner.loginAs(doctor)));
        verify.findViewById(R.id.practice_certificate_img).performClick();
        Activity select = AppRunner.next(verify);

        // the camera answers OK but wrote nothing
        select.findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // An empty stream stands for a camera that wrote nothing at the output URI, so the app
        // reads zero bytes.
        takePhoto(select, camera, new byte[0]);
        // The result is RESULT_OK with no data intent, as a camera gives when it writes to
        // EXTRA_OUTPUT; the app shows a retry toast and keeps the picker open.
        shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("拍照失败,请重试(0)", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        // The second try gets a new URI, because Gallery.insert appends a fresh nanoTime, so a new
        // stream is registered for it.
        select.findViewById(R.id.take_photo).performClick();
        camera = shadowOf(select).getNextStartedActivityForResult().intent;
        byte[] photo = "a photo of the practice licence".getBytes("UTF-8");
        takePhoto(select, camera, photo);
        shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        shadowOf(verify).receiveResult(select.getIntent(), shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        titleRight(verify);
        assertTrue(AppRunner.waitFor(verify::isFinishing));
        String url;
        synchronized (AppRunner.backend().getStore()) {
            // The practice certificate is recorded with type "3".
            assertEquals("3", doctor.workUrlType);
            url = doctor.paperworkUrl;
        }
        assertArrayEquals(photo, new URL(url).openStream().readAllBytes());
    }

    @Test
    public void aHeadImagePickedFromTheAlbumIsCroppedUploadedAndStaysInTheAlbum() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        Files.write(picture.toPath(), "a picture of the doctor".getBytes("UTF-8"));
        // The list is cleared first so the album holds only this picture, and pickTheAlbumsPicture
        // waits for exactly one.
        Gallery.paths.clear();
        Gallery.paths.add(picture.getPath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Activity info = openInfo(meTab(AppRunner.loginAs(AppRunner.newDoctor())));

        info.findViewById(R.id.headLayout).performClick();
        Activity select = AppRunner.next(info);
        pickTheAlbumsPicture(select);
        // The list is emptied right after the pick, so the tests after this one start with an
        // empty album.
        Gallery.paths.clear();
        // For a head image, picking from the album starts a crop instead of closing the picker.
        Intent crop = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers with a 35×35 bitmap in the "data" extra, which the picker uploads.
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(35, 35, Bitmap.Config.ARGB_8888)));
        // The picker closes once the cropped image is handled, so this is polled.
        assertTrue(AppRunner.waitFor(select::isFinishing));
        shadowOf(info).receiveResult(select.getIntent(), shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        String uploaded = info.getString(R.string.info_head_upload_ok);
        // The toast with info_head_upload_ok comes only when the server accepts the upload.
        assertTrue(AppRunner.waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast())));
        // the album's picture is the user's own: only the camera's file goes after a crop
        assertTrue(picture.exists());
    }

    @Test
    public void aVerifiedDoctorManagesReplyTemplatesAndPicksOneForAChat() throws Exception {
        // verifiedDoctor sets start to 1 on the new record before login, so the app sees it from
        // the start.
        Store.Doctor doctor = verifiedDoctor();
        Activity main = AppRunner.loginAs(doctor);
        // Item 6 of the toolkit grid opens the reply templates screen.
        main.findViewById(R.id.tab_toolkit).performClick();
        ((GridView) main.findViewById(R.id.toolkit_grid_view)).performItemClick(null, 6, 6);
        Activity models = AppRunner.next(main);
        assertTrue(models instanceof ModelActivity);
        ListView list = (ListView) models.findViewById(R.id.ptr);

        // addTemplate returns only after the new name shows in the list, so the rows are read in
        // the order they were added.
        addTemplate(models, "复诊", "请按时复诊");
        addTemplate(models, "用药", "饭后服用");
        assertEquals(Arrays.asList("复诊", "用药"), rows(list));

        // In normal mode, clicking a row opens it for editing.
        row(list, 0).performClick();
        Activity edit = AppRunner.next(models);
        ((EditText) edit.findViewById(R.id.model_content)).setText("请下周一复诊");
        titleRight(edit);
        assertTrue(AppRunner.waitFor(edit::isFinishing));

        // The title button puts the list in a mode where clicking a row deletes that template.
        titleRight(models);
        row(list, 1).performClick();
        // Deleting goes through the server, so the list is polled until only the first template is
        // left.
        assertTrue(AppRunner.waitFor(() -> rows(list).equals(Arrays.asList("复诊"))));

        // the chat's template button opens the list in pick mode
        Activity pick = AppRunner.start(ModelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModelActivity.class).putExtra("selectModel", true));
        ListView pickList = (ListView) pick.findViewById(R.id.ptr);
        assertTrue(AppRunner.waitFor(() -> rows(pickList).size() == 1));
        // In pick mode the title button sends a broadcast carrying the template's content, the
        // edited text here.
        titleRight(pick);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the one made by the pick.
        Intent chosen = sent.get(sent.size() - 1);
        assertEquals("com.speedtong.example.ui.me.SELECTMODEL", chosen.getAction());
        assertEquals("请下周一复诊", chosen.getStringExtra("model"));
    }

    @Test
    public void aTemplateGoneFromTheServerStaysListedAndDeletingStillWorks() throws Exception {
        Store.Doctor doctor = verifiedDoctor();
        AppRunner.loginAs(doctor);
        Activity models = AppRunner.start(ModelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModelActivity.class));
        ListView list = (ListView) models.findViewById(R.id.ptr);
        // Two templates exist before the checks below.
        addTemplate(models, "一", "1");
        addTemplate(models, "二", "2");

        models.findViewById(R.id.add_model).performClick();
        Activity add = AppRunner.next(models);
        titleRight(add);
        // A template with no title is refused with a toast.
        assertEquals("模板标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.model_name)).setText("长");
        ((EditText) add.findViewById(R.id.model_content)).setText(new String(new char[201]).replace('\0', '字'));
        titleRight(add);
        assertEquals("模板内容不能超过200个字", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Neither refused save reached the server, so the doctor still has two templates.
        assertEquals(2, templatesOf(doctor));

        // table gives the live map of the server's templates, so it is changed under its own lock.
        Map<String, JSONObject> templates = AppRunner.backend().getStore().table("replyTemplates");
        synchronized (templates) { // deleted on another phone
            templates.values().removeIf(t -> doctor.id.equals(t.optString("doctorId")));
        }
        // The title button switches the list to delete mode.
        titleRight(models);
        // Deleting a template the server no longer has shows a loading dialog, and the test waits
        // until it goes away.
        row(list, 0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.waitFor(() -> !loading.isShowing()));
        // After that failed delete both rows are still listed, as they were.
        assertEquals(Arrays.asList("一", "二"), rows(list));
        // Adding a template reloads the list from the server, which now holds only the new one.
        addTemplate(models, "三", "3");
        assertEquals(Arrays.asList("三"), rows(list));
        // The list is still in delete mode, so this click removes the row and the list empties.
        row(list, 0).performClick();
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == 0));
    }

    @Test
    public void settingsCheckForAnUpgradeDownloadItShowAboutAndLogOut() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = meTab(AppRunner.loginAs(doctor));
        // settle waits for the login's first load, so its late answers do not interfere with the
        // upgrade check.
        settle(main);
        main.findViewById(R.id.settinglayout).performClick();
        Activity settings = AppRunner.next(main);

        settings.findViewById(R.id.aboutUs).performClick();
        Activity about = AppRunner.next(settings);
        assertTrue(about instanceof AboutActivity);
        // The about screen's app name line carries the version string.
        assertTrue(text(about, R.id.appName).contains("1.0"));

        settings.findViewById(R.id.update).performClick();
        // Nothing newer is published yet, so the check ends in a toast saying the app is current.
        assertTrue(AppRunner.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));

        // Random(7) gives the same 300000 bytes on every run; the installed file is compared with
        // them below.
        byte[] apk = new byte[300000];
        new java.util.Random(7).nextBytes(apk);
        // The notes are split at the semicolon, and the dialog's content2 shows the part after it.
        AppRunner.backend().getStore().publishVersion(2, "1.1", "新版本;更快的聊天", false, "doctor-1.1.apk", apk);
        settings.findViewById(R.id.update).performClick();
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && "更快的聊天".equals(text(ShadowDialog.getLatestDialog(), R.id.content2))));
        // The positive button asks for UpgradeService; Robolectric only records the service start,
        // so the service is built and started by hand with start id 1.
        dialogButton(R.id.positive);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UpgradeService.class, download).create().startCommand(0, 1);
        // The download has finished once an ACTION_VIEW activity is started; peek leaves that
        // intent for the next line to take.
        assertTrue(AppRunner.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        }));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The file behind the install intent's data URI holds exactly the published bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // Logging out is confirmed through the dialog's right button; the settings screen then
        // starts LoginActivity and the user is no longer logged in.
        settings.findViewById(R.id.loginOut).performClick();
        dialogButton(R.id.right_btn);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogined());
    }

    @Test
    public void sharingTheAppGoesToWeChatWhichIsNotInstalledHere() throws Exception {
        Activity main = meTab(AppRunner.loginAs(AppRunner.newDoctor()));
        main.findViewById(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        GridView gv = (GridView) share.findViewById(R.id.gv);
        // The share dialog offers two targets.
        assertEquals(2, gv.getAdapter().getCount());
        // The first target's app is not installed in the test environment, so the app answers with
        // a toast.
        gv.performItemClick(null, 0, 0);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppointmentBookedOnTheDoctorListShowsInMyAppointments() throws Exception {
        Store store = AppRunner.backend().getStore();
        Store.Doctor expert = AppRunner.newDoctor();
        Store.Doctor doctor = AppRunner.newDoctor();
        // addPatient returns JSON holding the new patientId.
        String patient = ContactEndpoints.addPatient(store, "赵六", "13700000001").getString("patientId");
        // befriend links the patient to the doctor, so the patient is offered in the booking form.
        ContactEndpoints.befriend(store, doctor, patient);
        Activity main = AppRunner.loginAs(doctor);
        main.findViewById(R.id.tab_toolkit).performClick();
        // idle runs the tab switch's pending work before the grid item is clicked.
        AppRunner.idle();
        ((GridView) main.findViewById(R.id.toolkit_grid_view)).performItemClick(null, 0, 0); // 代预约
        // The booking screen is a web screen, so the page it loaded is fetched directly with the
        // app's cookies.
        URL doctors = new URL(urlOf(AppRunner.next(main)));
        String list = page(doctors, null);
        // The form lists the doctor's patients as options, this one among them.
        assertTrue(list.contains("<option value=\"" + patient + "\">赵六</option>"));
        // The regex finds the form whose hidden expertId is the expert's and captures its action.
        Matcher form = Pattern.compile("action=\"([^\"]+)\"><input type=\"hidden\" name=\"expertId\" value=\""
                + expert.id + "\"").matcher(list);
        assertTrue(form.find());
        // The action is resolved against the list page's URL and the booking is posted to it.
        page(new URL(doctors, form.group(1)), "expertId=" + expert.id + "&patientId=" + patient + "&date=2026-09-01");

        // My appointments is another web screen; its page lists the booking as date, patient, a
        // fixed word and expert name.
        meTab(main).findViewById(R.id.my_bespeak).performClick();
        String mine = page(new URL(urlOf(AppRunner.next(main))), null);
        assertTrue(mine, mine.contains("2026-09-01 赵六 预约 " + expert.name));
    }

    // ------------------------------------------------------------------ helpers

    /** On the picture picker: the album, its only picture, and the album's title button that takes it. */
    private static void pickTheAlbumsPicture(Activity select) throws Exception {
        // select_img opens the album as a new activity.
        select.findViewById(R.id.select_img).performClick();
        Activity album = AppRunner.next(select);
        GridView grid = (GridView) album.findViewById(R.id.albumGrid);
        // The album loads its pictures from Gallery after it opens, so the test waits for exactly
        // one.
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 1));
        grid.performItemClick(null, 0, 0);
        titleRight(album);
        // idle lets the picker handle the album's result before the caller reads it.
        AppRunner.idle();
    }

    /** The address a web screen (FamousDoctorActivity) loaded. */
    private static String urlOf(Activity web) {
        // The WebView is the first child of webContainer, and its shadow keeps the last URL
        // loaded.
        return shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.webContainer)).getChildAt(0)).getLastLoadedUrl();
    }

    /** A page as the WebView gets it, with the cookies the app set; with a form, the form posted to it. */
    private static String page(URL url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // String.valueOf turns a missing cookie into the text null instead of passing a null
        // value.
        c.setRequestProperty("Cookie", String.valueOf(android.webkit.CookieManager.getInstance().getCookie(url.toString())));
        if (form != null) {
            // With doOutput set, writing a body sends the request as a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // The response body is read whole as UTF-8.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * MediaStore as Android hands it to the app: the gallery's images (the album reads their DATA column),
     * and new entries for a camera to write its photo into (see takePhoto).
     */
    public static class Gallery extends ContentProvider {
        /**
         * paths is static, so it is shared by every provider instance and the tests, which fill it
         * before registering the provider.
         */
        static final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection only DATA is a column, and MatrixCursor ignores the _ID value
            // added for a column it lacks.
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String path : paths) {
                // The id is the path's 1-based position, e.g. [a, b] gives a=1, b=2; indexOf finds
                // the first match, so a repeated path repeats its id.
                cursor.newRow().add(MediaStore.Images.Media._ID, paths.indexOf(path) + 1).add(MediaStore.Images.Media.DATA, path);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert gets its own URI from nanoTime, so every camera try has a distinct
            // output entry.
            return Uri.withAppendedPath(uri, String.valueOf(System.nanoTime()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete reports one row removed but leaves paths and the files as they are.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Store.Doctor verifiedDoctor() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        synchronized (AppRunner.backend().getStore()) {
            // start is set under the store's lock, as all changes to backend records are.
            doctor.start = 1;
        }
        return doctor;
    }

    /** Waits until the main screen's first load after the login is over (its answers come in late). */
    private static void settle(Activity main) throws Exception {
        // The flag defaults to true when absent, so the wait lasts until the app has written
        // false.
        assertTrue(AppRunner.waitFor(() -> !main.getSharedPreferences("launcher", 0)
                .getBoolean("loginSuccessfulRequestNewWork", true)));
    }

    private static Activity meTab(Activity main) {
        // Clicking the tab and going idle shows the me tab; the same main activity is returned for
        // chaining.
        main.findViewById(R.id.tab_me).performClick();
        AppRunner.idle();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        TextView view = (TextView) d.findViewById(id);
        // A missing view gives an empty string, so polls on a dialog that is not yet the right one
        // go on instead of failing.
        return view == null ? "" : view.getText().toString();
    }

    /** Opens the profile from the me tab, once it has the server's answer. */
    private static Activity openInfo(Activity main) throws Exception {
        main.findViewById(R.id.my_info).performClick();
        Activity info = AppRunner.next(main);
        // A non-empty hospital marks that the server's profile answer has arrived.
        assertTrue(AppRunner.waitFor(() -> text(info, R.id.hospitalText).length() > 0));
        return info;
    }

    /** The camera stores the photo in the MediaStore entry the intent names. */
    private static void takePhoto(Activity from, Intent camera, byte[] photo) {
        // The stream is registered for the EXTRA_OUTPUT URI, so the app reading that URI gets
        // these bytes.
        shadowOf(from.getContentResolver()).registerInputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(photo));
    }

    /** The certificate screen, through the gate of a row only a verified doctor may use. */
    private static Activity openVerify(Activity main) throws Exception {
        // The price row is gated; the dialog's right button leads on to VerifyActivity.
        main.findViewById(R.id.price_layout).performClick();
        dialogButton(R.id.right_btn);
        Activity verify = AppRunner.next(main);
        assertTrue(verify instanceof VerifyActivity);
        return verify;
    }

    private static void titleRight(Activity a) {
        // The right button is found inside the title view, as each screen has its own title bar.
        a.findViewById(R.id.title).findViewById(R.id.lyRight).performClick();
    }

    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // idle runs what the click posted before the caller goes on.
        AppRunner.idle();
    }

    /** Opens a Modify* screen from the row, types the text, saves and hands the result back. */
    private static void edit(Activity info, int row, int field, String text) throws Exception {
        info.findViewById(row).performClick();
        Activity modify = AppRunner.next(info);
        ((EditText) modify.findViewById(field)).setText(text);
        titleRight(modify);
        assertTrue(AppRunner.waitFor(modify::isFinishing));
        // The editor's result goes to the profile by hand, keyed by the intent that started the
        // editor.
        shadowOf(info).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(),
                shadowOf(modify).getResultIntent());
        closeInfo(info);
    }

    /** Back from the profile to the me tab, which refreshes when something changed. */
    private static void closeInfo(Activity info) {
        // The profile is finished and its result code handed to the main screen from
        // TumourLauncher.getInstance, with no data.
        info.finish();
        Activity main = TumourLauncher.getInstance();
        shadowOf(main).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
    }

    /** Opens a picker from the row and picks the first entry other than the current one; returns it. */
    private static String pick(Activity info, int row, String current) throws Exception {
        info.findViewById(row).performClick();
        Activity picker = AppRunner.next(info);
        ListView list = (ListView) picker.findViewById(R.id.select_list);
        // Items are plain Strings or DoctorInfoBean entries, so the name is taken by type; with
        // [主任医师, 副主任医师] and current 主任医师, index 1 is picked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String name = item instanceof String ? (String) item
                    : ((com.welnetro.doctor.ui.me.bean.DoctorInfoBean) item).getName();
            if (!name.equals(current)) {
                list.performItemClick(null, i, i);
                assertTrue(AppRunner.waitFor(picker::isFinishing));
                closeInfo(info);
                return name;
            }
        }
        // If every entry equals the current value there is nothing to change, and the test fails.
        throw new AssertionError("nothing to pick");
    }

    private static Activity pickFirst(Activity picker) {
        ((ListView) picker.findViewById(R.id.select_list)).performItemClick(null, 0, 0);
        AppRunner.idle();
        return picker;
    }

    private static void addTemplate(Activity models, String name, String content) throws Exception {
        models.findViewById(R.id.add_model).performClick();
        Activity add = AppRunner.next(models);
        ((EditText) add.findViewById(R.id.model_name)).setText(name);
        ((EditText) add.findViewById(R.id.model_content)).setText(content);
        titleRight(add);
        assertTrue(AppRunner.waitFor(add::isFinishing));
        ListView list = (ListView) models.findViewById(R.id.ptr);
        // callActivityOnRestart makes the list reload as it does on return from the add screen;
        // the test then waits for the new name.
        new Instrumentation().callActivityOnRestart(models);
        assertTrue(AppRunner.waitFor(() -> rows(list).contains(name)));
    }

    /** The template names the list shows. */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Model items are taken, so other adapter items add no names.
            if (item instanceof com.welnetro.doctor.ui.me.bean.Model) {
                names.add(((com.welnetro.doctor.ui.me.bean.Model) item).getModelName());
            }
        }
        return names;
    }

    /** The clickable part of a template's row. */
    private static View row(ListView list, int index) {
        // Header views come first in the adapter, so index 0 maps to the position after them;
        // getView builds the row anew and its model_item is returned.
        int position = list.getHeaderViewsCount() + index;
        return list.getAdapter().getView(position, null, list).findViewById(R.id.model_item);
    }

    private static long templatesOf(Store.Doctor doctor) throws Exception {
        Map<String, JSONObject> templates = AppRunner.backend().getStore().table("replyTemplates");
        synchronized (templates) {
            // Counts the server's templates whose doctorId is this doctor's, under the table's
            // lock.
            return templates.values().stream().filter(t -> doctor.id.equals(t.optString("doctorId"))).count();
        }
    }
}
