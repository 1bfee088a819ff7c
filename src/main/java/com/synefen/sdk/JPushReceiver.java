/*
 * Receives JPush broadcast intents, logs their extras, and forwards custom messages, arriving
 * notifications and opened notifications to the Unity game object as JSON event strings through
 * UnityPlayer.UnitySendMessage. Dispatch is by intent action, and registration-id and rich-push
 * callbacks are only logged. Custom-message and opened-notification events are forwarded only
 * while JPushBridge.isQuit is false, but notification-received events are forwarded regardless of
 * it. Custom messages of type custom_notify also raise a local notification and a toast before
 * being forwarded. Each forwarded event carries an eventName and a data field that is itself a
 * JSON string.
 */
package com.synefen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.jpush.Gson;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver
{
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every action, handled or not, has its full extras logged through printBundle before
        // dispatch.
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if(JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            // When JPushBridge.isQuit is true, the custom message is dropped after logging and
            // Unity receives nothing.
            if (!JPushBridge.isQuit){
                Log.d(TAG, "coming in---------message");

                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

                try {
                    // The message must be JSON with string fields "data" and "type". If either is
                    // missing, a JSONException jumps to the catch below, so no notification is
                    // raised and nothing reaches Unity.
                    JSONObject jo = new JSONObject(message);
                    String data = jo.getString("data");
                    String type = jo.getString("type");
                    // For custom_notify, data is parsed again as JSON and must hold a string
                    // "content" and a boolean "isBackGround".
                    if(type.equals("custom_notify")){
                        JSONObject o = new JSONObject(data);
                        String notifyMsg = o.getString("content");

                        boolean isBackground = o.getBoolean("isBackGround");
                        // With isBackGround true, the notification and toast appear only while
                        // JPushBridge.isBackground() reports true. With it false, they appear
                        // every time.
                        if(isBackground){
                            if(JPushBridge.isBackground()){
                                JPushBridge.addLocalNotification(1, notifyMsg, "提示", 1, 0, extras);
                                // The toast borrows the application context of
                                // UnityPlayer.currentActivity rather than the receiver's context.
                                Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), notifyMsg, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            JPushBridge.addLocalNotification(1, notifyMsg, "提示", 1, 0, extras);
                            Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), notifyMsg, Toast.LENGTH_SHORT).show();
                        }

                        Log.d("Jpush", "notifyMsg");
                    }


                    // Every message type, custom_notify included, continues here. Gson serializes
                    // MsgEx into a string, which then sits as the data field of a Response that is
                    // serialized again. Unity must therefore parse data a second time to reach
                    // message, extras and type.
                    Gson gson = new Gson();

                    MsgEx msgEx = new MsgEx();
                    msgEx.message = data;
                    msgEx.extras = extras;
                    msgEx.type = type;

                    Response response = new Response();
                    response.eventName = "onJPushRecvMessage";
                    response.data = gson.toJson(msgEx);

                    String responseStr = gson.toJson(response);

                    Log.d("responseStr", responseStr);
                    // The game object and method names come from MainSdkActivity constants, which
                    // all three forwarding branches share.
                    UnityPlayer.UnitySendMessage(MainSdkActivity.CALLBACK_GAMEOBJECT_NAME, MainSdkActivity.CALLBACK_ONSDKCALLBACKCALL, responseStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Log.d(TAG, "coming out---------message");
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

            // The title and alert text are quoted by noti2str, but extra is inserted raw, so it
            // has to be valid JSON text for the result to parse.
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

            try {
                JSONObject j = new JSONObject();
                j.put("eventName","onJPushRecvNotification");
                JSONObject d = new JSONObject();
                // Nesting is three levels deep. noti2str yields a string, d stores it as a string
                // under "data", and j stores d's text as a string. For example, title "Hi",
                // content "Body" and extra "{}" give j.data =
                // {"data":"{\"title\":\"Hi\",\"content\":\"Body\",\"extras\":{}}"} as text.
                d.put("data", noti2str(title, content, extra));
                j.put("data", d.toString());
                UnityPlayer.UnitySendMessage(MainSdkActivity.CALLBACK_GAMEOBJECT_NAME, MainSdkActivity.CALLBACK_ONSDKCALLBACKCALL, j.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // The open is reported to JPush by message id before the app is launched, whatever the
            // isQuit state.
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            // 打开应用的启动页
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
            // SINGLE_TOP reuses the launcher activity when it is already on top.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);

            // The app is always launched above, but only the Unity event is gated by isQuit.
            if (!JPushBridge.isQuit){
                Log.d(TAG, "coming in---------no quit");
				
			 	String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String content = bundle.getString(JPushInterface.EXTRA_ALERT);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				
				try {
                    JSONObject j = new JSONObject();
                    j.put("eventName","onJPushOpenNotification");
                    JSONObject d = new JSONObject();
                    d.put("data", noti2str(title, content, extra));
                    j.put("data", d.toString());
                    UnityPlayer.UnitySendMessage(MainSdkActivity.CALLBACK_GAMEOBJECT_NAME, MainSdkActivity.CALLBACK_ONSDKCALLBACKCALL, j.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }else{
                Log.d(TAG, "coming in---------is_quit");
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Only the notification id is read as an int. Every other key goes through getString,
        // which logs null for any value that is not a String.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
	
	/**
	 * Builds JSON by concatenation. Title and content are quoted and escaped, while extras goes
	 * in unquoted and must already be JSON text. Example: ("Hi","Body","{}") gives
	 * {"title":"Hi","content":"Body","extras":{}}.
	 */
	private static String noti2str(String _title, String _content, String _extras){
		return "{\"title\":"+JSONObject.quote(_title)+",\"content\":"+JSONObject.quote(_content)+",\"extras\":" + _extras + "}";
	}

	
	private static String msg2str(String _message, String _extras){
	    if (_message.isEmpty()) {
	        _message = "{}";
        }

        if (_extras.isEmpty()) {
	        _extras = "{}";
        }

		return "{\\\"message\\\":\\\""+_message+"\\\",\\\"extras\\\":\\\"" + _extras + "\\\"}";
	}

    /**
     * Gson serializes this class by its fields, in the order message, extras, type. The getters
     * play no part in that output.
     */
    private class MsgEx
    {
        public String message; // {}/[]
        public String extras; // {}/[]
        public String type;

		public String getMessage() { return message;}
		public String getExtras() {return extras;}
        public String getType() {return type;}
    }

    /**
     * An envelope whose data field holds an already serialized JSON string, so the text Unity
     * receives is double-encoded.
     */
    private class Response
    {
        public String eventName;
        public String data; // {}/[]

        public String getEventName() {
            return eventName;
        }
        public String getData() {
            return data;
        }
    }
}
