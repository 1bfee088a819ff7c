/*
 * Wraps the WeChat OpenSDK behind one shared instance that holds the Context and the IWXAPI
 * handle. Either init or initApi must run before login, any share method or recharge, because
 * those methods use api without a null check. Outgoing SendAuth, SendMessageToWX and PayReq
 * requests are built from JSON fields and passed to api.sendReq. Replies come back through onReq
 * and onResp, which turn WeChat's request and response objects into JSON strings for
 * MainSdkActivity.sendCallback. Send failures inside the try blocks are only printed, so the
 * caller gets no return value or error signal.
 */
package com.synefen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.synefen.sdk.util.PublicUtility;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDKForWechat 封装了微信分享、登录、支付功能
 */
public class SDKForWechat {
	/**
	 * Created lazily by getInstance and shared by every caller, so an init on one path changes the
	 * api and Context that all other paths see.
	 */
	static SDKForWechat instance = null;
	
	/**
	 * Set by init or initApi. It is read only for the toast in login and for the app icon in
	 * shareUrl.
	 */
	private Context mContext;
	/**
	 * Stays null until init or initApi runs. It is public, so other code can share the same
	 * handle.
	 */
	public IWXAPI api =null;
	/**
	 * 单件实现
	 * @return
	 */
	public static SDKForWechat getInstance() {
        if (instance == null) {
            instance = new SDKForWechat();
        }
        return instance;
    }
	
	/**
	 * 初始化SDK
	 * 
	 * @param context
	 * @param iwxapi
	 */
	public void init (Context context, IWXAPI iwxapi) {
		// Takes an IWXAPI that was already created elsewhere, while initApi builds its own. Either
		// call replaces the previous handle.
		this.mContext = context;
		this.api = iwxapi;
	}
	
