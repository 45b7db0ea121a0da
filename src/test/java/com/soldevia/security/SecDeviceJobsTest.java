package com.soldevia.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.soldevia.security.db.dao.RetailerKeys;
import com.soldevia.security.db.dbhandler.RetailerKeyHandler;
import com.soldevia.security.db.helper.ServerDateHelper;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.impl.SecurityLauncherImpl;
import com.soldevia.security.impl.WatermarkGeneratorImpl;
import com.soldevia.security.observer.impl.SecurityObserverImpl;
import com.soldevia.security.observer.receiver.SecurityObserverReceiver;
import com.soldevia.security.observer.service.SecurityObserverService;
import com.soldevia.security.observer.spi.DeviceAdminHandler;
import com.soldevia.security.observer.spi.SecureScreenHandler;
import com.soldevia.security.services.SmartCardService;
import com.soldevia.security.services.impl.SCService;
import com.soldevia.security.services.impl.WhiteListProcessService;
import com.soldevia.security.util.SecurityUtility;

import org.apache.commons.codec.binary.Base32;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.simalliance.openmobileapi.SEService;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The content-security library's device jobs, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SecDeviceJobsTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                SecDeviceExample.processes("com.android.phone", "com.example.recorder", "com.example.mirror"));
    }

    private Intent runWhiteListRound(String[] whiteList) throws Exception {
        new SecurityLauncherImpl(app).startSecurityServices(whiteList);
        Intent scheduled = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(WhiteListProcessService.class, scheduled).create().startCommand(0, 1);
        SecDeviceExample.settle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void whiteListCheckAndAlarm() throws Exception {
        SecurityLauncherImpl launcher = new SecurityLauncherImpl(app);
        assertEquals(List.of("com.example.mirror"),
                launcher.checkWhiteListingApps(new String[] {"com.android.phone", "com.example.recorder"}));
        launcher.startSecurityServices(new String[] {"com.android.phone"});
        assertEquals(10000, alarms.peekNextScheduledAlarm().interval);
        launcher.shutdownSecurityServices();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void whiteListBroadcastWithSeveralUnknownShowsEachName() throws Exception {
        Intent result = runWhiteListRound(new String[] {"com.android.phone"});
        assertEquals("alarm", result.getAction());
        assertEquals(2, result.getIntExtra("TotalUnknownProcessesRunning", -1));
        assertEquals("com.example.recordercom.example.mirror", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whiteListBroadcastWithNoUnknownShowsNoToast() throws Exception {
        Intent result = runWhiteListRound(new String[] {"com.android.phone", "com.example.recorder", "com.example.mirror"});
        assertEquals(0, result.getIntExtra("TotalUnknownProcessesRunning", -1));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void watermarkCyclesThroughImeiPartsAndMonthYear() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        WatermarkGeneratorImpl generator = new WatermarkGeneratorImpl(app);
        String first = generator.getWatermarkValue();
        String second = generator.getWatermarkValue();
        String third = generator.getWatermarkValue();
        // the first two parts are the Base32 text of the IMEI rotated right by 4 bits, less its padding
        Base32 base32 = new Base32();
        assertEquals(7, first.length());
        assertEquals(6, second.length());
        long imei = ByteBuffer.wrap(base32.decode(first + second + "===")).getLong();
        assertEquals(356938035643809L, Long.rotateLeft(imei, 4));
        // the third is the month and the year's two bytes
        Calendar now = Calendar.getInstance();
        ByteBuffer date = ByteBuffer.wrap(base32.decode(third));
        assertEquals(now.get(Calendar.MONTH) + 1, date.get());
        assertEquals(now.get(Calendar.YEAR), date.getShort());
        assertEquals(first, generator.getWatermarkValue());
    }

    @Test
    public void checkersReportEachConditionOffAndOn() {
        SecurityObserverImpl observer = new SecurityObserverImpl(app);
        for (Boolean value : observer.getDeviceStatus().values()) {
            assertFalse(value);
        }
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UsbDevice device = org.robolectric.shadow.api.Shadow.newInstanceOf(UsbDevice.class);
        org.robolectric.util.ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        Map<String, Boolean> status = observer.getDeviceStatus();
        assertTrue(status.get("adbEnabled"));
        assertTrue(status.get("usbConnected"));
        assertTrue(status.get("wifiConnected"));
        assertTrue(status.get("usbDeviceConnected"));
        assertFalse(status.get("hdmiConnected"));
    }

    @Test
    public void observerRoundSendsAlertOnlyWhenSomethingIsOn() {
        SecurityObserverImpl observer = new SecurityObserverImpl(app);
        new SecurityObserverReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(60000, alarms.peekNextScheduledAlarm().interval);
        Intent check = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(SecurityObserverService.class, check).create().startCommand(0, 1);
        SecDeviceExample.settle();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        Robolectric.buildService(SecurityObserverService.class, check).create().startCommand(0, 2);
        SecDeviceExample.settle();
        Intent alert = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.soldevia.security.observer.ALERT", alert.getAction());
        assertTrue(alert.getBooleanExtra("adbEnabled", false));
        observer.shutdownService();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void smartCardStartsChecksAndShutsDown() throws Exception {
        SmartCardService.startSmartCardService(app);
        SEService started = (SEService) SCService.initService(app);
        assertTrue(SmartCardService.checkSmartCardServiceStarted(app));
        SmartCardService.ShutdownSmartCardService();
        // shutdown closes the service and drops it: the next start builds a new one
        assertFalse(started.isConnected());
        assertNotSame(started, SCService.initService(app));
        SmartCardService.ShutdownSmartCardService();
    }

    @Test
    public void smartCardCheckFailsWhenServiceIsNotConnected() throws Exception {
        ((SEService) SCService.initService(app)).shutdown();
        assertFalse(SmartCardService.checkSmartCardServiceStarted(app));
        SmartCardService.ShutdownSmartCardService();
    }

    @Test
    public void screenCaptureAndDeviceAdmin() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SecureScreenHandler.disableScreenCapture(activity);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertFalse(DeviceAdminHandler.isDeviceAdminActive(app, "com.example.activation"));
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(
                new ComponentName("com.example.activation", "com.soldevia.security.DeviceAdmin.DeviceAdmin"));
        assertTrue(DeviceAdminHandler.isDeviceAdminActive(app, "com.example.activation"));
    }

    @Test
    public void hexAndDateBytesMatchServerDateHelper() throws Exception {
        RetailerKeyHandler keys = new RetailerKeyHandler(app, "velvinor.db", null, 1);
        keys.insert(new RetailerKeys(new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + " 10:00:00", "server_date"));
        byte[] today = SecurityUtility.getCurrentDateBytes();
        assertArrayEquals(today, ServerDateHelper.getServerDateFromDb(app));
        assertArrayEquals(today, SecurityUtility.decodeBase16(SecurityUtility.encodeBase16(today)));
        assertEquals((short) Calendar.getInstance().get(Calendar.YEAR),
                SecurityUtility.convertBytesToShort(new byte[] {today[4], today[5]}));
    }

    @Test
    public void whiteListBroadcastGoesToThisAppOnly() throws Exception {
        assertEquals(app.getPackageName(), runWhiteListRound(new String[] {"com.android.phone"}).getPackage());
    }

    @Test
    public void whiteListRestartChecksAgainstTheNewList() throws Exception {
        new SecurityLauncherImpl(app).startSecurityServices(new String[] {"com.android.phone"});
        Intent result = runWhiteListRound(new String[] {"com.android.phone", "com.example.recorder", "com.example.mirror"});
        assertEquals(0, result.getIntExtra("TotalUnknownProcessesRunning", -1));
    }

    @Test
    public void serverDateIsRefusedWhenNoneIsStored() {
        try {
            ServerDateHelper.getServerDateFromDb(app);
            fail("no refusal");
        } catch (SecurityException e) {
            assertEquals("Server date not found.", e.getMessage());
        }
    }
}
