/*
 * Wraps a LiaoBei engine behind a lazily created singleton so callers share one engine. init or
 * initApi must run first: they store the context and build the engine from an app id taken from
 * the JSON "AppID" key or the LIAOBEI_APPID metadata. Each share method then reads fields from a
 * JSON package, builds a forward entity and hands it to the engine. Share failures, including a
 * missing key or an engine not yet built, are printed and reported to Bugly instead of being
 * thrown.
 */
package com.synefen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.launch.topcmm.liaobeilaunch.LbEntity.LiaoBeiForwardEntity;
import com.launch.topcmm.liaobeilaunch.LbUtil.LiaoBeiAPICreator;
import com.launch.topcmm.liaobeilaunch.LiaoBeiEngine;
import com.synefen.sdk.util.PublicUtility;
import com.synefen.sdk.util.SDKTools;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKForLiaoBei {

	static SDKForLiaoBei instance;
	public static SDKForLiaoBei getInstance()
	{
		// The object is created on the first call, and later calls return the same one, so the
		// engine and context set by init stay in place for every caller.
		if(instance==null)
		{
			instance = new SDKForLiaoBei();
		}
		return instance;
	}
	public LiaoBeiEngine api;
	private Context mContext;

	public void init(Context context) {
		mContext = context;
		api = LiaoBeiAPICreator.createLiaoBeiEngine(context, SDKTools.getMetaData(context, "LIAOBEI_APPID"));
	}

	public void initApi(Context context, JSONObject pPackages) {
		try {
			mContext = context;
			// An explicit "AppID" in the package takes precedence over the manifest metadata. On a
			// JSONException the previous engine is kept.
			if (pPackages.has("AppID")) {
				api = LiaoBeiAPICreator.createLiaoBeiEngine(context, pPackages.getString("AppID"));
			} else {
				api = LiaoBeiAPICreator.createLiaoBeiEngine(context, SDKTools.getMetaData(context, "LIAOBEI_APPID"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void shareText(JSONObject pPackages) {
		try {
			String text = pPackages.getString("text");
			LiaoBeiForwardEntity build = LiaoBeiForwardEntity.newBuild().
					shareText(text).
					create();
			api.share(build);
		} catch (Exception ex) {
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
	}

	public void shareImage(JSONObject pPackages) {
		try {
			LiaoBeiForwardEntity build=null;
			// The image source is chosen in this order: "url", then "fileUrl", and otherwise a
			// bitmap decoded from the package itself.
			if(pPackages.has("url")){
				build = LiaoBeiForwardEntity.newBuild().
				shareImage(Uri.parse(pPackages.getString("url"))).
					create();
			}else{
				if (pPackages.has("fileUrl"))
				{
					build = LiaoBeiForwardEntity.newBuild().
							shareImage(Uri.parse(pPackages.getString("fileUrl"))).
							create();
				}else {
					Bitmap th = PublicUtility.GetImageDataToBitmap(pPackages);
					build = LiaoBeiForwardEntity.newBuild().
							shareImage(th).
							create();
				}
			}
			api.share(build);
		} catch (Exception ex) {
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
	}

	public void shareUrl(JSONObject pPackages) {
		try {
			String title = pPackages.getString("title");
			String desc = pPackages.getString("desc");
			String url = pPackages.getString("url");

			Bitmap thumb =null;
			if(pPackages.has("thumbnailPath"))
			{
				String bitmpath = pPackages.getString("thumbnailPath");
				Bitmap bitmap = PublicUtility.GetBitmapByPath(bitmpath);
				// The thumbnail is scaled to a width of 200 while keeping its aspect ratio. For
				// example, 800x600 gives a scale of 0.25 and a 200x150 thumbnail.
				float scale = 200f/bitmap.getWidth();
				int w =(int) (bitmap.getWidth()*scale);
				int h = (int) (bitmap.getHeight()*scale);
				thumb = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
			else
			{
				// Without a thumbnail path, the app icon is forced to 96x96 whatever its shape.
				// This relies on mContext having been set by init.
				Bitmap icon = PublicUtility.GetAppIcon(mContext);
				thumb = Bitmap.createScaledBitmap(icon, 96, 96, true);
			}
			LiaoBeiForwardEntity build = LiaoBeiForwardEntity.newBuild().
					shareMixLink(title,desc,url,thumb).
					create();
			api.share(build);
		} catch (Exception ex) {
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
	}

	/**
	 * This call is not wrapped in a try block, so unlike the share methods, any exception from
	 * authorize reaches the caller.
	 */
	public void login()
	{
		api.authorize();
	}
}
