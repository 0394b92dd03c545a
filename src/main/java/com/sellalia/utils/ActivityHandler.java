/*
 * A Handler that holds its BaseActivity only through a WeakReference, so queued messages do not
 * keep the activity reachable. handleMessage returns at once if the activity has been collected.
 */
package com.sellalia.utils;

import android.os.Handler;
import android.os.Message;

import com.sellalia.common.base.BaseActivity;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
	private WeakReference<BaseActivity> activityRef;

	public ActivityHandler(BaseActivity activity) {
		activityRef = new WeakReference<BaseActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		BaseActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}
	}

}
