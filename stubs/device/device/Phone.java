/*
 * Device stand-in: the host's part of running this app here, where there is no phone. Under
 * Robolectric it starts the app as Android would (the launcher activity from the manifest),
 * keeps the main looper running in real time, starts the activities and services the app asks
 * for, ends the finished ones, and stands in for a user's fingers (tap, long-press, type, back).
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Phone {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private long lastPump = System.currentTimeMillis();

    /** Starts the app from its launcher activity, as a tap on its icon does. */
    public static Phone launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        Phone phone = new Phone();
        phone.open(launch);
        return phone;
    }

    /** Opens a screen directly, as another app's intent would. */
    public static Phone open(Class<? extends Activity> type) {
        Phone phone = new Phone();
        phone.open(new Intent(RuntimeEnvironment.getApplication(), type));
        return phone;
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
            open(intent);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                close(i);
            }
        }
    }

    /** Taps the view with this id name or text; false when none is shown. */
    public boolean tap(String key) {
        return touch(key, false);
    }

    public boolean longPress(String key) {
        return touch(key, true);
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

    private boolean touch(String key, boolean longPress) {
        View view = find(key);
        if (view == null) {
            return false;
        }
        // A row of a list is clicked through its list, as a finger on it would.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (longPress ? child.isLongClickable() : child.isClickable()) {
                break;
            }
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                long id = list.getItemIdAtPosition(position);
                if (longPress) {
                    ReflectionHelpers.callInstanceMethod(AdapterView.class, list, "performLongPress",
                            ReflectionHelpers.ClassParameter.from(View.class, child),
                            ReflectionHelpers.ClassParameter.from(int.class, position),
                            ReflectionHelpers.ClassParameter.from(long.class, id));
                } else {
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
            target.performClick();
        }
        return true;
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

    private void open(Intent intent) {
        if (intent.getComponent() == null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            allow();
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity caller = stack.isEmpty() ? null : top();
            // one started for a result answers its caller when it ends, as Android's does
            ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
            boolean answers = false;
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(caller).getNextStartedActivityForResult();
                answers = forResult.requestCode >= 0; // a plain start is logged with -1
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            turn(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            if (answers) {
                shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
            }
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            System.out.println("! cannot start " + intent);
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
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (index == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            Intent result = shadowOf(activity).getResultIntent();
            if (activity.getCallingActivity() != null || result != null) {
                shadowOf(below.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), result);
            }
            turn(below.get().getActivityInfo());
            below.restart().resume();
        }
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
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
