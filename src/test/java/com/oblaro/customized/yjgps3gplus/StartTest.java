package com.oblaro.customized.yjgps3gplus;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.oblaro.customized.yjgps3gplus.activity.Home_Help_activity;
import com.oblaro.customized.yjgps3gplus.activity.login_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesLogin() {
        Application app = AppTestSupport.host();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Home_Help_activity home = (Home_Help_activity) Robolectric.buildActivity(Home_Help_activity.class, launch).setup().get();
        // the stand-in's current announcement (J2) comes first; its OK goes on to login
        AppTestSupport.waitFor("the announcement", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog") != null;
            }
        });
        home.getSupportFragmentManager().findFragmentByTag("AnnouncementDialog").getView().findViewById(R.id.ok_btn).performClick();
        Intent next = AppTestSupport.nextStarted(home);
        System.out.println("NEXT " + next);
        assertEquals(login_activity.class.getName(), next.getComponent().getClassName());
    }
}
