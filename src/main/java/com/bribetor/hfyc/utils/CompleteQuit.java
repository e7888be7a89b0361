/*
 * Keeps one shared list of activities so screens can be closed as a group: callers add with
 * addActivity and drop destroyed ones with removeActivity; home() finishes all but MainActivity
 * instances, and exit() finishes all of them. getInstance creates the single instance on first
 * use, without locking.
 */
package com.bribetor.hfyc.utils;

import android.app.Activity;
import android.app.Application;

import com.bribetor.hfyc.ui.MainActivity;

import java.util.LinkedList;
import java.util.List;

public class CompleteQuit extends  Application {
    private static CompleteQuit instance;
    private List<Activity> activityList;

    private CompleteQuit()
    {
        activityList = new LinkedList<Activity>();
    }

    /***
     * 单例模式
     * @return
     */
    public static CompleteQuit getInstance() {
        if(instance == null) {
            instance = new CompleteQuit();
        }
        return instance;
    }

    /**
     * 将Activity添加到集合中
     * @param activity
     */
    public void addActivity(Activity activity)
    {
        activityList.add(activity);
    }

    /**
     * 将销毁的Activity移出集合
     * @param activity
     */
    public void removeActivity(Activity activity)
    {
        activityList.remove(activity);
    }

    /**
     * 关闭除了主界面之外的所有Activity
     *
     */
    public void home()
    {
        for (Activity activity : activityList) {
            if (!(activity instanceof MainActivity)) {
                // finish() only asks the activity to close; it stays in the list until
                // removeActivity is called for it.
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有Activity
     */
    public void exit()
    {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }
}
