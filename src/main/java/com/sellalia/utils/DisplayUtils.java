/*
 * Converts between dp, px and sp using the display metrics, and reports the navigation bar's
 * height, which is 0 unless the framework dimension exists and hasNavigationBar says a bar is
 * shown.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;

public class DisplayUtils {
	private static final String TAG = DisplayUtils.class.getSimpleName();

	/**
	 * Example: 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
	 */
	public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
    
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
    
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0 && hasNavigationBar(context)) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    private static boolean hasNavigationBar(Context activity) { 
		Resources res = activity.getResources(); 
		
		// The framework config flag is the default. The qemu.hw.mainkeys system property, read by
		// reflection, overrides it: "1" means no bar, "0" means a bar, and any other value keeps
		// the flag.
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android"); 
		boolean hasNav = false; 
		if (id > 0) { 
			hasNav = res.getBoolean(id); 
		} 
		try { 
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties"); 
			Method m = systemPropertiesClass.getMethod("get", String.class); 
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys"); 
			if ("1".equals(navBarOverride)) { 
				hasNav = false; 
			} else if ("0".equals(navBarOverride)) { 
				hasNav = true; 
			} 
		} catch (Exception e) { 
			// If reflection fails, the config value stands.
			LogUtils.error(TAG, e.toString());
		} 
		return hasNav; 
	}
}
