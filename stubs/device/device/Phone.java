/*
 * Device stand-in: the host's part of running this app here, where there is no phone. Under
 * Robolectric it starts the app as Android would (the launcher activity from the manifest),
 * keeps the main looper running in real time, starts the activities and services the app asks
 * for, ends the finished ones, and stands in for a user's fingers (tap, long-press, type, drag,
 * back). It also does an embedding app's part: it opens a screen by its class name (an activity of
 * the manifest, or a fragment shown full-screen in its own plain activity, FragmentHost).
 * Device (the start command) and the tests drive the app through it.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class Phone {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Screens started for a result: when they end, the screen below gets it. */
    private final Set<Activity> forResult = new HashSet<>();
    private final List<Intent> resultsAsked = new ArrayList<>();
    /** The services running, one of a class, kept as the system keeps a started service. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private long lastPump = System.currentTimeMillis();

    /** Starts the app from its launcher activity, as a tap on its icon does. */
    public static Phone launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        Phone phone = new Phone();
        phone.start(launch);
        return phone;
    }

    /** Opens a screen directly, as another app's intent would. */
    public static Phone open(Class<? extends Activity> type) {
        Phone phone = new Phone();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), type));
        return phone;
    }

    /**
     * Opens a screen by its class name (or an activity by its simple name) as an embedding app
     * does: an activity of the manifest by its intent, a fragment full-screen in FragmentHost.
     * False when there is no such screen.
     */
    public boolean open(String name) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.equals(name) || info.name.endsWith("." + name)) {
                    open(new Intent().setClassName(app, info.name));
                    return true;
                }
            }
            Class<?> type = Class.forName(name);
            if (!Fragment.class.isAssignableFrom(type)) {
                return false;
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            return false;
        }
        // the embedding app's own activity, as its manifest would declare it
        ActivityInfo host = new ActivityInfo();
        host.name = FragmentHost.class.getName();
        host.packageName = app.getPackageName();
        host.applicationInfo = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(host);
        open(new Intent(app, FragmentHost.class).putExtra(FragmentHost.FRAGMENT, name));
        return true;
    }

    /**
     * Opens the screen of an intent that an embedding app sends, its extras handed over as
     * Android hands them (through a parcel).
     */
    public void open(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        start(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    /** The activity on top. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the app in real time until the condition holds or the time is up; says which. */
    public boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        pump();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            pump();
        }
        return true;
    }

    /** Runs the app in real time for this long. */
    public void settle(long millis) throws InterruptedException {
        waitFor(millis, () -> false);
    }

    /** Moves the looper's clock on by the real time gone, then starts, ends and resumes screens. */
    public void pump() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastPump)));
        lastPump = now;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            startService(intent);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            for (ShadowActivity.IntentForResult started; !stack.isEmpty()
                    && (started = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                if (started.requestCode >= 0) {
                    resultsAsked.add(started.intent);
                }
            }
            Activity caller = stack.isEmpty() ? null : top();
            start(intent);
            if (resultsAsked.removeIf(intent::filterEquals) && top() != caller) {
                forResult.add(top());
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                close(i);
            }
        }
    }

    /** The text of the latest toast shown, or null. */
    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Taps the view with this id name or text (the finger's touch down and up, then the click);
     * false when none is shown.
     */
    public boolean tap(String key) {
        return touch(find(key), false);
    }

    public boolean longPress(String key) {
        return touch(find(key), true);
    }

    /** Long-presses this view (e.g. a row of a list whose texts keep changing). */
    public boolean longPress(View view) {
        return touch(view, true);
    }

    /** Types text into the field with this id name or text; false when there is none. */
    public boolean type(String key, String text) {
        View view = find(key);
        if (!(view instanceof EditText)) {
            return false;
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        return true;
    }

    /**
     * Drags the row that shows FROM onto the row that shows TO (ids or texts): the finger presses
     * the row at its right end, where drag handles sit, moves to the other row and lifts.
     */
    public boolean drag(String from, String to) {
        View start = find(from);
        View end = find(to);
        if (start == null || end == null) {
            return false;
        }
        View row = start;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        if (!(row.getParent() instanceof AbsListView)) {
            return false;
        }
        AbsListView list = (AbsListView) row.getParent();
        int[] at = new int[2];
        int[] target = new int[2];
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        row.getLocationInWindow(at);
        end.getLocationInWindow(target);
        float x = row.getRight() - row.getPaddingRight() - 8 * row.getResources().getDisplayMetrics().density;
        float y = at[1] - origin[1] + row.getHeight() / 2f;
        float y2 = target[1] - origin[1] + end.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        finger(list, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            finger(list, down, MotionEvent.ACTION_MOVE, x, y + (y2 - y) * step / 5);
        }
        finger(list, down, MotionEvent.ACTION_UP, x, y2);
        return true;
    }

    public void back() {
        top().onBackPressed();
    }

    /** The texts shown, topmost window first, one list a window. */
    public List<List<String>> texts() {
        List<List<String>> windows = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<String> texts = new ArrayList<>();
            texts(roots.get(i), texts);
            windows.add(texts);
        }
        return windows;
    }

    /** Whether some window shows this text. */
    public boolean shows(String text) {
        for (List<String> window : texts()) {
            for (String shown : window) {
                if (shown.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The view with this id name, else the first shown text (or empty field's hint) that equals
     * it, topmost window first; one within the screen before one scrolled or paged off it.
     */
    public View find(String key) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        List<View> roots = roots();
        for (boolean onScreen : new boolean[] {true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = findText(roots.get(i), id, key, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the windows shown into a PNG file. */
    public void screenshot(File file) throws IOException {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        View screen = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private boolean touch(View view, boolean longPress) {
        if (view == null) {
            return false;
        }
        // A row of a list is clicked or long-pressed through its list, as a finger on it would.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (longPress ? child.isLongClickable() : child.isClickable()) {
                break;
            }
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                long id = list.getItemIdAtPosition(position);
                if (longPress) {
                    ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "performLongPress",
                            ReflectionHelpers.ClassParameter.from(View.class, child),
                            ReflectionHelpers.ClassParameter.from(int.class, position),
                            ReflectionHelpers.ClassParameter.from(long.class, id));
                } else {
                    press(child, view);
                    list.performItemClick(child, position, id);
                }
                return true;
            }
        }
        View target = view;
        while (!(longPress ? target.isLongClickable() : target.isClickable()) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (longPress) {
            target.performLongClick();
        } else {
            press(target.isClickable() ? target : view, view);
            target.performClick();
        }
        return true;
    }

    /**
     * A finger's touch down and up on the view, in the middle of the one found inside it; the
     * click that the view queues on the up is taken back, as the caller clicks it.
     */
    private static void press(View view, View found) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        found.getLocationInWindow(at);
        float x = at[0] - origin[0] + found.getWidth() / 2f;
        float y = at[1] - origin[1] + found.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        finger(view, down, MotionEvent.ACTION_DOWN, x, y);
        finger(view, down, MotionEvent.ACTION_UP, x, y);
        try {
            Field field = View.class.getDeclaredField("mPerformClick");
            field.setAccessible(true);
            view.removeCallbacks((Runnable) field.get(view));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void finger(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The first view shown with the id, or a text or hint equal to the key. */
    private View findText(View view, int id, String text, boolean onScreen) {
        if (!view.isShown()) {
            return null;
        }
        boolean matches = (id != 0 && view.getId() == id) || (view instanceof TextView
                && (text.equals(String.valueOf(((TextView) view).getText()).trim())
                || text.equals(String.valueOf(((TextView) view).getHint()))));
        if (matches && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), id, text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void texts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
            if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (!text.isEmpty()) {
                texts.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void start(Intent intent) {
        if (intent.getComponent() == null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            allow();
            return;
        }
        if (intent.getComponent() == null) {
            noApp(intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            turn(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            System.out.println("! cannot start " + intent);
        }
    }

    /** An intent for another app (a browser, a dialler): this phone has none, so it prints it. */
    static void noApp(Intent intent) {
        System.out.println("! no app here to open " + intent.getAction() + " " + intent.toUri(0));
    }

    /** Prints the intents for other apps asked for but not yet handled (when the app ends itself). */
    static void drainOtherApps() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null) {
                noApp(intent);
            }
        }
    }

    /** Turns the phone as the activity's manifest entry asks (landscape or back upright). */
    private static void turn(ActivityInfo info) {
        boolean landscape = info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
    }

    /** The user allows what the screen on top asked for. */
    private void allow() {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity activity = controller.get();
        boolean result = forResult.remove(activity);
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (index == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (result) {
                shadowOf(below.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            turn(below.get().getActivityInfo());
            below.restart().resume();
        }
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> running = services.get(type);
            if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                services.put(type, Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } else {
                running.withIntent(intent).startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            System.out.println("! cannot start " + intent);
        }
    }

    /** The windows shown: the current activity's and those opened over it (dialogs, popups). */
    private List<View> roots() {
        Object global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        if (!stack.isEmpty()) {
            int top = roots.indexOf(top().getWindow().getDecorView());
            roots = roots.subList(Math.max(0, top), roots.size());
        }
        roots.removeIf(root -> !root.isShown());
        return roots;
    }
}
