/*
 * Wraps the XianLiao SDK behind one shared instance that holds the Context and the ISGAPI handle.
 * init gets the app id through SDKTools.getMetaData under XIANLIAO_APPID, while initApi takes it
 * from JSON; one of the two must run before any share or login. The share methods copy JSON fields
 * into an SGTextObject, SGImageObject or SGGameObject, wrap it in an SGMediaMessage and send a
 * SendMessageToSG.Req with a fixed transaction name and scene 0. Exceptions in the share methods
 * are printed and reported to Bugly, and no result is returned to the caller.
 */
package com.synefen.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.synefen.sdk.util.PublicUtility;
import com.synefen.sdk.util.SDKTools;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;
import org.xianliao.im.sdk.api.ISGAPI;
import org.xianliao.im.sdk.api.SGAPIFactory;
import org.xianliao.im.sdk.modelmsg.SGGameObject;
import org.xianliao.im.sdk.modelmsg.SGImageObject;
import org.xianliao.im.sdk.modelmsg.SGMediaMessage;
import org.xianliao.im.sdk.modelmsg.SGTextObject;
import org.xianliao.im.sdk.modelmsg.SendAuth;
import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

/**
 * SDKForXianLiao 封装了闲聊的认证、分享等功能
 */
public class SDKForXianLiao {
	/**
	 * Created lazily by getInstance and shared by every caller, so whichever init ran last decides
	 * the api in use.
	 */
	static SDKForXianLiao instance = null;
	
	private Context mContext;
	public ISGAPI api =null;
	/**
	 * 单件实现
	 * @return
	 */
	public static SDKForXianLiao getInstance() {
        if (instance == null) {
            instance = new SDKForXianLiao();
        }
        return instance;
    }
	
	/**
	 * 通过MetaData来初始化appid
	 * 
	 * @param context
	 */
	public void init (Context context) {
		this.mContext = context;
		this.api = SGAPIFactory.createSGAPI(context, SDKTools.getMetaData(mContext, "XIANLIAO_APPID"));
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
			// If AppID is missing, the exception is only printed and api keeps its earlier value,
			// even though mContext has already been replaced.
			this.api = SGAPIFactory.createSGAPI(context, jsonData.getString("AppID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * 分享文本
	 * 
	 * @param jsonData	包含如下字段text
	 */
	public void shareText(JSONObject jsonData) {
		try {
			String text = jsonData.getString("text");
			
	    	SGTextObject textObject = new SGTextObject();
	        textObject.text = text;
	         
	        // 用 SGTextObject 初始化一个 SGMediaMessage 对象
	    	SGMediaMessage msg = new SGMediaMessage();
	    	msg.mediaObject = textObject;
	         
	        // 构造一个Req
	        SendMessageToSG.Req req = new SendMessageToSG.Req();
	        // The id is constant, so every text share carries the same transaction value.
	        req.transaction = "t_text";		// transaction字段用于标识一个请求
	        req.mediaMessage = msg;
	         
	        // 在 req.scene 设置分享的目的地
	        req.scene = 0;
	         
	        // 调用 api 接口发送数据到闲聊
	        api.sendReq(req);
	        
		}
		catch (Exception e) {
			e.printStackTrace();
            // 上报异常到 Bugly
			CrashReport.postCatchedException(e);
		}

	}
	
	/**
	 * 分享图片
	 * 
	 * @param jsonData	包含如下字段 thumb/img
	 */
	public void shareImage(JSONObject jsonData) {
		try {
			
			SGImageObject imageObject = new SGImageObject();
			// Only the full image is set, with no thumbnail. GetImageData receives the whole JSON
			// object and picks its own field.
			imageObject.imageData = PublicUtility.GetImageData(jsonData);
			
	    	// 用 SGImageObject 初始化一个 SGMediaMessage 对象
	    	SGMediaMessage msg = new SGMediaMessage();
	    	msg.mediaObject = imageObject;
	         
	        // 构造一个Req
	        SendMessageToSG.Req req = new SendMessageToSG.Req();
	        req.transaction = "t_image";		// transaction字段用于标识一个请求
	        req.mediaMessage = msg;
	         
	        // 在 req.scene 设置分享的目的地
	        req.scene = 0;
	         
	        // 调用 api 接口发送数据到闲聊
	        api.sendReq(req);
	        
		}
		catch (Exception e) {
			e.printStackTrace();
            // 上报异常到 Bugly
			CrashReport.postCatchedException(e);
		}

	}

	public void shareUrl(JSONObject jsonData) {
		// 暂不支持
	}

	/**
	 * 分享游戏
	 * 
	 * @param jsonData	包含如下字段 thumbPath/title/desc/roomId/roomToken/androidDownloadUrl/iOSDownloadUrl
	 */
	public void shareGame(JSONObject jsonData) {
		try {
			
			SGGameObject gameObj = new SGGameObject();
			Bitmap b;
			// The presence of thumbPath is checked here, but reading it is left to
			// GetThumbImageData, which receives the whole object. Without the key, the app icon is
			// scaled to 96x96, the same as in the WeChat URL share.
			if(jsonData.has("thumbPath")){
				gameObj.imageData = PublicUtility.GetThumbImageData(jsonData);
			}
			else {
				b = PublicUtility.GetAppIcon(mContext);
				b = Bitmap.createScaledBitmap(b, 96, 96, true);
				gameObj.imageData = PublicUtility.BitmapToByteArray(b, false);
			}

			// roomId, roomToken, both download URLs and title are required, so a missing one
			// throws before sendReq and nothing is shared. desc alone is optional.
			gameObj.roomId = jsonData.getString("roomId");
			gameObj.roomToken = jsonData.getString("roomToken");
			gameObj.androidDownloadUrl = jsonData.getString("androidDownloadUrl");
			gameObj.iOSDownloadUrl = jsonData.getString("iOSDownloadUrl");
			
	    	// 用 SGGameObject 初始化一个 SGMediaMessage 对象
	    	SGMediaMessage msg = new SGMediaMessage();
	    	msg.mediaObject = gameObj;
	    	msg.title = jsonData.getString("title");

	    	if(jsonData.has("desc"))
	    		msg.description = jsonData.getString("desc");
	         
	        // 构造一个Req
	        SendMessageToSG.Req req = new SendMessageToSG.Req();
	        req.transaction = "t_game";		// transaction字段用于标识一个请求
	        req.mediaMessage = msg;
	         
	        // 在 req.scene 设置分享的目的地
	        req.scene = 0;
	         
	        // 调用 api 接口发送数据到闲聊
	        api.sendReq(req);
		}
		catch (Exception e) {
			e.printStackTrace();
            // 上报异常到 Bugly
			CrashReport.postCatchedException(e);
		}
		
	}
	
	/**
	 * 闲聊登录
	 */
	public void login() {
		// api must already be set. This method has no install check and no try block, so any
		// exception reaches the caller.
		final SendAuth.Req req = new SendAuth.Req();
		req.state = "none";
		api.sendReq(req);
	}
	
}
