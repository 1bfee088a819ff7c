/*
 * Robolectric tests for MainSdkActivity as seen from Unity. They cover start-up SDK setup, links
 * into rooms, battery and signal reports, device utilities and checks, and manifest and asset
 * reads. They also cover HTTP DNS lookups, location, camera and gallery photos, web payment and
 * audio recording. Each test launches the activity through SdkTestBase's launch, optionally with a
 * link, and drives it through shadows or broadcasts. It then checks the messages collected by
 * sent() or the activity's own getters.
 */
package com.synefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainSdkActivityTest extends SdkTestBase {

    /**
     * After start-up, UnityPlayer points at this activity, the payment and share SDK objects
     * exist, and the first TalkingDataGA log line carries the app ID and channel.
     */
    @Test
    public void startUpSetsUpEverySdk() {
        launch(null);
        assertEquals(activity, UnityPlayer.currentActivity);
        assertNotNull(SDKForAlipay.getInstance().api);
        assertNotNull(SDKForXianLiao.getInstance().api);
        assertEquals("init appId synefen_talkingdata_appid, channel synefen", ShadowLog.getLogsForTag("TalkingDataGA").get(0).msg);
    }

    /**
     * Either the roomid or the itentdata query key on a launch link sends OnMWEnterRoom with its
     * value.
     */
    @Test
    public void launchLinkEntersItsRoom() {
        launch("synefen://room?roomid=7");
        assertTrue(sent().contains("OnMWEnterRoom 7"));
        launch("synefen://room?itentdata=abc");
        assertTrue(sent().contains("OnMWEnterRoom abc"));
    }

    @Test
    public void launchWithoutLinkRoutesDeferredAndLaterRoomLinks() {
        // A link with neither room key is only routed; it reaches the "room" callback at once, or
        // is kept until a launch without a link registers it and runs deferred routing.
        launch("synefen://room?intentdata=42");
        launch(null);
        assertTrue(sent().contains("OnMWEnterRoom 42"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("synefen://room?intentdata=9")));
        // once from onNewIntent, once from the registered "room" callback
        assertEquals(List.of("OnMWEnterRoom 9", "OnMWEnterRoom 9"), sent());
        // A different path still enters the room from its roomid or itentdata key, but only once,
        // since the second copy comes only from the "room" callback.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("synefen://other?roomid=3")));
        assertEquals(List.of("OnMWEnterRoom 3"), sent());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("synefen://other?itentdata=4")));
        assertEquals(List.of("OnMWEnterRoom 4"), sent());
    }

    @Test
    public void batteryBroadcastsSetLevelAndCharging() {
        launch(null);
        // The level is a percentage of scale: 45 of 50 gives 90. Status CHARGING reports charging,
        // and FULL does not.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals(90, activity.getPhoneBatteryLevel());
        assertTrue(activity.getCurBatteryIsCharge());
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_FULL));
        idle();
        assertEquals(100, activity.getCurBatteryLevel());
        assertFalse(activity.getCurBatteryIsCharge());
        // Scale 0 gives -1 instead of a division by zero.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 0));
        idle();
        assertEquals(-1, activity.getPhoneBatteryLevel());
    }

    @Test
    public void signalChangesGiveTypeAndStrength() throws Exception {
        launch(null);
        TelephonyManager tel = activity.getSystemService(TelephonyManager.class);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // A mobile LTE network maps to code 3, which the activity reports as "4g"; a
        // default-constructed SignalStrength has level 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf(tel).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // setSignalStrength on the shadow notifies registered listeners, so each call reruns the
        // listener's branch choice.
        shadowOf(tel).setSignalStrength(SignalStrength.class.getConstructor().newInstance());
        idle();
        assertEquals("4g", activity.getPhoneCurSignalType());
        assertEquals(0, activity.getPhoneCurSignalStrenth());

        // Once Wi-Fi is active its branch wins over the cellular type; the expected strength is
        // computed with the same five-level call, not hard-coded.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setRssi(-50);
        shadowOf(tel).setSignalStrength(SignalStrength.class.getConstructor().newInstance());
        idle();
        assertEquals("wifi", activity.getPhoneCurSignalType());
        assertEquals(WifiManager.calculateSignalLevel(-50, 5), activity.getPhoneCurSignalStrenth());
    }

    @Test
    public void phoneUtilitiesDoWhatTheySay() {
        launch(null);
        activity.toast("hello", 0);
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The vibrator shadow records the requested duration in milliseconds.
        activity.vibratorPhone(300);
        assertEquals(300, shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).getMilliseconds());
        activity.copyTextToClipboard("player-1");
        idle();
        assertEquals("player-1", activity.getTextFromClipboard());
        activity.setAppBackgrounder();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // startApp opens a URI with ACTION_VIEW, while startActivity(String) uses its argument as
        // the intent action.
        activity.startApp("weixin://");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("weixin://"), started.getData());
        activity.startActivity("com.synefen.OPEN");
        assertEquals("com.synefen.OPEN", shadowOf(activity).getNextStartedActivity().getAction());

        // installApk hands the installer a content URI from the app's file provider with a read
        // grant, not a file path. The file is never written; only the intent is checked.
        File apk = new File(activity.getFilesDir(), "update.apk");
        activity.installApk(apk.getPath());
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.synefen.sdk.fileprovider/files/update.apk", started.getData().toString());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // 262144 free and available blocks of the shadow's 4096-byte blocks are 1 GiB, which the
        // activity reports as 1024, that is, in megabytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 300000, 262144, 262144);
        assertEquals(1024f, activity.getCurSdCardSize(activity), 0);
    }

    @Test
    public void deviceChecks() {
        launch(null);
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // isGpsOpen(true) also accepts the network provider; isGpsOpen(false) needs GPS itself.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertFalse(activity.isGpsOpen(false));
        assertTrue(activity.isGpsOpen(true));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(activity.isGpsOpen(false));

        // the tests run as root, where su runs "exit" and succeeds
        assertTrue(activity.isRoot());

        // These Build values look like a real device, yet with nothing resolving ACTION_DIAL the
        // check still says simulator. Once a dialer resolves it says false, and a generic
        // test-keys fingerprint makes it true again.
        ShadowBuild.setFingerprint("vendor/phone/release-keys");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "A1B2C3");
        ShadowBuild.setModel("Phone");
        ShadowBuild.setBrand("vendor");
        ShadowBuild.setProduct("phone");
        assertTrue("no dialer counts as a simulator", activity.isSimulator());
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.phone.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        assertFalse(activity.isSimulator());
        ShadowBuild.setFingerprint("generic/sdk/test-keys");
        assertTrue(activity.isSimulator());
    }

    @Test
    public void manifestAndAssets() {
        launch(null);
        // Channel and meta value both come from manifest meta-data; reading an asset that does not
        // exist gives null.
        assertEquals("synefen", activity.getChannelName());
        assertEquals("synefen", activity.getManifestMetaValue());
        assertEquals("Synefen SDK assets\n", activity.readFileFromeAssets("config.txt"));
        assertNull(activity.readFileFromeAssets("missing.txt"));
        assertTrue(activity.assetsFileExistInInternalAssets("config.txt"));
        assertFalse(activity.assetsFileExistInInternalAssets("missing.txt"));
    }

    @Test
    public void httpDnsAnswersFromItsCacheUnlessAProxyIsSet() throws Exception {
        launch(null);
        // Lookups are asynchronous: until the cache has an answer the host name comes back
        // unchanged, so the loop polls up to 50 times, 100 ms apart.
        String ips = activity.getIpsByHttpDNS("localhost");
        for (int i = 0; i < 50 && ips.equals("localhost"); i++) {
            Thread.sleep(100);
            ips = activity.getIpsByHttpDNS("localhost");
        }
        assertTrue(ips, ips.contains("127.0.0.1"));
        assertTrue(ips.contains(activity.getIpByHttpDNS("localhost")));
        // A null host gives null, and an unresolvable host is returned as given.
        assertNull(activity.getIpsByHttpDNS(null));
        assertEquals("no-such-host.invalid", activity.getIpsByHttpDNS("no-such-host.invalid"));
        // The pause lets the failed lookup finish; afterwards the single-IP call still returns the
        // host name.
        Thread.sleep(500);
        assertEquals("no-such-host.invalid", activity.getIpByHttpDNS("no-such-host.invalid"));

        // With an HTTP proxy set in system properties, both calls return the host as given;
        // finally clears the properties for later tests.
        System.setProperty("http.proxyHost", "proxy.local");
        System.setProperty("http.proxyPort", "8080");
        try {
            assertEquals("localhost", activity.getIpsByHttpDNS("localhost"));
            assertEquals("localhost", activity.getIpByHttpDNS("localhost"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        // with no usable account ID, initHttpDNS leaves httpdns unset and hosts come back as given
        ReflectionHelpers.setStaticField(MainSdkActivity.class, "httpdns", null);
        assertEquals("localhost", activity.getIpsByHttpDNS("localhost"));
        assertEquals("localhost", activity.getIpByHttpDNS("localhost"));
    }

    @Test
    public void locationFixGivesResultUntilStopped() throws Exception {
        launch(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        activity.startLocation(false, false, 0);
        String result = null;
        // Feeds simulated GPS positions for up to 20 rounds, each 200 ms apart plus a one-second
        // main-looper advance, until an OnGetLocationResult message arrives. Its payload is JSON.
        for (int round = 0; round < 20 && result == null; round++) {
            Thread.sleep(200);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9);
            fix.setLongitude(116.4);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (String message : sent()) {
                if (message.startsWith("OnGetLocationResult ")) {
                    result = message.substring("OnGetLocationResult ".length());
                }
            }
        }
        // Stopped before the checks, so updates end even when an assert fails.
        activity.stopLocation();
        assertNotNull(result);
        JSONObject json = new JSONObject(result);
        assertEquals(0, json.getInt("errorCode"));
        assertEquals(39.9, json.getDouble("latitude"), 0.05);
        assertEquals(116.4, json.getDouble("longitude"), 0.05);
    }

    /**
     * A blank image of the given size encoded as JPEG at quality 90, used as camera and gallery
     * input.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Checks only the first two bytes, the JPEG start-of-image marker.
     */
    private static void assertJpegBase64(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        assertEquals((byte) 0xFF, data[0]);
        assertEquals((byte) 0xD8, data[1]);
    }

    @Test
    public void cameraPhotoIsSentWithinBoundsOrCancelled() throws Exception {
        launch(null);
        // OpenPhoto(null) starts the camera with a content output URI; the test writes a 2000x1500
        // JPEG there itself, creating DCIM/Camera first.
        activity.OpenPhoto(null);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(2000, 1500));
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        List<String> messages = sent();
        // The reported size 960|720 keeps the 4:3 ratio of the 2000x1500 original, and the photo
        // itself follows as Base64 JPEG.
        assertEquals("OnSendImageSizeCallback 960|720", messages.get(0));
        assertJpegBase64(messages.get(1).substring("OnShowPhotoCallback ".length()));

        // A cancelled capture sends OnCancelPhotoCallback with an empty payload.
        activity.OpenPhoto(null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("OnCancelPhotoCallback "), sent());
    }

    /** A gallery that gives its image file's path in a DATA row, or no row. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set them before each pick, since the provider instance is built
         * by Robolectric.
         */
        static File image;
        static boolean withDataRow;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns one DATA row holding the file path when withDataRow is set, otherwise an empty
         * cursor with just that column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (withDataRow) {
                cursor.addRow(new Object[] {image.getPath()});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes a JPEG of the given size to the cache, chooses the provider's mode, and calls
     * OpenPick with the options JSON. It then returns a content URI under test.gallery as the
     * picked item.
     */
    private void pick(String options, int width, int height, boolean withDataRow) throws Exception {
        Gallery.image = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.image)) {
            out.write(jpeg(width, height));
        }
        Gallery.withDataRow = withDataRow;
        activity.OpenPick(options);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/1")));
    }

    @Test
    public void galleryPickAppliesItsOptions() throws Exception {
        launch(null);
        // Registers Gallery under the test.gallery authority, so the picked URI resolves to it.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
        // With maxWidth and maxHeight 100 and quality 50, the 2000x1500 file is sent as 100|75,
        // fitting the box at 4:3.
        pick("{\"maxWidth\":100,\"maxHeight\":100,\"compressQuality\":50}", 2000, 1500, true);
        List<String> messages = sent();
        assertEquals("OnSendImageSizeCallback 100|75", messages.get(0));
        assertJpegBase64(messages.get(1).substring("OnShowPhotoCallback ".length()));

        // with no DATA row the image is read through the resolver (Robolectric's MediaStore gives a
        // 100x100 bitmap), and the picked image's own size is sent
        pick(null, 2000, 1500, false);
        messages = sent();
        assertEquals("OnSendImageSizeCallback 100|100", messages.get(0));
        assertJpegBase64(messages.get(1).substring("OnShowPhotoCallback ".length()));
    }

    @Test
    public void commonRechargeOpensThePaymentPage() {
        launch(null);
        // commonRecharge opens the url field with ACTION_VIEW.
        activity.commonRecharge("{\"url\":\"https://pay.example.com/order/1\"}");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://pay.example.com/order/1", page.getDataString());
        // Text that is not JSON starts nothing.
        activity.commonRecharge("not json");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recordingStartsAndStops() throws Exception {
        launch(null);
        // Reads the private audioRecord field by reflection to see which recorder is current.
        TalkingAudio audio = new TalkingAudio(activity);
        Field record = TalkingAudio.class.getDeclaredField("audioRecord");
        record.setAccessible(true);
        audio.StartAudioData();
        AudioRecord first = (AudioRecord) record.get(audio);
        // A second start releases the first recorder, leaving it uninitialized, and records with a
        // new one; stopRecord then stops and releases that one.
        audio.StartAudioData();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, audio.mStatus);
        audio.stopRecord();
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, ((AudioRecord) record.get(audio)).getRecordingState());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) record.get(audio)).getState());
    }
}
