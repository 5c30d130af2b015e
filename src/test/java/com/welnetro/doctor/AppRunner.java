/*
 * Drives the app under Robolectric the way a device would. It starts the backend once and points
 * the "doctor.server" system property at it. It resolves the launcher activity through the package
 * manager, then follows each started intent by building the named class with that intent. loginAs
 * chains these steps through the login screen, and waitFor pumps the main looper while polling a
 * condition so network replies can arrive. Doctors and groups are written straight into the
 * backend's Store rather than through the app, and screenshot renders a window into a PNG file.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Backend;
import standin.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android does: the stand-in backend on this machine, the application class and
 * the activity that the manifest's MAIN/LAUNCHER intent names, then each activity it starts.
 */
public final class AppRunner {

    /**
     * Shared by every test in the JVM and created by the first backend() call.
     */
    private static Backend backend;

    private AppRunner() {
    }

    /** The stand-in backend, started once; the app's server setting points at it. */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
            // The property is set only once, right after the start, so every later launch reads
            // the same address.
            System.setProperty("doctor.server", backend.getNet());
        }
        return backend;
    }

    /**
     * Counter behind unique phone numbers for the whole run.
     */
    private static final AtomicInteger phones = new AtomicInteger();

    /**
     * A doctor whose profile is complete, registered in the stand-in backend (not through the app),
     * with the password "abc12345".
     */
    public static Store.Doctor newDoctor() throws Exception {
        Store store = backend().getStore();
        // Eight zero-padded digits follow 139, so the third doctor gets 13900000003; substring(7)
        // keeps the last four digits, giving the name 医生0003.
        String phone = String.format("139%08d", phones.incrementAndGet());
        Store.Doctor doctor = store.addDoctor(phone, "abc12345");
        // The profile fields change while the store's monitor is held.
        synchronized (store) {
            doctor.stateType = "1";
            doctor.name = "医生" + phone.substring(7);
            doctor.hospital = "第一医院";
            doctor.department = "肿瘤科";
            doctor.title = "主任医师";
        }
        return doctor;
    }

    /** A work group as the group endpoints keep it: the first doctor is its admin. */
    public static String group(String name, Store.Doctor... doctors) throws Exception {
        Store store = backend().getStore();
        // Each member gets an empty joinTime and showInContacts "1". adminId reads doctors[0], so
        // calling with no doctors throws ArrayIndexOutOfBoundsException after the list is built.
        String id = store.nextId();
        org.json.JSONArray list = new org.json.JSONArray();
        for (Store.Doctor d : doctors) {
            list.put(new org.json.JSONObject().put("doctorId", d.id).put("joinTime", "").put("showInContacts", "1"));
        }
        store.table("groups").put(id, new org.json.JSONObject().put("groupId", id).put("groupName", name)
                .put("adminId", doctors[0].id).put("rlGroupId", "g" + id).put("doctors", list)
                .put("left", new org.json.JSONArray()));
        return id;
    }

    /** Starts the app and logs in as the doctor through the login screen; returns the main screen. */
    public static Activity loginAs(Store.Doctor doctor) throws Exception {
        // a doctor logged in by an earlier test of the class logs out first; the welcome pages were seen before
        com.welnetro.doctor.ui.user.UserManager.getInstance().logout();
        RuntimeEnvironment.getApplication().getSharedPreferences("launcher", 0).edit()
                .putBoolean("first_launch", false).commit();
        // Whatever the launcher starts first is taken as the login screen, which the phone and
        // password fields below rely on.
        Activity login = next(launch());
        ((android.widget.EditText) login.findViewById(R.id.edtPhone)).setText(doctor.phone);
        ((android.widget.EditText) login.findViewById(R.id.edtPassword)).setText("abc12345");
        while (shadowOf(login).getNextStartedActivity() != null) {
            // an earlier screen's start (a logout's login screen) is not the one that this login makes
        }
        // The queue of started intents was drained just above, so the next one seen is the login's
        // result.
        login.findViewById(R.id.btnLogin).performClick();
        final Activity from = login;
        // peek leaves the intent in place for next to consume; the wait covers the login reply
        // from the network.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Starts the launcher activity named by the manifest. */
    public static Activity launch() throws Exception {
        backend();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // The first match is taken; with no launcher entry, get(0) throws.
        Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
        return start(launcher.asSubclass(Activity.class), main);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, and the following idle runs
        // work it posted to the main looper.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static Activity next(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so each start is followed once; null means
        // nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return start(type, intent);
    }

    /** Runs the main thread's queue until the condition holds (replies come in from the network). */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked after every idle, so it returns as soon as the condition holds;
        // false means it never held in 500 rounds.
        for (int i = 0; i < 500; i++) { // 10 s and more: a loaded CI machine answers slowly
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves what the activity shows as a PNG. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // A decor view that was never laid out has width 0, so 480×800 is used. Measuring and
        // laying out at exactly that size lets draw render it.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and missing folders are created first.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
