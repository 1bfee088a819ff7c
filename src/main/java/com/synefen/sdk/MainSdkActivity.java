/*
 * Bridges a Unity game to native Android services: Unity calls the public methods of this
 * activity, and results travel back as strings through sendCallback to named methods on one
 * GameObject. onCreate wires up crash reporting, the signal-strength listener, deep-link routing,
 * the battery receiver, voice, location, payment, httpdns, the proto and messaging managers and
 * the share SDK singletons. onDestroy tears down the receiver, the listener and jMessageMgr. The
 * signal and battery fields are written by those listeners and read by the getters. photoPath and
 * openPickJsonIntent carry state from OpenPhoto and OpenPick into onActivityResult, and the static
 * httpdns stays null unless initHttpDNS gets an account ID.
 */
package com.synefen.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.synefen.sdk.util.MyPhoneStateListener;
import com.synefen.sdk.util.PhotoUtil;
import com.synefen.sdk.util.SDKTools;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zxinsight.MLink;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;
import com.zxinsight.Session;
import com.zxinsight.mlink.MLinkCallback;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending UnityPlayerActivity makes the Unity player live inside this activity, so each
 * lifecycle override here must still reach the matching super call.
 */
public class MainSdkActivity extends UnityPlayerActivity {
    /** 本类实例 */
    public static MainSdkActivity mainSdkActivity = null;

    /** 收集SDK回调信息的GameObject名字 */
    public static final String CALLBACK_GAMEOBJECT_NAME = "GameSDKCallback";
    /**
     * Each constant names a C# method on CALLBACK_GAMEOBJECT_NAME for UnitySendMessage; inside
     * this class only CALLBACK_MWENTER is used, while other callbacks are sent by literal names
     * such as OnGetLocationResult.
     */
    public static final String CALLBACK_PROTO = "OnSdkProtoCallback";
    public static final String CALLBACK_LOGIN = "OnLoginWechatResult";
    public static final String CALLBACK_MWENTER = "OnMWEnterRoom";
    public static final String CALLBACK_WECHATRECHARGE = "OnWechatRecharge";
    public static final String CALLBACK_ONSDKCALLBACKCALL = "OnSdkCallbackCall";

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells camera results from
     * gallery results by these values.
     */
    public static final int PIC_TAKE_PHOTO = 1;
    public static final int PIC_TAKE_PICK = 2;

    /**
     * MIME type paired with the media-store URI in OpenPick so the picker offers only images.
     */
    private static final String IMAGE_TYPE = "image/*";

    /**
     * Written by OpenPhoto just before the camera starts and read in onActivityResult, because a
     * camera that writes to EXTRA_OUTPUT need not return the file location.
     */
    private String photoPath = "";
    /**
     * Reset to null on each OpenPick call and only filled when its argument parses, so a stale or
     * broken option set never reaches a later gallery result.
     */
    private JSONObject openPickJsonIntent; //保存打开相册的参数

    /**
     * Created in onCreate; commonRecharge assumes onCreate has already run.
     */
    private WapPaySDK mWapPaySDK;
    /**
     * Registered for LISTEN_SIGNAL_STRENGTHS in onCreate and unregistered with LISTEN_NONE in
     * onDestroy.
     */
    private MyPhoneStateListener mMyPhoneStateListener;
    private BroadcastReceiver batteryLevelRcvr;
    private IntentFilter batteryLevelFilter;
    Intent batteryStatus;
    /**
     * The signal fields are written only by setSignalStrenth and read by the getters; before the
     * first update they hold 0, which getPhoneCurSignalType reports as "none".
     */
    private int curSignalStrenth;
    private int curSignalType;
    /**
     * curBatteryStage holds the raw BatteryManager status, and curBatteryLevel holds a percentage
     * or -1 when the broadcast lacks usable level data.
     */
    private int curBatteryStage;
    private int curBatteryLevel;

    /**
     * Fetched once in onCreate; vibratorPhone uses it afterwards.
     */
    private Vibrator vibrator;

    /**
     * Receives every JSON request that Unity sends through sendRequestToPhone.
     */
    public ProtoMgr protoMgr;
    public JMessageMgr jMessageMgr;

    //httpdns相关
    private final static String TAG = "httpdns_android_demo";
    /**
     * Static and null until initHttpDNS finds a usable account ID; both IP lookups check for null
     * and fall back to the input host.
     */
    private static HttpDnsService httpdns;
    /**
     * Cache filled lazily by getTextFromClipboard only; copyTextToClipboard fetches its own
     * manager each time.
     */
    private static ClipboardManager clipboard = null;

