/*
 * Tracks live activities through weak references, so the list itself never keeps an activity
 * alive. On request it finishes all of them, or all except those of one class. Adding and removing
 * are synchronized. Finishing collects its targets under the lock and calls finish outside it.
 */
package com.calmelia.iotsdk.app.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用内Activity栈，AbsBaseActivity在创建与销毁时登记
 */
public class MyActivityManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MyActivityManager mInstance = new MyActivityManager();

    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static MyActivityManager getInstance() {
        return mInstance;
    }

    private MyActivityManager() {
    }

    public synchronized void add(Activity activity) {
        mActivities.add(new WeakReference<>(activity));
    }

    public synchronized void remove(Activity activity) {
        // Walks backwards so that removing an entry doesn't skip the next one, and also purges
        // references whose activity is gone.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (a == null || a == activity) {
                mActivities.remove(i);
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishTaskAll() {
        finishTaskExceptOne(null);
    }

    /**
     * 结束除keep类之外的所有Activity
     */
    public void finishTaskExceptOne(Class<?> keep) {
        List<Activity> toFinish = new ArrayList<>();
        synchronized (this) {
            for (WeakReference<Activity> ref : mActivities) {
                Activity a = ref.get();
                // Compares the exact class, so subclasses of keep are still finished; a null keep
                // finishes every activity.
                if (a != null && (keep == null || a.getClass() != keep)) {
                    toFinish.add(a);
                }
            }
        }
        // Works on a copy, so list changes made while the activities are finishing can't disturb
        // this loop.
        for (Activity a : toFinish) {
            a.finish();
        }
    }
}
