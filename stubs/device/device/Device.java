/*
 * Device stand-in: the host's part of running this app here, where there is no phone. It starts
 * the app as Android would (the Application and the launcher activity from the manifest) under
 * Robolectric, keeps the main looper running in real time, starts the activities and services
 * that the app asks for, and stands in for a user's fingers: it reads simple commands on standard
 * input and after each prints the current activity and its visible texts and saves a PNG of the
 * screen. It does the host's part and no more.
 *
 * Commands: tap ID|TEXT, long ID|TEXT, type ID|TEXT WORDS..., back, show, wait SECONDS, quit.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Device {

    private static final String EOF = "\u0000eof";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private long lastPump = System.currentTimeMillis();
    private int shots;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            input.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        open(launch);
        settle(3000);
        show();
        while (true) {
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            pump();
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (line.equals(EOF) || line.equals("quit")) {
                return;
            }
            try {
                if (command(line)) {
                    settle(1500);
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            show();
        }
    }

    /** Runs one command; false when nothing was done. */
    private boolean command(String line) throws InterruptedException {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "back":
                top().onBackPressed();
                return true;
            case "show":
                return false;
            case "wait":
                settle((long) (Double.parseDouble(words[1]) * 1000));
                return false;
            case "tap":
            case "long": {
                View view = find(line.substring(words[0].length()).trim());
                if (view == null) {
                    System.out.println("! no such view");
                    return false;
                }
                click(view, words[0].equals("long"));
                return true;
            }
            case "type": {
                View view = find(words[1]);
                if (!(view instanceof EditText)) {
                    System.out.println("! no such field");
                    return false;
                }
                view.requestFocus();
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
                return true;
            }
            default:
                System.out.println("! commands: tap ID|TEXT, long ID|TEXT, type ID|TEXT WORDS, back, show, wait SECONDS, quit");
                return false;
        }
    }

    private void click(View view, boolean longPress) {
        // A row of a list is clicked through its list, as a finger on it would.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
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
                return;
            }
            if (child.isClickable() || child.isLongClickable()) {
                break;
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
    }

    /** The view with this id name, else the first shown text that equals it, topmost window first. */
    private View find(String key) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = id != 0 ? roots.get(i).findViewById(id) : null;
            if (found != null && found.isShown()) {
                return found;
            }
            found = findText(roots.get(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for this long in real time, doing the host's part as it goes. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            pump();
        }
    }

    /** Moves the looper's clock on by the real time gone, then starts, ends and resumes screens. */
    private void pump() {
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

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("! cannot start " + intent);
        }
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity activity = controller.get();
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (index == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            Intent request = shadowOf(activity).getResultIntent();
            if (activity.getCallingActivity() != null || request != null) {
                shadowOf(below.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), request);
            }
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

    private Activity top() {
        return stack.get(stack.size() - 1).get();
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

    /** Prints the current activity and the texts shown, topmost window first, and saves a PNG. */
    private void show() throws Exception {
        System.out.println("== " + (stack.isEmpty() ? "(no activity)" : top().getClass().getName()));
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<String> texts = new ArrayList<>();
            texts(roots.get(i), texts);
            System.out.println((i == roots.size() - 1 ? "" : "(below) ") + String.join(" | ", texts));
        }
        if (!roots.isEmpty()) {
            View screen = roots.get(0);
            int width = Math.max(1, screen.getWidth()), height = Math.max(1, screen.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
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
            File file = new File("target/screens", String.format("screen-%03d.png", ++shots));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(" + file.getPath() + ")");
        }
        System.out.flush();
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
}
