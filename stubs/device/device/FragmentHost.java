/*
 * Device stand-in: the plain activity of an app that embeds this one (QlMobileApp.IsSDK) and
 * shows one of its fragments full-screen, as the runner's `open` does for a fragment class
 * (Phone.open). The fragment's class name comes in the extra FRAGMENT.
 */
package device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

public class FragmentHost extends FragmentActivity {

    public static final String FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(android.R.id.custom);
        setContentView(frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(frame.getId(), Fragment.instantiate(this, getIntent().getStringExtra(FRAGMENT)))
                    .commitNow();
        }
    }
}
