package com.sellano.fitday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sellano.fitday.communication.ServerSession;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.services.stopwatch.StopwatchService;
import com.sellano.fitday.ui.fragments.HomeDayFragment;
import com.sellano.fitday.ui.views.VerticalViewPager;
import com.sellano.fitday.ui.views.slidemenu.RowItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric from its launcher as a device would, and lets a test (or the
 * start) use its screens as a user does. It keeps the task's screens: each activity the app starts
 * is built from its Intent and shown above the last; finished ones go, handing their result to the
 * screen below when it asked for one. The main looper runs while it waits, and AsyncTasks work on
 * their own threads meanwhile.
 */
public class AppDriver {

    public static final long TIMEOUT_MS = 30000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> screens = new ArrayDeque<Screen>();

    /** An activity of the task, with the request code it was started for (-1: no result wanted). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public AppDriver() {
        // Android's part: the stopwatch service, once made, is handed to whoever binds it
        StopwatchService service = Robolectric.buildService(StopwatchService.class).create().get();
        Intent intent = new Intent(app, StopwatchService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StopwatchService.class), service.onBind(intent));
        // and its media store, which a camera request asks to scan the photo's file
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    /** Android's media store as far as a camera request needs it: a scanned file keeps its file URI. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the launcher's screen, as a tap on the app's icon does. */
    public Activity start() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
    }

    /** Opens a screen from outside the app, as the system does for a tapped notification. */
    public Activity startFrom(Intent intent) {
        return open(intent, -1);
    }

    /** The screen on top. */
    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /**
     * Waits for the next screen the app opens (or for the one below when this one closes) and shows
     * it; null when the last screen closed.
     */
    public Activity next() {
        if (!waitForNext(TIMEOUT_MS)) {
            throw new AssertionError("no screen opened after " + current() + "; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        return showNext();
    }

    /** Whether the app opened a screen, or closed the top one, within ms (of real time). */
    public boolean waitForNext(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!(shadowOf(app).peekNextStartedActivity() == null ? current().isFinishing()
                // a start from a worker thread (SplashActivity's import) may be logged in one list only yet
                : shadowOf(current()).peekNextStartedActivityForResult() != null)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** The request the top screen made to another app (camera, gallery), taken off unanswered. */
    private ShadowActivity.IntentForResult outsideRequest() {
        waitFor("a request to another app", () -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).getNextStartedActivity();
        return shadowOf(current()).getNextStartedActivityForResult();
    }

    /**
     * Answers the camera-or-gallery choice the top screen opened (BitmapUtils.capturePhoto) as the
     * camera does: a photo of one colour in the file it was asked to fill, and RESULT_OK.
     */
    public void takePhoto(int color) throws IOException {
        ShadowActivity.IntentForResult request = outsideRequest();
        Intent camera = (Intent) request.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        shadowOf(current()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        idle();
    }

    /** Backs out of the camera-or-gallery choice the top screen opened. */
    public void cancelCamera() {
        shadowOf(current()).callOnActivityResult(outsideRequest().requestCode, Activity.RESULT_CANCELED, null);
        idle();
    }

    /** The day page that Home's dashboard shows. */
    public HomeDayFragment dashboardDay() {
        Fragment base = ((FragmentActivity) current()).getSupportFragmentManager().findFragmentById(R.id.content_home);
        int page = ((VerticalViewPager) base.getView().findViewById(R.id.verticalviewpager)).getCurrentItem();
        return (HomeDayFragment) base.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.verticalviewpager + ":" + page);
    }

    /** Turns the device: the screen on top is re-created from its saved state; returns the new one. */
    public Activity rotate() {
        screens.peek().controller.recreate();
        idle();
        return current();
    }

    /** Presses Back; returns the screen then on top (null when the last one closed). */
    public Activity back() {
        current().onBackPressed();
        idle();
        return current().isFinishing() ? next() : current();
    }

    private Activity showNext() {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            // Robolectric logs every start in both lists, the second with its request code
            // a start from a worker thread (the splash after the import) reaches the second a moment later
            while (shadowOf(current()).peekNextStartedActivityForResult() == null) {
                Thread.yield();
            }
            return open(started, shadowOf(current()).getNextStartedActivityForResult().requestCode);
        }
        Screen closed = screens.pop();
        closed.controller.pause().stop();
        if (!screens.isEmpty()) {
            if (closed.requestCode >= 0) {
                ShadowActivity result = shadowOf(closed.controller.get());
                shadowOf(current()).callOnActivityResult(closed.requestCode, result.getResultCode(), result.getResultIntent());
            }
            screens.peek().controller.restart().resume();
        }
        closed.controller.destroy();
        idle();
        return current();
    }

    private Activity open(Intent intent, int requestCode) {
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.peek().controller;
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        controller.setup();
        if (below != null) {
            below.stop();
            // as Android does when another screen covers it
            below.saveInstanceState(new Bundle());
        }
        screens.push(new Screen(controller, requestCode));
        idle();
        // screens that finished as they opened this one
        Iterator<Screen> it = screens.iterator();
        it.next();
        while (it.hasNext()) {
            Screen screen = it.next();
            if (screen.controller.get().isFinishing()) {
                screen.controller.destroy();
                it.remove();
            }
        }
        return current();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A little time passes, on the main looper's clock and for the worker threads. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets time pass until the condition holds; fails after TIMEOUT_MS. */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /**
     * Waits for the app's AsyncTasks to end and delivers their results, so that none reaches the
     * next test (Robolectric keeps the main looper from one test to the next).
     */
    public static void settle() {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            waitFor("the tasks to end", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
            step();
        } while (tasks.getActiveCount() > 0);
    }

    public interface Condition {
        boolean holds();
    }

    public <T extends View> T view(int id) {
        @SuppressWarnings("unchecked")
        T view = (T) current().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceName(id) + " on " + current());
        }
        return view;
    }

    /** The text a TextView of the screen on top shows. */
    public String text(int id) {
        return text(current().getWindow().getDecorView(), id);
    }

    /** The text a TextView under root shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list, once its adapter holds count rows. */
    public static ListView loaded(final ListView list, final int count) {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    public void type(int id, String text) {
        EditText edit = view(id);
        edit.setText(text);
        idle();
    }

    public void click(int id) {
        click(view(id));
    }

    /** Taps the view; a user can't tap a disabled one. */
    public static void click(View view) {
        if (!view.isEnabled()) {
            throw new AssertionError("disabled: " + view);
        }
        view.performClick();
        idle();
    }

    /** Taps row position of a list; a user can't tap a disabled row. */
    public static void clickRow(ListView list, int position) {
        if (!list.getAdapter().isEnabled(position)) {
            throw new AssertionError("row " + position + " is disabled");
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Touches the view and holds it for ms of the main looper's time, then lets go (a long press if ms is long). */
    public static void press(View view, long ms) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        idle();
    }

    /** The dashboard's page of the day shown (Home on top), once the day's (re)load has ended. */
    public View day() {
        final View page = dashboardDay().getView();
        waitFor("the day's load", () -> page.findViewById(R.id.top_info_box).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE);
        return page;
    }

    /**
     * Drags a finger across the view from its middle by dx, dy pixels, as a swipe does, then lets
     * the view settle.
     */
    public static void swipe(View view, float dx, float dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The list of the left (R.id.content_left_slider) or right menu (R.id.content_right_slider) of Home. */
    public ListView menu(int sliderId) {
        return ((ListFragment) ((FragmentActivity) current()).getSupportFragmentManager().findFragmentById(sliderId)).getListView();
    }

    /** Opens the left menu with its action-bar button and taps the entry of that id (LeftSlidingFragment's ids). */
    public void openLeftMenuItem(int entryId) {
        click(R.id.button_menu_left);
        ListView menu = menu(R.id.content_left_slider);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i) instanceof RowItem && ((RowItem) menu.getItemAtPosition(i)).getId() == entryId) {
                clickRow(menu, i);
                return;
            }
        }
        throw new AssertionError("no left menu entry " + entryId);
    }

    /** Opens the right menu with its action-bar button and taps its row at position. */
    public void openRightMenuItem(int position) {
        click(R.id.button_menu_right);
        clickRow(menu(R.id.content_right_slider), position);
    }

    /**
     * A new user, signed up on the server, connected and saved on the device as the sign-up screen
     * leaves it, so the app starts at Home. The profile holds the username and password.
     */
    public static UserProfile newConnectedUser(String prefix) throws Exception {
        UserProfile profile = ServerSession.profile(ServerSession.uniqueName(prefix));
        if (!ServerSession.signUp(profile).finished) {
            throw new AssertionError("sign-up failed");
        }
        ServerSession.connect();
        UserProfile.saveUser(profile);
        return profile;
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE...) of the dialog shown last. */
    public static void pressDialogButton(int which) {
        click(((AlertDialog) dialog()).getButton(which));
    }

    public static String latestToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types a username and password into the log-in screen and presses Log in. */
    public void pressLogIn(String username, String password) {
        type(R.id.edit_username, username);
        type(R.id.edit_password, password);
        click(R.id.button_log_in);
    }

    /** Logs in and waits for the next screen (Home). */
    public Activity logIn(String username, String password) {
        pressLogIn(username, password);
        return next();
    }

    /** Fills the first sign-up step with username and a body (birthday, height, weight in their dialogs). */
    public void fillSignUpFirstStep(String username) {
        type(R.id.edit_username, username);
        click(R.id.edit_birthday);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        click(R.id.edit_height);
        Dialog height = dialog();
        if (height.findViewById(R.id.edit_meters).getVisibility() == View.VISIBLE) {
            ((EditText) height.findViewById(R.id.edit_meters)).setText("1.7");
        } else {
            ((EditText) height.findViewById(R.id.edit_feet)).setText("5");
            ((EditText) height.findViewById(R.id.edit_inches)).setText("7");
        }
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        click(R.id.edit_weight);
        ((EditText) dialog().findViewById(R.id.edit_weight)).setText("150");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** The second step's fields, terms accepted. */
    public void fillSignUpFinalStep(String email, String password, String repeat) {
        type(R.id.edit_email, email);
        type(R.id.edit_password, password);
        type(R.id.edit_password_repeat, repeat);
        if (!((Switch) view(R.id.switch_accept)).isChecked()) {
            click(R.id.switch_accept);
        }
    }

    /** From the log-in screen: signs a new user up in the app's two steps; returns the screen it ends on (Home). */
    public Activity signUp(String username, String password) {
        click(R.id.text_sign_up);
        next();
        fillSignUpFirstStep(username);
        click(R.id.button_next);
        next();
        fillSignUpFinalStep(username + "@example.com", password, password);
        click(R.id.button_sign_up);
        return next();
    }
}
