package com.sellalia.common.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pingan.paqq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources that aapt packs are the ones the app reads through its generated R. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void generatedRReadsThePackedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.pingan.paqq", context.getPackageName());
        assertEquals("期权宝", context.getString(R.string.app_name));
    }
}
