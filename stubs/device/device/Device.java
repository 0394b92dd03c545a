/*
 * Device stand-in, the start command: runs the app on a Phone (see Phone.java) under
 * Robolectric and stands in for its user. It reads simple commands on standard input and after
 * each prints the current activity, its visible texts and the latest toast's text, and saves a
 * PNG of the screen in target/screens/. It does the host's part and no more; `open` does the part
 * of an app that embeds this one: it opens a screen that such an app opens (an activity of the
 * manifest, or a fragment class shown full-screen in a plain activity of its own).
 *
 * Commands: tap ID|TEXT, long ID|TEXT, type ID|TEXT WORDS..., drag FROM TO, open CLASS, back,
 * show, wait SECONDS, quit.
 */
package device;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Device {

    private static final String EOF = "\u0000eof";
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private Phone phone;
    private int shots;
    private Toast toast;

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

        // the app may end its process itself (System.exit): say what it asked others to open
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Phone.drainOtherApps();
            System.out.println("== the app ended");
        }));
        phone = Phone.launch();
        phone.settle(3000);
        show();
        while (true) {
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            phone.pump();
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (line.equals(EOF) || line.equals("quit")) {
                return;
            }
            try {
                if (command(line)) {
                    phone.settle(1500);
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
        boolean done;
        switch (words[0]) {
            case "back":
                phone.back();
                return true;
            case "show":
                return false;
            case "wait":
                phone.settle((long) (Double.parseDouble(words[1]) * 1000));
                return false;
            case "tap":
                done = phone.tap(line.substring(words[0].length()).trim());
                break;
            case "long":
                done = phone.longPress(line.substring(words[0].length()).trim());
                break;
            case "type":
                done = phone.type(words[1], words.length > 2 ? words[2] : "");
                break;
            case "drag":
                done = words.length > 2 && phone.drag(words[1], words[2]);
                break;
            case "open":
                if (words.length < 2 || !phone.open(words[1])) {
                    System.out.println("! no such activity or fragment");
                    return false;
                }
                return true;
            default:
                System.out.println("! commands: tap ID|TEXT, long ID|TEXT, type ID|TEXT WORDS, drag FROM TO, open CLASS, back, show, wait SECONDS, quit");
                return false;
        }
        if (!done) {
            System.out.println("! no such view");
        }
        return done;
    }

    /**
     * Prints the current activity and the texts shown, topmost window first, and the text of a
     * toast shown since the last time; saves a PNG.
     */
    private void show() throws Exception {
        System.out.println("== " + phone.top().getClass().getName());
        List<List<String>> windows = phone.texts();
        for (int i = 0; i < windows.size(); i++) {
            System.out.println((i == 0 ? "" : "(below) ") + String.join(" | ", windows.get(i)));
        }
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("(toast) " + phone.toast());
        }
        File file = new File("target/screens", String.format("screen-%03d.png", ++shots));
        phone.screenshot(file);
        System.out.println("(" + file.getPath() + ")");
        System.out.flush();
    }
}