    /**
     * Reads all settings from manifest meta-data. A missing account ID or "0" returns at once and
     * leaves httpdns null, so the lookup methods then fall back to plain host names.
     */
    public void initHttpDNS()
    {
        String accountId = SDKTools.getMetaData(this, "HTTPDNS_AccountID");
        if (accountId == null || accountId.equals("0"))
        {
            return;
        }

        //初始化httpdns
        httpdns = HttpDns.getService(getApplicationContext(), accountId);
        //初始化
        Log.d("mainsdk", SDKTools.getMetaData(this, "HTTPDNS_PreResolveHosts"));
        // Pre-resolve hosts come as one comma-separated value, e.g. "h1,h2" becomes the two
        // entries h1 and h2; each split piece is kept as is.
        if (!SDKTools.getMetaData(this, "HTTPDNS_PreResolveHosts").isEmpty())
        {
            //设置预解析域名
            String[] preResolveHostsString = SDKTools.getMetaData(this, "HTTPDNS_PreResolveHosts").split(",");// 拆分预解析域名
            if (preResolveHostsString.length > 0)
            {
                // Copied into an ArrayList because setPreResolveHosts takes a list, not the String
                // array from split.
                ArrayList<String> preResolveHosts = new ArrayList<String>();
                for (String host : preResolveHostsString)
                {
                    preResolveHosts.add(host);
                }
                httpdns.setPreResolveHosts(preResolveHosts);
            }
        }

        //开启过期IP.true:开启，false:关闭。
        httpdns.setExpiredIPEnabled(SDKTools.getMetaData(this, "HTTPDNS_ExpiredIPEnabled").equals("true"));

        //网络发生变化后重新预解析域名
        httpdns.setPreResolveAfterNetworkChanged(true);

        // The library asks this filter per host name, but the answer depends only on the device
        // proxy. Whenever a proxy host and port are both set, every host is degraded to normal
        // system DNS resolution.
        DegradationFilter filter = new DegradationFilter() {
            @Override
            public boolean shouldDegradeHttpDNS(String hostName) {
                //存在代理时降级，不使用httpdns解析
                return detectIfProxyExist(getApplicationContext());
            }
        };
        httpdns.setDegradationFilter(filter);
    }

    /** onCreate */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first so the Unity player exists before any plugin below can send
        // it messages.
        super.onCreate(savedInstanceState);

        // Crash reporting starts before the rest of setup, so it is already active while the later
        // SDKs initialise.
        CrashReport.initCrashReport(getApplicationContext());

        //注册监听电话通知
        mMyPhoneStateListener = new MyPhoneStateListener();

        // The listener is given the activity before it is registered with the telephony service.
        mMyPhoneStateListener.Init(this);

        TelephonyManager tel = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Only signal-strength changes are requested; onDestroy removes the same listener with
        // LISTEN_NONE.
        tel.listen(mMyPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Handles any deep link in the launch intent, or registers for deferred links when there
        // is none.
        initMW();

        //注册广播接收电量通知
        monitorBatteryState();

        // The voice engine is initialised with both the application context and this activity.
        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);

