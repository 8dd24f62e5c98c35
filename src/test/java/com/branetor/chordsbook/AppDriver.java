/*
 * A JUnit rule that starts the chord server on a fixed port before each test, then stops it and
 * closes the provider's database afterwards. A test launches an activity with launch, then calls
 * settle. settle runs the services the app started and launches the activities it requested,
 * keeping top pointed at the newest screen. The static helpers find and tap shown texts, collect
 * the visible text, and draw or save screenshots.
 */
package com.branetor.chordsbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import com.branetor.chordsbook.providers.ChordsContract;
import com.branetor.chordsbook.providers.ChordsProvider;
import com.branetor.chordsbook.services.ChordService;

import chordserver.ChordServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the system's part for the app under Robolectric: runs the services and starts the
 * activities that the app asks for, and reads what the screen shows.
 */
public final class AppDriver extends ExternalResource {

    public static final int SERVER_PORT = 18631;

    /**
     * The activity most recently launched or recreated, which settle returns.
     */
    public Activity top;
    public ActivityController<? extends Activity> controller;
    public ChordServer server;

    @Override
    protected void before() throws Throwable {
        // the app leaves some cursors to the garbage collector; their warnings would bury the output
        CloseGuard.setEnabled(false);
        server = ChordServer.start(SERVER_PORT);
    }

    @Override
    protected void after() {
        server.stop();
        try {
            closeProvider();
        } catch (Exception e) {
            // The checked exception from closeProvider is wrapped because after cannot throw it.
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<T> started = Robolectric.buildActivity(activityClass, intent).setup();
        controller = started;
        T activity = started.get();
        top = activity;
        return activity;
    }

    /** Recreates the last launched activity, as a rotation does. */
    public Activity recreate() {
        top = controller.recreate().get();
        return top;
    }

    /** Lets the app work until it has been quiet for half a second (at most 20 s). */
    @SuppressWarnings("unchecked")
    public Activity settle() throws Exception {
        int quiet = 0;
        // A round with no started service or activity adds one to quiet, and any such work resets
        // it to zero. Twenty quiet rounds of about 25 ms each end the loop. For example, one
        // service start followed by nothing ends after that round and twenty more.
        for (long end = System.currentTimeMillis() + 20000; quiet < 20 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app()).getNextStartedService();
            Intent activity = shadowOf(app()).getNextStartedActivity();
            if (service != null) {
                // The service runs on this thread to completion, so its results are in place
                // before the next round.
                Robolectric.buildIntentService(ChordService.class, service).create().handleIntent();
            }
            // Intents without a component are taken off the queue but not launched, and they still
            // reset the quiet count.
            if (activity != null && activity.getComponent() != null) {
                launch((Class<Activity>) Class.forName(activity.getComponent().getClassName()), activity);
            }
            quiet = service != null || activity != null ? 0 : quiet + 1;
            Thread.sleep(25);
        }
        return top;
    }

    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms for up to 10 s, and returns false if the condition never held.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Taps the list row that shows the text. */
    public static void tapRow(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the AdapterView's direct child, because positions are only
        // known for those. The text must be shown and must lie inside such a row.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view with the text, or null. */
    public static View find(View view, String text) {
        // A hidden view hides all its children, so the search skips the whole subtree. The first
        // match in depth-first child order wins.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals also compares styled text by its characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that the screen shows, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewPager) {
            // a page indicator draws these titles
            PagerAdapter pages = ((ViewPager) view).getAdapter();
            // For titles A and B this adds "[A] [B] " and a line break, and a missing title prints
            // as null.
            for (int i = 0; i < pages.getCount(); i++) {
                text.append("[").append(pages.getPageTitle(i)).append("] ");
            }
            text.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the screen, running its view animations one step. */
    public static Bitmap screenshotBitmap(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because Bitmap.createBitmap rejects a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        Bitmap bitmap = screenshotBitmap(activity);
        // The path is relative to the working directory, and an existing file with that name is
        // overwritten.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** Closes the provider's database. */
    public static void closeProvider() throws Exception {
        // The client is released by try-with-resources. getLocalContentProvider returns the
        // provider object in this process, and its private mOpenHelper field is read by
        // reflection.
        try (ContentProviderClient client = app().getContentResolver().acquireContentProviderClient(ChordsContract.AUTHORITY)) {
            Field helper = ChordsProvider.class.getDeclaredField("mOpenHelper");
            helper.setAccessible(true);
            ((SQLiteOpenHelper) helper.get(client.getLocalContentProvider())).close();
        }
    }
}
