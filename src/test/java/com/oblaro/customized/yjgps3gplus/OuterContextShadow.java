package com.oblaro.customized.yjgps3gplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * On Android a receiver registered through an Activity is called with that Activity as context
 * (each Activity has its own ContextImpl, registering with its outer context). Robolectric 4.18
 * calls it with the sender's context, and shares the application's ContextImpl among activities
 * unless the system property robolectric.createActivityContexts is true. The app's close-all
 * receiver casts the context to Activity. With that property set, this host shadow calls an
 * Activity's receivers with the Activity, as Android does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class OuterContextShadow extends ShadowContextImpl {
    private static final Map<BroadcastReceiver, BroadcastReceiver> delivered = new WeakHashMap<>();

    @RealObject
    private Context self;

    @Implementation
    protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter, int flags) {
        final Context outer = ReflectionHelpers.callInstanceMethod(self, "getOuterContext");
        if (!(outer instanceof Activity)) {
            return super.registerReceiver(receiver, filter, flags);
        }
        BroadcastReceiver toActivity = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(outer, intent);
            }
        };
        delivered.put(receiver, toActivity);
        return super.registerReceiver(toActivity, filter, flags);
    }

    @Implementation
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver toActivity = delivered.remove(receiver);
        super.unregisterReceiver(toActivity != null ? toActivity : receiver);
    }
}