        //获取系统震动服务
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, 0);
        // Cancelled straight away; a repeat index of 0 would otherwise loop the pattern without
        // end.
        vibrator.cancel();

        // The location client is created here; startLocation and stopLocation assume it is
        // non-null.
        mLocationClient = new AMapLocationClient(getApplicationContext());

        mWapPaySDK = new WapPaySDK(this);

        //初始化HTTPDNS相关功能
        initHttpDNS();

        //proto管理器
        protoMgr = new ProtoMgr(this);
        //极光IM服务管理器
        jMessageMgr = JMessageMgr.Instance();
        // Paired with Dispose in onDestroy.
        jMessageMgr.init(this);

        TalkingDataMgr.getInstance().init(MainSdkActivity.this);
        // 初始化微信
        SDKForWechat.getInstance();
        //初始化支付宝
        SDKForAlipay.getInstance().init(this);
        //初始化闲聊
        SDKForXianLiao.getInstance().init(this);
    }

    protected void installApk(String path){
        Log.d("unity install apk", path);
        File apkFile = new File(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", apkFile);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // Before API 24 a plain file URI is accepted, so no provider or grant is needed.
            install.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
    }

    /**
     * Configures the deep-link SDK and then looks at the launch intent's data. A link with a
     * non-empty "roomid", or failing that "itentdata", is sent raw to OnMWEnterRoom. With no link,
     * a "room" handler is registered and deferredRouter is asked for a deferred link.
     */
    private void initMW()
    {
        Log.d("initMW", "initMW");
        MWConfiguration config = new MWConfiguration(this);
        config.setDebugModel(false)
                .setPageTrackWithFragment(true)
                .setSharePlatform(0);
        MagicWindowSDK.initSDK(config);
        Uri mLink = this.getIntent().getData();
        if(mLink != null)
        {
            Log.d("TAG_MC initMW", mLink.toString());
            // Every incoming link is routed first, even when a room ID is then also pulled out of
            // it directly.
            MLink.getInstance(this).router(mLink);

            // getQueryParameter gives null for an absent key; an empty value is treated the same
            // and falls through to the next key.
            String roomId = mLink.getQueryParameter("roomid");
            if(roomId != null && !roomId.equals("")) {
                Log.d("TAG_MC", "roomid:" + roomId);
                MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_MWENTER, roomId);
            } else {
                roomId = mLink.getQueryParameter("itentdata");
                if(roomId != null && !roomId.equals(""))
                {
                    Log.d("TAG_MC", "roomid:" + roomId);
                    MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_MWENTER, roomId);
                } else {
                    Log.d("TAG_MC", "\u65e0roomID\u6570\u636e");
                    // With neither key present the link is routed a second time, after the earlier
                    // router call.
                    MLink.getInstance(this).router(mLink);
                }
            }
        }
        else
        {
            Log.d("TAG_MC initMW", "\u65e0\u8df3\u8f6c\u6d88\u606f");
            //注册room跳转回调，并处理延迟深度链接
            MLink.getInstance(this).register("room", new MLinkCallback() {
                // Keys are tried in the order roomid, itentdata, intentdata, and the first
                // non-null value wins; e.g. a map holding only itentdata=8 sends "8". Values are
                // cast to String, and unlike initMW an empty value is still forwarded.
                @Override
                public void execute(Map paramMap, Uri uri, Context context) {
                    Log.d("TAG_MC register", uri.toString());
                    if(paramMap.get("roomid") != null) {
                        String roomid = (String)paramMap.get("roomid");
                        MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_MWENTER, roomid);
                    } else if(paramMap.get("itentdata") != null) {
                        String roomid = (String)paramMap.get("itentdata");
                        MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_MWENTER, roomid);
                    } else if (paramMap.get("intentdata") != null) {
                        String roomid = (String)paramMap.get("intentdata");
                        MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_MWENTER, roomid);
                    } else {
                        Log.d("TAG_MC", "roomid is null!");
                    }
                }
            });

            // Asks the SDK to replay any link recorded for this install, which then arrives in the
            // "room" callback above.
            MLink.getInstance(this).deferredRouter();
        }

    }

    /**
     * Every result for the game goes through this. The second argument is passed on unchanged,
     * whether it is JSON, a plain room ID or a "w|h" size string.
     */
    public static void sendCallback(String callbackFunc, String jsonStr)
    {
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, callbackFunc, jsonStr);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Called for links that arrive while the activity already runs. setIntent is not called,
        // so getIntent() keeps returning the launch intent.
        Uri mLink = intent.getData();
        if(mLink != null)
        {
            // 应用已运行时收到跳转链接
            Log.d("TAG_MC onNewIntent", mLink.toString());
            // Same key order as the registered callback, with no empty check, and the room ID is
            // sent before the link is routed rather than after.
            if(mLink.getQueryParameter("roomid") != null) {
                String roomid = mLink.getQueryParameter("roomid");
                MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_MWENTER, roomid);
            } else if(mLink.getQueryParameter("itentdata") != null) {
                String roomid = mLink.getQueryParameter("itentdata");
                MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_MWENTER, roomid);
            } else if(mLink.getQueryParameter("intentdata") != null) {
                String roomid = mLink.getQueryParameter("intentdata");
                MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_MWENTER, roomid);
            }

            MagicWindowSDK.getMLink().router(mLink);
        }
    }

    @Override
    protected void onPause() {
        // Session tracking is paired with onResume so the SDK can measure time spent in the
        // foreground.
        Session.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Session.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    //电量监控
    private void monitorBatteryState() {
        // Converts each battery broadcast into a percentage, e.g. level 45 on scale 50 gives
        // 45*100/50 = 90. A missing level or a scale of 0 or less leaves -1, and the status is
        // stored for getCurBatteryIsCharge.
        batteryLevelRcvr = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", -1);
                int health = intent.getIntExtra("health", -1);
                int level = -1; // percentage, or -1 for unknown
                if (rawlevel >= 0 && scale > 0) {
                    level = (rawlevel * 100) / scale;
                }
                setBatteryLevel(level);
                setBatteryStage(status);
            }
        };

        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once instead of waiting for the next change.
        registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }

    private void setBatteryLevel(int level)
    {
        curBatteryLevel = level;
    }

    private void setBatteryStage(int stage)
    {
        curBatteryStage = stage;
    }

    /**
     * Posts the toast to the UI thread, so callers on other threads, such as Unity's, may call it.
     * duration is passed to Toast.makeText unchanged.
     */
    public void toast(final String message, final int duration)
    {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainSdkActivity.this, message, duration).show();
            }
        });
    }

    /**
     * type is stored as a raw code, and getPhoneCurSignalType maps it to a name later.
     */
    public void setSignalStrenth(int type, int strenth)
    {
        curSignalType = type;
        curSignalStrenth = strenth;
    }

    //安卓设置后台运行
    public void setAppBackgrounder(){
        // With true the whole task goes to the background whether or not this activity is its
        // root.
        moveTaskToBack(true);
    }

    //微信登入接口
    protected void mainWechatLogin(){ SDKForWechat.getInstance().login(); }

    //微信充值接口
    public void mainWechatRecharge(String data){
        // data is forwarded unparsed; SDKForWechat interprets it.
        SDKForWechat.getInstance().recharge(data);
    }

    //通用支付接口
    public void commonRecharge(String data) {
        // Relies on mWapPaySDK created in onCreate.
        mWapPaySDK.pay(data);
    }

    //获取渠道
    public String getChannelName(){
        // Both getChannelName and getManifestMetaValue return the same "channel" meta-data value.
        return SDKTools.getMetaData(this, "channel");
    }

    //获取渠道名
    public String getManifestMetaValue(){
        return SDKTools.getMetaData(this, "channel");
    }

    /** 读取assets资源文件。 */
    public String readFileFromeAssets(String filePath) {
        // Returns the asset decoded as UTF-8, or null on any exception, including a missing file.
        // The stream is closed on both paths.
        InputStream inputReader = null;
        try {
            inputReader = getResources().getAssets().open(filePath);
            if (inputReader == null) return null;

            // 读取文件数据
            int length = inputReader.available();
            byte[] buffer = new byte[length];
            // A single read fills a buffer sized from available().
            inputReader.read(buffer);

            // 得到字符串
            String resultString = new String(buffer, "UTF8");
            inputReader.close();

            return resultString;
        } catch (Exception ex) {
            // 读取发生了异常
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ex.printStackTrace();
        }
        return null;
    }

    /** 检测assets资源文件是否存在。 */
    public boolean assetsFileExistInInternalAssets(String filePath) {
        // Existence is tested by opening the asset. Any exception, such as the asset not being
        // found, yields false.
        try {
            InputStream inputReader = getResources().getAssets().open(filePath);
            if (inputReader == null) return false;
            inputReader.close();

            return true;
        }
        catch (Exception ex) {
            // 读取发生了异常
            ex.printStackTrace();
        }
        return false;
    }

    //重启
    @SuppressLint("WrongConstant")
    @SuppressWarnings("deprecation")
    public boolean restartApplication(){
        // Schedules the launcher intent 50 ms ahead and then ends the process, so the alarm starts
        // a fresh process.
        Log.d("\u91cd\u542f","\u5f00\u59cb\u91cd\u542f\u5e94\u7528");
        Intent i = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(this, 123456, i,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // RTC uses wall-clock time and, unlike RTC_WAKEUP, does not wake a sleeping device.
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50,restartIntent); // 50毫秒后重启应用
        // System.exit ends the process here; the alarm set just before is what brings the app
        // back.
        System.exit(0);
        Log.d("\u91cd\u542f","\u7ed3\u675f\u91cd\u542f\u5e94\u7528");
        return true;
    }

    public void setAlarm(long starttime, String message)
    {
        Log.d("unity", "\u8bbe\u7f6e\u95f9\u949f\uff1a" + message);
    }

    //分享文本到微信
    public void shareTextToWechat(String data){
        // The four share-to-SDKForWechat methods parse data as JSON first; malformed JSON is only
        // logged and nothing is shared.
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(data);
            SDKForWechat.getInstance().shareText(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //分享URL到微信
    public void shareUrlToWechat(String data){
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(data);
            SDKForWechat.getInstance().shareUrl(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //分享图片到微信
    public void shareImageToWechat(String data){
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(data);
            SDKForWechat.getInstance().shareImage(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //分享小程序到微信
    public void shareMiniProgram(String data){
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(data);
            SDKForWechat.getInstance().shareMiniProgram(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //初始化app
    void initApp(String data)
    {
        // Routes on the "shareApp" key: XianLiao, Alipay or Wechat. A missing key or any other
        // value does nothing, and a parse error is logged.
        JSONObject jsonData = null;
        try
        {
            jsonData = new JSONObject(data);
            if(jsonData.has("shareApp"))
            {
                if(jsonData.getString("shareApp").equals("XianLiao"))
                {
                    SDKForXianLiao.getInstance().initApi(this, jsonData);
                }
                else if(jsonData.getString("shareApp").equals("Alipay"))
                {
                    SDKForAlipay.getInstance().initApi(this, jsonData);
                }
                else if(jsonData.getString("shareApp").equals("Wechat"))
                {
                    SDKForWechat.getInstance().initApi(this, jsonData);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //登陆app
    void loginApp(String data)
    {
        // Only "XianLiao" starts a login; any other value, or no key, does nothing.
        JSONObject jsonData = null;
        try{
            jsonData = new JSONObject(data);
            if(jsonData.has("shareApp"))
            {
                if(jsonData.getString("shareApp").equals("XianLiao"))
                {
                    SDKForXianLiao.getInstance().login();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //分享图片到其他app
    public void shareImage(String data){
        // Without "shareApp" the image goes to SDKForWechat. For "Alipay", an "imageUrl" key
        // selects shareUrlImage, else shareImage. Unknown values send nothing.
        JSONObject jsonData = null;
        try{
            Log.d("unity share", "share image" + data);
            jsonData = new JSONObject(data);
            if(jsonData.has("shareApp"))
            {
                if(jsonData.getString("shareApp").equals("XianLiao"))
                {
                    SDKForXianLiao.getInstance().shareImage(jsonData);
                }
                else if(jsonData.getString("shareApp").equals("Alipay"))
                {
                    if(jsonData.has("imageUrl")){
                        SDKForAlipay.getInstance().shareUrlImage(jsonData);
                    }
                    else {
                        SDKForAlipay.getInstance().shareImage(jsonData);
                    }
                }
            }
            else
            {
                SDKForWechat.getInstance().shareImage(jsonData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //分享文本到其他app
    public void shareText(String data){
        // Without "shareApp" the text goes to SDKForWechat; unknown "shareApp" values send
        // nothing.
        JSONObject jsonData = null;
        try {
            Log.d("unity share", "share text" + data);
            jsonData = new JSONObject(data);
            if(jsonData.has("shareApp"))
            {
                if(jsonData.getString("shareApp").equals("XianLiao"))
                {
                    SDKForXianLiao.getInstance().shareText(jsonData);
                }
                else if(jsonData.getString("shareApp").equals("Alipay"))
                {
                    SDKForAlipay.getInstance().shareText(jsonData);
                }
            }
            else
            {
                SDKForWechat.getInstance().shareText(jsonData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //分享链接到其他app
    public void shareUrl(String data) {
        // XianLiao with a "roomToken" key shares a game invite instead of a link. Alipay uses
        // shareUrl when "thumbUrl" is present, else shareUrlWithThumbData. No "shareApp" key means
        // SDKForWechat.
        JSONObject jsonData = null;
        try {
            Log.d("unity share", "share url" + data);
            jsonData = new JSONObject(data);
            if(jsonData.has("shareApp"))
            {
                if(jsonData.getString("shareApp").equals("XianLiao"))
                {
                    if(jsonData.has("roomToken"))
                    {
                        SDKForXianLiao.getInstance().shareGame(jsonData);
                    }
                    else {
                        SDKForXianLiao.getInstance().shareUrl(jsonData);
                    }
                }
                else if(jsonData.getString("shareApp").equals("Alipay"))
                {
                    if(jsonData.has("thumbUrl")){
                        SDKForAlipay.getInstance().shareUrl(jsonData);
                    }
                    else {
                        SDKForAlipay.getInstance().shareUrlWithThumbData(jsonData);
                    }
                }
            }
            else
            {
                SDKForWechat.getInstance().shareUrl(jsonData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //高德定位
    private AMapLocationClient mLocationClient = null;
    /**
     * Turns each fix into JSON for OnGetLocationResult. Error code 0 sends the full address
     * fields; any other code sends only errorCode and errorInfo. A null location sends nothing, so
     * Unity gets no reply.
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (aMapLocation.getErrorCode() == 0) {
                        jsonObject.put("errorCode", aMapLocation.getErrorCode());
                        jsonObject.put("address", aMapLocation.getAddress());
                        jsonObject.put("latitude", aMapLocation.getLatitude());
                        jsonObject.put("longitude", aMapLocation.getLongitude());
                        jsonObject.put("country", aMapLocation.getCountry());
                        jsonObject.put("province", aMapLocation.getProvince());
                        jsonObject.put("city", aMapLocation.getCity());
                        jsonObject.put("citycode", aMapLocation.getCityCode());
                        jsonObject.put("adcode", aMapLocation.getAdCode());
                        jsonObject.put("street", aMapLocation.getStreet());
                        jsonObject.put("number", aMapLocation.getStreetNum());
                        jsonObject.put("POIName", aMapLocation.getPoiName());
                        jsonObject.put("AOIName", aMapLocation.getAoiName());
                        jsonObject.put("time", aMapLocation.getTime());
                        Log.e("AmapSucess", jsonObject.toString());
                        MainSdkActivity.sendCallback("OnGetLocationResult", jsonObject.toString());
                    } else {
                        jsonObject.put("errorCode", aMapLocation.getErrorCode());
                        jsonObject.put("errorInfo", aMapLocation.getErrorInfo());
                        Log.e("AmapError", jsonObject.toString());
                        MainSdkActivity.sendCallback("OnGetLocationResult", jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * 开启定位
     *  param:是否需要geocode，是否缓存定位，定位模式
     * */
    public void startLocation(boolean isNeedAddress, boolean isLocationCacheEnable, int modeInt)
    {
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        // The listener and a fresh option set are applied on every call, and the once-only option
        // means one start yields one callback. modeInt 0 is device sensors, 1 is battery saving,
        // and any other value is high accuracy.
        mLocationClient.setLocationListener(mLocationListener);
        //设置是否需要显示地址信息
        locationOption.setNeedAddress(isNeedAddress);
        //只定位一次
        locationOption.setOnceLocation(true);
        //设置是否开启缓存
        locationOption.setLocationCacheEnable(isLocationCacheEnable);
        //设置定位模式：Device_Sensors仅设备模式，Battery_Saving低功耗模式，Hight_Accuracy高精度模式
        if(modeInt == 0)
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        else if(modeInt == 1)
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        else
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置定位参数
        mLocationClient.setLocationOption(locationOption);
        //启动定位
        mLocationClient.startLocation();

    }

    public void stopLocation()
    {
        // Depends on the client created in onCreate.
        mLocationClient.stopLocation();
    }

    /**
     * 设备定位是否开启
     */
    public boolean isGpsOpen(boolean checkNetwork) {
        // GPS wins outright; the network provider is checked only when GPS is off and checkNetwork
        // is true.
        LocationManager locationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            return gps;
        } else if (checkNetwork) {
            //同时检查网络定位
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } else {
            return false;
        }
    }

    /**
     * 判断设备是否root
     */
    public synchronized boolean isRoot() {
        // Runs "su", writes "exit" and waits for it to end. Exit code 0 means true. Any exception,
        // such as no su binary so exec fails, yields false. waitFor blocks the caller until the
        // process ends, and synchronized keeps two checks from overlapping.
        Process process = null;
        DataOutputStream os = null;
        try {
            Log.i("Test", "to exec su");
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            Log.i("Test", "exitValue=" + exitValue);
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.i("Test", "Unexpected error - Here is what I know: " + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            e.printStackTrace();
            }
        }
    }

    /**
     * 判断设备是否模拟器
     */
    public boolean isSimulator() {
        // A tel: dial intent that no installed app can handle counts as a sign of an emulator.
        String url="tel:" + "123456";
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_DIAL);
        // 是否可以处理跳转到拨号的 Intent
        boolean canResolveIntent = intent.resolveActivity(getApplicationContext().getPackageManager()) != null;
        // The result is true if any single build-property heuristic matches, the network operator
        // name is "android" ignoring case, or the dial intent cannot be resolved.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.toLowerCase().contains("vbox") || Build.FINGERPRINT.toLowerCase().contains("test-keys") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.SERIAL.equalsIgnoreCase("unknown") || Build.SERIAL.equalsIgnoreCase("android") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT) ||  ((TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")||!canResolveIntent;
    }


    //按action启动Activity
    public void startActivity(String pageName){
        // The string is used as an intent action; if no activity matches, startActivity throws.
        Intent intent = new Intent(pageName);
        startActivity(intent);
    }

    //获取httpdns服务ip
    @SuppressLint("LongLogTag")
    public String getIpsByHttpDNS(String originalUrl)
    {
        // A null input, or no httpdns (see initHttpDNS), returns the input unchanged.
        if(originalUrl == null || httpdns == null)
        {
            return originalUrl;
        }

        // The asynchronous lookup returns at once with cached results, so a first query can yield
        // null or empty and fall back to the input. Several IPs are joined with commas, e.g. ipA
        // and ipB give "ipA,ipB".
        String[] ips = httpdns.getIpsByHostAsync(originalUrl);
        if (ips != null && ips.length > 0) {
            String ipContent = "";
            for (String ipTemp : ips) {
                if (!ipContent.isEmpty()) {
                    ipContent += ",";
                }
                ipContent = ipContent + ipTemp;
            }
            return ipContent;
        }
        else
        {
            Log.d(TAG + " getIpsByHttpDNS ips is Null, useroriginalUrl", originalUrl);
            return originalUrl;
        }
    }

    //获取httpdns服务ip
    @SuppressLint("LongLogTag")
    public String getIpByHttpDNS(String originalHost)
    {
        // Without httpdns (see initHttpDNS), or if no IP is found, the host itself is returned.
        String ip = httpdns == null ? null : httpdns.getIpByHostAsync(originalHost);
        // A null IP, from no httpdns or no cached answer yet, returns the host unchanged.
        if (ip != null)
        {
            Log.d(TAG + " getIpByHttpDNS\uff1b", ip);
            return ip;
        }
        else
        {
            Log.d(TAG + " getIpByHttpDNS, ip is null", String.valueOf(originalHost));
            return originalHost;
        }
    }

    /**
     * From API 14 on, the JVM proxy properties are read; a missing port counts as -1, and a
     * non-numeric port makes parseInt throw. The result is true only with a host and a port other
     * than -1.
     */
    private static boolean detectIfProxyExist(Context ctx) {
        String proxyHost;
        int proxyPort;

        boolean isIcsOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (isIcsOrLater) {
            proxyHost = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt(port != null ? port : "-1");
        } else {
            proxyHost = Proxy.getHost(ctx);
            proxyPort = Proxy.getPort(ctx);
        }
        return (proxyHost != null && proxyPort != -1);
    }

    public void vibratorPhone(long time)
    {
        // The duration is in milliseconds.
        vibrator.vibrate(time);
    }

    /**
     * 复制文本到剪贴板
     */
    public void copyTextToClipboard(final String text) {
        // Runs on the UI thread. The clip label "playerId" is only a description; any exception is
        // logged and the copy is skipped.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("playerId", text);
                    clipboard.setPrimaryClip(mClipData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从剪贴板获取文本
     */
    public String getTextFromClipboard() {
        // Returns the first clip item's text, or "" when there is no clip, the clip is not plain
        // text, it has no items, or anything throws. An item without text makes toString throw,
        // which the catch also turns into "".
        try {
            if (null == clipboard) {
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            }
            if (null != clipboard && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData cdText = clipboard.getPrimaryClip();
                if (cdText == null || cdText.getItemCount() <= 0) {
                    return "";
                }
                ClipData.Item item = cdText.getItemAt(0);
                if (item == null) {
                    return "";
                }
                return item.getText().toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /** 判断手机是否安装了应用 pkgname 类名 判断是否安装*/
    private boolean isAppExist(String pkgname) {
            // Scans every installed package and compares names case-insensitively.
            PackageManager mPackageManager = getPackageManager();
            List<PackageInfo> pinfo = mPackageManager.getInstalledPackages(0);

            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equalsIgnoreCase(pkgname)) {
                    return true;
                }
            }
            return false;
    }

    /*跳转到其他app*/
    public void startApp(String packageName){
        // The argument is parsed as a URI and opened with ACTION_VIEW; if no activity handles it,
        // startActivity throws.
        Uri uri = Uri.parse(packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /** 获取手机当前电池电量 %*/
    public int getPhoneBatteryLevel(){ return curBatteryLevel; }

    /** 获取当前手机的信号强度 */
    public int getPhoneCurSignalStrenth(){
        return curSignalStrenth;
    }

    /** 获取当前手机信号类型 wifi/2g/3g/4g/none */
    public String getPhoneCurSignalType(){
        // -101 maps to wifi and 1, 2 and 3 to 2g, 3g and 4g; every other code, including the
        // initial 0, maps to "none".
        if(curSignalType == -101)
            return "wifi";
        else if(curSignalType == 1)
            return "2g";
        else if(curSignalType == 2)
            return "3g";
        else if(curSignalType == 3)
            return "4g";
        return "none";
    }

    /** 获取当前手机电量*/
    public int getCurBatteryLevel(){
        // Gives the same value as getPhoneBatteryLevel: 0 before the first broadcast and -1 when
        // the level was unknown.
        return curBatteryLevel;
    }

    /** 获取当前手机是否在充电*/
    public boolean getCurBatteryIsCharge(){
        // Only BATTERY_STATUS_CHARGING counts; a full battery on the charger reports false.
        return  curBatteryStage == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /** 获取数据分区可用空间(MB) */
    public float getCurSdCardSize(Context context) {
        // Free bytes are free blocks times block size, divided down to MB; e.g. 2,000,000 blocks
        // of 4096 bytes are 8,192,000,000 bytes, or 7812 MB after integer division. getFreeBlocks
        // also counts blocks reserved for root.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getFreeBlocks();
        long size = availableBlocks * blockSize;
        long availableSdCard = size / (1024*1024);
        return availableSdCard;
    }

    //JPush相关接口
    //启动极光推送
    public void jpushInit()
    {
        // The JPush methods below delegate to JPushBridge, some through its instance and some
        // through static members.
        JPushBridge.getInstance().initJPush();
    }

    public void jpushStopPush()
    {
        JPushBridge.getInstance().stopJPush();
    }

    public void jpushResumePush()
    {
        JPushBridge.getInstance().resumeJPush();
    }

    public boolean jpushIsPushStopped()
    {
        return JPushBridge.isPushStopped();
    }

    public void jpushQuit()
    {
        JPushBridge.getInstance().isQuit();
    }

    //设置Debug
    public void jpushSetDebug(boolean isDebug)
    {
        JPushBridge.getInstance().setDebug(isDebug);
    }

    //获取registerid
    public String jpushGetRegistrationId()
    {
        return JPushBridge.getRegistrationId();
    }

    //设置极光推送标签
    public boolean jpushSetTags(String tags)
    {
        return JPushBridge.getInstance().setTags(tags);
    }

    //设置极光推送别名
    public boolean jpushSetAlias(String alias)
    {
        return JPushBridge.getInstance().setAlias(alias);
    }

    //设置推送时间
    public boolean jpushSetPushTime(String weekdayStr, int startHour, int endHour)
    {
        return JPushBridge.getInstance().setPushTime(weekdayStr,  startHour,  endHour);
    }

    //设置静音
    public boolean jpushSetSilenceTime(int startHour, int startMinute, int endHour, int endMinute)
    {
        try {
            // Any exception from the bridge is logged and reported as false.
            return JPushBridge.getInstance().setSilenceTime(startHour,  startMinute,  endHour,  endMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //设置推送通知数量
    public void jpushSetLatestNotificationNumber(int num)
    {
        JPushBridge.getInstance().setLatestNotificationNumber(num);
    }

    //初始化崩溃处理
    public void jpushInitCrashHandler()
    {
        JPushBridge.getInstance().initCrashHandler();
    }

    //停用崩溃处理
    public void jpushStopCrashHandler()
    {
        JPushBridge.getInstance().stopCrashHandler();
    }

    //发送消息到proto管理器
    public void sendRequestToPhone(String jsonData)
    {
        // Forwards the raw JSON to protoMgr, which exists once onCreate has run.
        protoMgr.recvRequest(jsonData);
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate registered, before super.onDestroy; unregisterReceiver relies on
        // the receiver registered in onCreate.
        jMessageMgr.Dispose();
        unregisterReceiver(batteryLevelRcvr);
        ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(mMyPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();

    }

    /** 微信接口 */
    //初始化微信
    public void InitWechat(String id) {
        // Wraps the ID as {"AppID": id} so SDKForWechat gets the same config shape as through
        // initApp.
        try {
            JSONObject config = new JSONObject();
            config.put("AppID", id);
            SDKForWechat.getInstance().initApi(getBaseContext(), config);

        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    //微信登录
    public void loginWechat() {
        // Same path as mainWechatLogin; kept as a separate entry point for Unity.
        mainWechatLogin();
    }

    //微信充值
    public void wechatRecharge(String channelData)
    {
        Log.d("wxg", "wechatRecharge");
        mainWechatRecharge(channelData);
    }

    //打开相机拍照
    public void OpenPhoto(String data)
    {
        checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A non-null data replaces the intent's action, not an extra.
        if(data != null)
        {
            photoIntent.setAction(data);
        }
        // The file name is 14 digits, year to second, so two photos in the same second share a
        // path.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
        File photoFile = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/"+s.format(new Date())+".jpg");
        // Android 7起相机不接受file URI，经FileProvider给出并临时授权写入
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
        photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Saved before launching, since onActivityResult decodes from this path.
        photoPath = photoFile.getPath();
        startActivityForResult(photoIntent, PIC_TAKE_PHOTO);
    }

    //打开相册获得图片
    public void OpenPick(String data)
    {
        // data is attached as an extra, parsed into openPickJsonIntent, and reused in
        // onActivityResult when the gallery result does not echo it back.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        openPickJsonIntent = null;
        if(data != null)
        {
            pickIntent.putExtra("jsonData", data);
            try {
                openPickJsonIntent = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        startActivityForResult(pickIntent, PIC_TAKE_PICK);
    }

    //打开相机或相册的返回
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Defaults are 1280x720 bounds and quality 80. A cancel with any request code sends
        // OnCancelPhotoCallback; every other result code goes on to decoding. Each image sends
        // "width|height" to OnSendImageSizeCallback, then the Base64 image to OnShowPhotoCallback.
        super.onActivityResult(requestCode, resultCode, data);
        int maxWidth = 1280;
        int maxHeight = 720;
        int compressQuality = 80;

        //用户取消
        if(resultCode == RESULT_CANCELED)
        {
            // Unity receives OnCancelPhotoCallback with an empty string, and any other code carries
            // on.
            sendCallback("OnCancelPhotoCallback", "");
            return ;
        }

        //相机写入EXTRA_OUTPUT时可能不返回data
        String jsonData = data != null ? data.getStringExtra("jsonData") : null;
        // 相册不会带回jsonData，使用OpenPick保存的参数
        if (jsonData == null && requestCode == PIC_TAKE_PICK && openPickJsonIntent != null) {
            jsonData = openPickJsonIntent.toString();
        }
        // Overrides apply only when there is a non-empty jsonData. On a parse error, keys read
        // before the failure stay applied.
        if(jsonData != null && !jsonData.equals(""))
        {
            try {
                // Keys override the defaults one by one, e.g. {"maxWidth":640} gives bounds of
                // 640x720 with quality 80.
                JSONObject jsonObject = new JSONObject(jsonData);
                if(jsonObject.has("maxWidth"))
                {
                    maxWidth = jsonObject.getInt("maxWidth");
                }
                if(jsonObject.has("maxHeight"))
                {
                    maxHeight = jsonObject.getInt("maxHeight");
                }
                if(jsonObject.has("compressQuality"))
                {
                    compressQuality = jsonObject.getInt("compressQuality");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("onActivityResult",maxWidth+"|"+maxHeight);
        if (requestCode == PIC_TAKE_PHOTO) {
            Log.e("PhotoPath:",photoPath);
            // The camera branch decodes from photoPath, not from the result intent.
            Bitmap bm = PhotoUtil.decodeBitmap(photoPath, maxWidth, maxHeight);
            sendCallback("OnSendImageSizeCallback", bm.getWidth()+"|"+bm.getHeight());
            sendCallback("OnShowPhotoCallback",PhotoUtil.getBitmapStrBase64(bm, compressQuality));
        }

        if (requestCode == PIC_TAKE_PICK) {
            Bitmap bm = null;
            ContentResolver resolver = getContentResolver();
            // The picked image URI comes from the result intent.
            Uri originalUri = data.getData();
            // The media store is asked for the DATA column to get a file path that PhotoUtil can
            // decode within the size bounds.
            Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                bm = PhotoUtil.decodeBitmap(path, maxWidth, maxHeight);
                sendCallback("OnSendImageSizeCallback", bm.getWidth()+"|"+bm.getHeight());
                sendCallback("OnShowPhotoCallback", PhotoUtil.getBitmapStrBase64(bm, compressQuality));
            } else {
                try {
                    // With no row, the full bitmap is loaded straight from the URI, without the
                    // width and height bounds.
                    bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                    sendCallback("OnSendImageSizeCallback", bm.getWidth()+"|"+bm.getHeight());
                    sendCallback("OnShowPhotoCallback", PhotoUtil.getBitmapStrBase64(bm, compressQuality));
                } catch (Exception e) {
                    // A failure here is only logged, so Unity gets no photo callback for this
                    // pick.
                    Log.e("MediaStore error:", e.getMessage());
                }
            }
            // The cursor is closed after either branch.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