	/**
	 * 初始化SDK
	 * 
	 * @param context
	 * @param jsonData	json格式数据，包含如下字段 AppID
	 */
	public void initApi (Context context, JSONObject jsonData) {
		try {
			this.mContext = context;
			// The third argument true asks the factory to check the app signature. If AppID is
			// missing, getString throws and the catch only prints it. In that case mContext is
			// already replaced but api keeps its earlier value, which may be null.
			this.api = WXAPIFactory.createWXAPI(context, jsonData.getString("AppID"), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 微信登录
	 * 
	 */
	public void login() {
		// Sends nothing when the client is not installed; the user gets a toast asking them to
		// install it.
		if (api.isWXAppInstalled()) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// onResp forwards the auth code only when the returned state equals "login", so these
			// two literals must stay identical.
			req.state = "login";
			api.sendReq(req);
		} else {
			PublicUtility.ShowToast(mContext, "请先安装微信客户端");
		}
	}
	
	/**
	 * 分享文本
	 * 
	 * @param jsonData	json格式数据，包含如下字段 title/sceneType/content
	 */
	public void shareText(JSONObject jsonData) {
		try {
			String title = jsonData.getString("title");
			// sceneType is read as a string and parsed. 0 sends to a chat session and any other
			// number, for example 1, sends to the timeline. A non-numeric value throws
			// NumberFormatException, which the catch below handles, and nothing is sent.
			int sceneType = Integer.parseInt(jsonData.getString("sceneType"));
			String text = jsonData.getString("content");
			
			Log.d("share text：", text);
			
			WXTextObject textObject = new WXTextObject();
			textObject.text = text;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObject;
			msg.description = text;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is the "text" prefix plus the current millisecond count. onReq and
			// onResp pass the transaction back to the callback, so the prefix shows which kind of
			// share a reply belongs to. Two shares started in the same millisecond get the same
			// id.
			req.transaction = "text"+System.currentTimeMillis();
			req.message = msg;
			req.scene = (sceneType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
			api.sendReq(req);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 分享Url
	 * 
	 * @param jsonData	包含如下字段url/title/content/sceneType/thumbnailPath
	 */
	public void shareUrl(JSONObject jsonData) {
		try {
			String title = jsonData.getString("title");
			int sceneType = Integer.parseInt(jsonData.getString("sceneType"));
			String url = jsonData.getString("url");
			String desc = jsonData.getString("content");
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;
			// thumbData 缺省程序图标
			Bitmap b = null;
			// With thumbnailPath, the loaded image is scaled to width 200 and set through
			// setThumbImage. Without it, the app icon is forced to 96x96 and encoded straight into
			// thumbData.
			if(jsonData.has("thumbnailPath")){
				String thumbPath = jsonData.getString("thumbnailPath");
				b = PublicUtility.GetBitmapByPath(thumbPath);
				// Scales so the width becomes 200 px while keeping the aspect ratio. For example,
				// 800x600 gives scale 0.25 and a 200x150 result. Sizes are truncated to int.
				float scale = 200f / b.getWidth();
				int width = (int) (b.getWidth() * scale);
				int height = (int) (b.getHeight() * scale);
				b = Bitmap.createScaledBitmap(b, width, height, true);
				msg.setThumbImage(b);
			}
			else {
				b = PublicUtility.GetAppIcon(mContext);
				b = Bitmap.createScaledBitmap(b, 96, 96, true);
				msg.thumbData = PublicUtility.BitmapToByteArray(b, false);

			}
			Log.d("wxg", "shareUrl");

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage"+System.currentTimeMillis();
			req.message = msg;
			req.scene = (sceneType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
			// sendReq returns false when the request is not handed over; that case is only logged.
			if (!api.sendReq(req)) {
				Log.d("wxg", "sendReq failure");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 分享图片
	 * 
	 * @param jsonData	包含如下字段 thumb/img/sceneType
	 */
	public void shareImage(JSONObject jsonData) {
		try {
			// Both thumbData and imageData come from PublicUtility readers that receive the whole
			// JSON object, so those readers look up the thumb and img fields themselves.
			int sceneType = Integer.parseInt(jsonData.getString("sceneType"));
			WXMediaMessage msg = new WXMediaMessage();
			msg.thumbData = PublicUtility.GetThumbImageData(jsonData);

			WXImageObject imageObject = new WXImageObject();
			imageObject.imageData = PublicUtility.GetImageData(jsonData);
			msg.mediaObject = imageObject;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "image"+System.currentTimeMillis();
			req.message = msg;
			req.scene = (sceneType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
			api.sendReq(req);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 分享小程序
	 *
	 * @param jsonData	json格式数据，包含如下字段 sceneType/path/webpageUrl/userName/title/desc/thumb
	 */
	public void shareMiniProgram(JSONObject jsonData) {
		try {
			// sceneType stays a string here and is compared with "0" exactly. "0" picks the chat
			// session, while "00" or " 0" picks the timeline, which differs from the parseInt used
			// by the other share methods.
			String sceneType = jsonData.getString("sceneType");
			String title = jsonData.getString("title");
			String desc = jsonData.getString("desc");
			String url = jsonData.optString("url");
			// webpageUrl, userName, path, title and desc are all read with getString. A missing
			// one throws before sendReq, so the share is dropped.
			String webpageUrl = jsonData.getString("webpageUrl");
			String userName = jsonData.getString("userName");
			String path = jsonData.getString("path");

			// 兼容低版本的网页链接
			WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
			miniProgramObj.webpageUrl = webpageUrl;
			miniProgramObj.userName = userName;     // 小程序原始id
			miniProgramObj.path =path;            //小程序页面路径;

			WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

			msg.title = title;					// 小程序消息title
			msg.description = desc;				// 小程序消息desc

			msg.thumbData = PublicUtility.GetThumbImageData(jsonData);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Uses the same "webpage" prefix as shareUrl, so a reply's transaction does not tell
			// mini-program shares apart from web page shares.
			req.transaction = "webpage"+System.currentTimeMillis();
			req.message = msg;
			req.scene = (sceneType.equals("0") ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
			api.sendReq(req);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 充值
	 * 
	 * @param jsonData
	 */
	public void recharge(String jsonData) {
		try {
			// Malformed JSON, or any of the seven getString keys below being absent, throws. The
			// outer catch prints it and no PayReq is sent.
			JSONObject json = new JSONObject(jsonData);
			if(null != json ){
				PayReq req = new PayReq();
				req.appId			= json.getString("appid");
				Log.d("PAY_GET", "appId" + req.appId);
				req.partnerId		= json.getString("partnerid");
				req.prepayId		= json.getString("prepayid");
				req.nonceStr		= json.getString("noncestr");
				req.timeStamp		= json.getString("timestamp");
				req.packageValue	= json.getString("package");
				req.sign			= json.getString("sign");
				req.extData			= "app data"; // optional

				// A true result only means the request was handed to WeChat. A later payment
				// response reaching onResp lands in its final branch and is forwarded as an
				// onSendMessageToWXResp event.
				if (api.sendReq(req)){
					Log.d("PAY_GET", "发送数据成功");
					int wxSdkVersion = api.getWXAppSupportAPI();
					boolean isPaySupported = wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT;
				}else{
					Log.d("PAY_GET", "发送数据失败");
				}
			}else{
				Log.d("PAY_GET", "json" + json.getString("retmsg"));
				UnityPlayer.UnitySendMessage(MainSdkActivity.CALLBACK_GAMEOBJECT_NAME, MainSdkActivity.CALLBACK_WECHATRECHARGE, "微信请求发送成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onReq(BaseReq req) {
		try {
			// The data field holds the inner object serialized to a string, so a receiver parses
			// twice: once for the event and once for data.
			JSONObject eventJson = new JSONObject();
			JSONObject json = new JSONObject();
			json.put("type", req.getType());
			json.put("transaction", req.transaction);
			json.put("openId", req.openId);
			Log.d("wxg onReq", req.getType()+"");

			switch (req.getType()) {
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				WXMediaMessage wxMsg = ((ShowMessageFromWX.Req) req).message;

				json.put("action", "ShowMessageFromWXReq");
				json.put("description", wxMsg.description);
				json.put("title", wxMsg.title);
				json.put("mediaTagName", wxMsg.mediaTagName);
				json.put("sdkVer", wxMsg.sdkVer);
				json.put("messageAction", wxMsg.messageAction);
				json.put("messageExt", wxMsg.messageExt);
				WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

				// Extension info and file path are added only when the message carries a media
				// object.
				if (obj != null) {
					json.put("extInfo", obj.extInfo);
					json.put("filePath", obj.filePath);
				}
				break;
			// Both launch commands are read as LaunchFromWX.Req and send the same two fields,
			// differing only in the action name. Unlisted types still emit the event with just
			// type, transaction and openId.
			case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
				json.put("action", "LaunchFromWXMiniProgramReq");
				json.put("messageAction", ((LaunchFromWX.Req) req).messageAction);
				json.put("messageExt", ((LaunchFromWX.Req) req).messageExt);
				break;
			case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
				json.put("action", "LaunchFromWXMiniReq");
				json.put("messageAction", ((LaunchFromWX.Req) req).messageAction);
				json.put("messageExt", ((LaunchFromWX.Req) req).messageExt);
				break;
			default:
				break;
			}

			eventJson.put("eventName", "onSendMessageToWXReq");
			eventJson.put("data", json.toString());
			MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_ONSDKCALLBACKCALL, eventJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onResp(BaseResp resp) {
		try {
			Log.d("wxg", "onResp, type = " + resp.getType() + "errCode = " +resp.errCode );
			String code = "";
			// Only ERR_OK is handled; any other error code leaves code as the empty string.
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					if (resp instanceof SendAuth.Resp) {
						SendAuth.Resp authResp = (SendAuth.Resp) resp;
						String stateResp = authResp.state;

						Log.d("wxg", stateResp);

						// 微信登录成功
						if (stateResp.equals("login")) {
							code = authResp.code; // code 作为登录凭证回传
						}
					}
			}

			// Auth responses go to CALLBACK_LOGIN as result and token. For example, a cancelled
			// login sends its non-OK errCode with token "".
			if (resp instanceof SendAuth.Resp) {

				JSONObject json = new JSONObject();
				// This inner catch lets the login callback still fire with whatever fields were
				// set before a JSONException.
				try {
					json.put("result", resp.errCode);
					json.put("token", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("wxg", "000000002  "+resp.errCode);
				MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_LOGIN, json.toString());
			}
			else if (resp instanceof SendMessageToWX.Resp) {
				JSONObject eventJson = new JSONObject();
				eventJson.put("eventName", "onSendMessageToWXResp");
				JSONObject json = new JSONObject();
				json.put("type", resp.getType());
				json.put("errCode", resp.errCode);
				json.put("errStr", resp.errStr);
				json.put("transaction", resp.transaction);
				json.put("openId", resp.openId);
				
				eventJson.put("data", json.toString());
				MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_ONSDKCALLBACKCALL, eventJson.toString());
			}
			else {
				
				JSONObject eventJson = new JSONObject();
				eventJson.put("eventName", "onSendMessageToWXResp");
				JSONObject json = new JSONObject();
				json.put("type", resp.getType());
				json.put("errCode", resp.errCode);
				json.put("errStr", resp.errStr);
				json.put("transaction", resp.transaction);
				json.put("openId", resp.openId);
				
				eventJson.put("data", json.toString());
				MainSdkActivity.sendCallback(MainSdkActivity.CALLBACK_ONSDKCALLBACKCALL, eventJson.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
