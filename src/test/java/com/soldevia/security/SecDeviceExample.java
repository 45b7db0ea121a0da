package com.soldevia.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.soldevia.security.impl.SecurityLauncherImpl;
import com.soldevia.security.impl.WatermarkGeneratorImpl;
import com.soldevia.security.observer.impl.SecurityObserverImpl;
import com.soldevia.security.observer.service.SecurityObserverService;
import com.soldevia.security.observer.spi.SecureScreenHandler;
import com.soldevia.security.services.SmartCardService;
import com.soldevia.security.services.impl.WhiteListProcessService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Example: the content-security library's device jobs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class SecDeviceExample {

    static List<ActivityManager.RunningAppProcessInfo> processes(String... names) {
        ActivityManager.RunningAppProcessInfo[] infos = new ActivityManager.RunningAppProcessInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            infos[i] = new ActivityManager.RunningAppProcessInfo(names[i], 100 + i, null);
        }
        return Arrays.asList(infos);
    }

    /** Runs the IntentServices' worker loopers, then the main looper that delivers broadcasts. */
    static void settle() {
        for (android.os.Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceJobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(processes("com.android.phone", "com.example.recorder", "com.example.mirror"));

        // whitelisted processes
        SecurityLauncherImpl launcher = new SecurityLauncherImpl(app);
        List<String> unknown = launcher.checkWhiteListingApps(new String[] {"com.android.phone"});
        System.out.println("checkWhiteListingApps -> " + unknown);
        launcher.startSecurityServices(new String[] {"com.android.phone"});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
        System.out.println("startSecurityServices -> alarm every "
                + alarm.interval + " ms for " + scheduled.getComponent().getShortClassName());
        ServiceController<WhiteListProcessService> service =
                Robolectric.buildService(WhiteListProcessService.class, scheduled).create();
        service.startCommand(0, 1);
        settle();
        System.out.println("UnknownProcessesListReceiver toast -> " + ShadowToast.getTextOfLatestToast());
        launcher.shutdownSecurityServices();
        System.out.println("shutdownSecurityServices -> alarms left " + alarms.getScheduledAlarms().size());

        // watermark
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        WatermarkGeneratorImpl watermark = new WatermarkGeneratorImpl(app);
        System.out.println("watermark (IMEI 356938035643809) -> " + watermark.getWatermarkValue() + " "
                + watermark.getWatermarkValue() + " " + watermark.getWatermarkValue());

        // security observer
        SecurityObserverImpl observer = new SecurityObserverImpl(app);
        System.out.println("getDeviceStatus -> " + observer.getDeviceStatus());
        android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.ADB_ENABLED, 1);
        System.out.println("getDeviceStatus (ADB on) -> " + observer.getDeviceStatus());
        observer.startService(60);
        alarm = alarms.peekNextScheduledAlarm();
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        System.out.println("observer startService -> alarm every " + alarm.interval + " ms");
        Robolectric.buildService(SecurityObserverService.class, check).create().startCommand(0, 1);
        settle();
        Intent alert = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        System.out.println("observer round -> " + alert.getAction() + " " + alert.getExtras());
        observer.shutdownService();
        System.out.println("observer shutdownService -> alarms left " + alarms.getScheduledAlarms().size());

        // smart card through the openmobileapi stand-in
        SmartCardService.startSmartCardService(app);
        System.out.println("SmartCardService check -> " + SmartCardService.checkSmartCardServiceStarted(app));
        SmartCardService.ShutdownSmartCardService();
        System.out.println("SmartCardService shutdown -> done");

        // screen capture
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SecureScreenHandler.disableScreenCapture(activity);
        int flags = activity.getWindow().getAttributes().flags;
        System.out.println("disableScreenCapture -> FLAG_SECURE " + ((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
    }
}
