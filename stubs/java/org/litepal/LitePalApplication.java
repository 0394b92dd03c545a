/*
 * Stand-in for LitePal (org.litepal), which no package registry serves. Written for this app from
 * its callers (QlMobileApp, NoticeManager, the Notice model): a small object store over Android's
 * SQLite, one table a model class, one column a field.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    private static Context context;

    public static void initialize(Context context) {
        LitePalApplication.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
