/*
 * Forwards account and event data to TalkingData game analytics. init starts the SDK with an app
 * id and channel read through SDKTools.getMetaData. recvProto routes the two TalkingData request
 * types to setAccountInfos or setEvent, and each of those parses a JSON string. Errors are printed
 * and swallowed, so callers get no signal when a field is missing.
 */
package com.synefen.sdk;

import com.synefen.sdk.util.JsonHelper;
import com.synefen.sdk.util.SDKTools;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

import org.json.JSONObject;

/**
 * TalkingDataMgr
 * 封装TalkingData统计的账号设置与事件上报
 */
public class TalkingDataMgr {
	
	/**
	 * The constructor is private, so getInstance is the only way to get the shared instance.
	 */
	private TalkingDataMgr() {}

	static TalkingDataMgr instance = null;
	
	MainSdkActivity mainActivity;
	
	/**
	 * 单件实现
	 * @return
	 */
	public static TalkingDataMgr getInstance() {
        if (instance == null) {
            instance = new TalkingDataMgr();
        }
        return instance;
    }
	
	/**
	 * 协议分发函数
	 * 
	 * @param type	请求类型
	 * @param paramStr	请求参数
	 */
	public void recvProto(ProtoMgr.RequestProto type, String paramStr) {
		// Request types other than the two TalkingData ones are ignored.
		switch (type) {
		case TalkingDataLogin:
			setAccountInfos(paramStr);
			break;
		case TalkingDataEvent:
			setEvent(paramStr);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化TalkingData
	 * 
	 * @param mainActivity
	 */
	public void init(MainSdkActivity mainActivity) {
		try {	
			
			this.mainActivity = mainActivity;
		
			String appId = SDKTools.getMetaData(mainActivity, "TalkingData_APPID");
			String channel = SDKTools.getMetaData(mainActivity, "channel");
			TalkingDataGA.init(mainActivity, appId, channel);
		} catch (Exception ex) {
			// Any exception during init is only printed to standard output.
			System.out.println(ex.toString());
		}
	}
	
	/**
	 * 设置用户数据分析策略以及注册登录的账户
	 * 
	 * @param paramStr	json格式数据 包括accountId/accountType/accountName/gender/gameServer字段
	 */
	public void setAccountInfos(String paramStr) {
		try {
			JSONObject json = new JSONObject(paramStr);
			
			String account = json.getString("accountId");
			TDGAAccount.AccountType accountType = getAccountType(json.getInt("accountType"));
			String name = json.getString("accountName");
			int sex = json.getInt("gender");
			// gender 1 maps to MALE, and every other value, for example 0 or 2, maps to FEMALE.
			TDGAAccount.Gender gender = (sex == 1) ? TDGAAccount.Gender.MALE : TDGAAccount.Gender.FEMALE;

			String server = json.getString("gameServer");
			
			// All five fields are read before setAccount, so a missing or mistyped key aborts
			// before any account is registered.
			TDGAAccount tdA = TDGAAccount.setAccount(account);
			tdA.setAccountType(accountType);
			tdA.setAccountName(name);
			tdA.setGender(gender);
			tdA.setGameServer(server);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 匹配账号类型
	 * @param index
	 * @return
	 */
	private TDGAAccount.AccountType getAccountType(int index) {
		// Scans the enum constants and compares each one's index() with the given value. An index
		// that no constant has falls back to ANONYMOUS.
		TDGAAccount.AccountType[] accountTypes = TDGAAccount.AccountType.values();
		for (TDGAAccount.AccountType accountType : accountTypes) {
			if (accountType.index() == index)
				return accountType;
		}
		return TDGAAccount.AccountType.ANONYMOUS;
	}
	
	/**
	 * 设置事件
	 * 
	 * @param paramStr	json格式数据，包括eventId以及键值对形式的事件信息
	 */
	public void setEvent(String paramStr) {
		try {
			JSONObject json = new JSONObject(paramStr);
			// eventId is required. The whole JSON string, not only the remaining pairs, is then
			// passed to JsonHelper.toMap to build the event parameters.
			String eventId = json.getString("eventId");
			
	        Map<String,Object> map = JsonHelper.toMap(paramStr);
	        TalkingDataGA.onEvent(eventId, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
