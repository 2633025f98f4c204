package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets the real TabActivity, ActivityGroup and TabHost run under Robolectric, so that each tab's
 * Intent starts its activity through LocalActivityManager (listed in robolectric.properties).
 */
public class RealTabShadows {
    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ActivityGroupShadow {
    }

    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ParentShadow {
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    /** A tab's child activity gets the TabActivity as its parent. */
    @Implements(Activity.class)
    public static class ParentShadow extends ShadowActivity {
        @RealObject
        Activity activity;

        @Implementation
        @Override
        protected Activity getParent() {
            return ReflectionHelpers.getField(activity, "mParent");
        }
    }

    /** The real one needs a system context that Robolectric lacks. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", minSdk = 34)
    public static class SandboxAuthorityShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
