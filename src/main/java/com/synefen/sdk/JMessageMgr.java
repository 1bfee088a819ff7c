/*
 * Bridges a JSON-string request protocol to the JMessage IM client. recvProto hands each request
 * to a handler, which parses paramStr with JSONObject, calls JMessageClient or Conversation, and
 * reports back through context.protoMgr.sendResponse as a JSON string. Replies come either at once
 * or later from BasicCallback callbacks and from the onEvent overloads the SDK invokes for
 * incoming messages and login-state changes. All of this goes through one shared instance whose
 * context, appKey and gson are set by init, so init must run before any handler or event. When
 * parameters fail to parse, the exception is printed and no response is sent.
 */
package com.synefen.sdk;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.Gson;
import com.synefen.sdk.util.JsonHelper;
import com.synefen.sdk.util.SDKTools;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JMessageMgr {

	/**
	 * Set by init; every response path goes through context.protoMgr, so any handler or event
	 * reaching here before init throws NullPointerException.
	 */
	private MainSdkActivity context = null;
	private static JMessageMgr _instance = null;

	/**
	 * Status envelope serialized by JsonHelper.toJSON or gson.toJson; in the SDK callbacks, result
	 * carries the SDK response code and success is true exactly when that code is 0.
	 */
	private class ResponseBase {
		public int result;
		public boolean success;
		public String desc;

		public int getResult() {
			return result;
		}

		public boolean getSuccess() {
			return success;
		}

		public String getDesc() {
			return desc;
		}
	}

	/**
	 * Adds offline details to the status envelope; it is built only by the LoginStateChangeEvent
	 * handler.
	 */
	private class ResponseOffline extends ResponseBase {
		public boolean isOffline;
		public int offType;

		public boolean getIsOffline() {
			return isOffline;
		}

		public int getOffType() {
			return offType;
		}
	}

	private class MsgResponse extends ResponseBase {
		public String content;
		public String headImg;
		public String gender;
		public String nickname;
		public String userId;
		public String isOnwer;
		public String identifier;
		public String platform;
		public String time;

		public String getContent() {
			return content;
		}

		public String getHeadImg() {
			return headImg;
		}

		public String getGender() {
			return gender;
		}

		public String getNickname() {
			return nickname;
		}

		public String getUserId() {
			return userId;
		}

		public String getIsOnwer() {
			return isOnwer;
		}

		public String getIdentifier() {
			return identifier;
		}

		public String getPlatform() {
			return platform;
		}

		public String getTime() {
			return time;
		}
	}

	/**
	 * Read from the JPUSH_APPKEY manifest meta-data in init and passed when creating or looking up
	 * single conversations and single text messages, so the peer username is resolved under that
	 * app key.
	 */
	private String appKey = "";
	/**
	 * Serializes the lists of custom-message JSON strings and the offline-event acknowledgement;
	 * it stays null until init.
	 */
	private Gson gson = null;

	// 单例模式
	public static JMessageMgr Instance() {
		// The first call creates the instance and later calls return the same object, so state set
		// by init is shared by every caller.
		if (null == _instance) {
			_instance = new JMessageMgr();
		}
		return _instance;
	}

	/**
	 * The order matters: context must be assigned before getMetaData and JMessageClient.init,
	 * which both take it, and gson and context must exist before registerEventReceiver, after
	 * which onEvent callbacks may use them.
	 */
	public void init(MainSdkActivity context) {

		gson = new Gson();

		this.context = context;
		// APP_KEY
		appKey = SDKTools.getMetaData(this.context, "JPUSH_APPKEY");

		JMessageClient.init(this.context);
		// Registers this object so the SDK delivers events to the onEvent overloads below.
		JMessageClient.registerEventReceiver(this);
	}

	/**
	 * Only stops event delivery; it neither logs out nor clears context, appKey or gson.
	 */
	public void Dispose() {
		JMessageClient.unRegisterEventReceiver(this);
	}

	/**
	 * 分发协议
	 * 
	 * @param proto
	 * @param paramStr
	 */
	public void recvProto(ProtoMgr.RequestProto proto, String paramStr) {

		// Protos not listed here fall through with no response.
		switch (proto) {
		// Each case passes the raw JSON string through unchanged; every handler reads its own keys
		// from it.
		case JMessageLgion:
			login(paramStr);
			break;
		case JMessageCreateSingleTalk:
			createSingle(paramStr);
			break;
		case JMessageCreateGroupTalk:
			createGroup(paramStr);
			break;
		case JMessageGetSingleTalk:
			getSingleConversation(paramStr);
			break;
		case JMessageGetGroupTalk:
			getGroupConversation(paramStr);
			break;
		case JMessageSingleTextMsg:
			createSingleTextMessage(paramStr);
			break;
		case JMessageGroupTextMsg:
			createGroupTextMessage(paramStr);
			break;
		case JMessageSingleCustomMsg:
			createSingleCustomMessage(paramStr);
			break;
		case JMessageGroupCustomMsg:
			createGroupCustomMessage(paramStr);
			break;
		case JMessageLogout:
			logout(paramStr);
			break;
		}
	}

	/**
	 * 用户相关
	 */
	public void register() {

	}

	/**
	 * 登陆
	 * 
	 * @param paramStr
	 */
	public void login(String paramStr) {

		// 解析JSON消息包
		try {
			// Expects {"username": ..., "password": ...}; getString throws when either key is
			// missing, which ends in the catch block with no response.
			JSONObject json = new JSONObject(paramStr);
			// 名字和密码
			String username = json.getString("username");
			String password = json.getString("password");

			// login returns right away; the result is reported later from gotResult.
			JMessageClient.login(username, password, new BasicCallback() {

				@Override
				public void gotResult(int responseCode, String responseDesc) {
					// responseDesc为登录失败返回的原因,或登录成功的信息。
					// 0表示成功（比如成功注册，登录，更新密码，更新用户信息等）
					// 统一返回状态码和描述, 返回true代表成功， false代表失败
					ResponseBase response = new ResponseBase();
					response.result = responseCode;
					// For example, responseCode 0 yields success true, and any nonzero code yields
					// success false together with the SDK's description.
					response.success = 0 == responseCode;
					response.desc = responseDesc;

					JSONObject jsonObject = JsonHelper.toJSON(response);
					System.out.println(jsonObject);

					// 返回登录结果
					context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageLgion, jsonObject.toString());
				}
			});
		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}
	}

	/***
	 * 登出
	 * 
	 * @param paramStr
	 */
	public void logout(String paramStr) {

		// 登出
		JMessageClient.logout();

		// Built right after the logout call, without waiting for any callback, so the reply always
		// reports result 0 and success true.
		ResponseBase response = new ResponseBase();
		response.result = 0;
		response.success = true;
		response.desc = "注销了";

		JSONObject jsonObject = JsonHelper.toJSON(response);
		System.out.println(jsonObject);

		// 返回注销结果
		context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageLogout, jsonObject.toString());

	}

	/*
	 * *********************************************** 会话管理
	 */

	/**
	 * 创建单聊
	 * 
	 * @param paramStr
	 */
	public void createSingle(String paramStr) {

		// 解析JSON消息包
		try {
			JSONObject json = new JSONObject(paramStr);
			String username = json.getString("username");

			// Only success is set in the reply; result and desc keep their defaults of 0 and null,
			// so success tells only whether a Conversation object came back.
			Conversation conv = Conversation.createSingleConversation(username, appKey);

			// 返回结果
			ResponseBase response = new ResponseBase();
			response.success = null != conv;
			context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageCreateSingleTalk, JsonHelper.toJSON(response).toString());

		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}
	}

	/**
	 * 删除会话
	 * 
	 * @param paramStr
	 */
	public void deleteSingle(String paramStr) {

		// 解析JSON消息包
		try {
			JSONObject json = new JSONObject(paramStr);

			String username = json.getString("username");
			// Sends no response, and the outcome of the delete call is not checked.
			JMessageClient.deleteSingleConversation(username);

		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}
	}

	/**
	 * 创建群聊
	 * 
	 * @param paramStr
	 */
	public void createGroup(String paramStr) {

		// 解析JSON消息包
		try {
			JSONObject json = new JSONObject(paramStr);
			String groupID = json.getString("groupId");

			// groupId arrives as a string; a non-numeric value makes Long.parseLong throw
			// NumberFormatException, caught below, so no response is sent.
			Conversation conv = Conversation.createGroupConversation(Long.parseLong(groupID));

			// 返回结果
			ResponseBase response = new ResponseBase();
			response.success = null != conv;
			context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageCreateGroupTalk, JsonHelper.toJSON(response).toString());

		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}
	}

	/**
	 * 删除群聊
	 * 
	 * @param paramStr
	 */
	public void deleteGroup(String paramStr) {

		// 解析JSON消息包
		try {
			JSONObject json = new JSONObject(paramStr);
			String groupID = json.getString("groupId");

			// As in createGroup, a non-numeric groupId ends in the catch block; this method never
			// replies.
			JMessageClient.deleteGroupConversation(Long.parseLong(groupID));

		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}
	}

	/**
	 * 获取所有会话
	 */
	public List<Conversation> getConversationList() {
		// Each Conversation is turned into a JSONObject by JsonHelper.toJSON and collected into a
		// JSONArray; the array string is both printed and sent, and the SDK list is returned to
		// the caller.
		List<Conversation> talks = JMessageClient.getConversationList();

		JSONArray array = new JSONArray();
		for (Conversation talk : talks) {
			JSONObject jsonObject = JsonHelper.toJSON(talk);
			array.put(jsonObject);
		}

		System.out.println(array.toString());

		// 返回会话列表
		context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageLgion, array.toString());

		return talks;
	}

	/**
	 * 获得单聊会话
	 * 
	 * @param paramStr
	 */
	public Conversation getSingleConversation(String paramStr) {

		try {
			JSONObject json = new JSONObject(paramStr);
			String username = json.getString("username");

			// maxFind caps how many messages are fetched; if it is missing, getInt throws and the
			// whole request ends in the catch block with no response.
			int maxFind = json.getInt("maxFind");

			// 会话
			Conversation conv = JMessageClient.getSingleConversation(username, appKey);
			List<Message> msgs = conv.getMessagesFromNewest(0, maxFind);

			List<String> retMsg = new LinkedList<String>();

			int index = 0;

			// Walks msgs from its last element to its first; because index grows by one per kept
			// message, add(index, ...) appends, so retMsg is msgs reversed with non-custom
			// messages dropped, e.g. msgs [c1, text, c2] gives [c2, c1].
			for (int i = msgs.size() - 1; i >= 0; i--) {

				Message msg = msgs.get(i);

				switch (msg.getContentType()) {

				case custom:
					// 自定义类型不会获得任何信息，自定义类型的话要直接把content转化为CustomContent
					CustomContent customContent = (CustomContent) msg.getContent();
					// toJson gives the message's custom key-value pairs as a JSON string; gson
					// later turns the list into a JSON array of those strings.
					retMsg.add(index, customContent.toJson());
					index++;
					break;
				}
			}

			// 返回结果
			context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageGetSingleTalk, gson.toJson(retMsg));

			// recvProto discards this return value; any exception above returns null instead and
			// sends nothing.
			return conv;

		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}

		return null;
	}

	/**
	 * 获得群聊会话
	 * 
	 * @param paramStr
	 */
	public Conversation getGroupConversation(String paramStr) {
		try {
			JSONObject json = new JSONObject(paramStr);
			String groupId = json.getString("groupId");

			int maxFind = json.getInt("maxFind");

			// 群会话
			Conversation conv = JMessageClient.getGroupConversation(Long.parseLong(groupId));
			// Same flow as getSingleConversation, except the conversation is found by the numeric
			// group id with no app key.
			List<Message> msgs = conv.getMessagesFromNewest(0, maxFind);

			List<String> retMsg = new LinkedList<String>();

			int index = 0;

			for (int i = msgs.size() - 1; i >= 0; i--) {
				Message msg = msgs.get(i);

				switch (msg.getContentType()) {

				case custom:
					// 自定义类型不会获得任何信息，自定义类型的话要直接把content转化为CustomContent
					CustomContent customContent = (CustomContent) msg.getContent();
					// As in the single case, this appends, so retMsg holds the custom messages in
					// the reverse order of msgs.
					retMsg.add(index, customContent.toJson());
					index++;
					break;
				}
			}

			// 返回结果
			context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageGetGroupTalk, gson.toJson(retMsg));

			return conv;

		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}

		return null;
	}

	/**
	 * 获取与当前用户未读的会话的消息总数
	 */
	public void getUnReadMsgCnt() {

	}

	/**
	 * 重置未读计数
	 */
	public void resetUnreadCount() {

	}

	/**
	 * 设置未读消息数量
	 */
	public void setUnReadMessageCnt() {

	}

	/**
	 * 获取所有未读消息数量
	 */
	public void getAllUnReadMsgCount() {

	}

	/*********************************************
	 * 各种消息的创建/发送
	 */

	/*************************************************
	 *********** 单聊/群聊/文字消息类型 *******************
	 */

	/**
	 * 创建单聊消息
	 * 
	 * @param paramStr
	 */
	public void createSingleTextMessage(String paramStr) {
		try {
			JSONObject json = new JSONObject(paramStr);
			// Expects username and text keys; the message is addressed to username under the
			// appKey read in init.
			String username = json.getString("username");
			String msgText = json.getString("text");

			// 创建消息
			Message msg = JMessageClient.createSingleTextMessage(username, appKey, msgText);
			// 消息发送结果的回调函数
			msg.setOnSendCompleteCallback(new BasicCallback() {

				// Runs once the send completes and maps the response code exactly as the login
				// callback does.
				@Override
				public void gotResult(int responseCode, String responseDesc) {

					ResponseBase response = new ResponseBase();
					response.result = responseCode;
					response.success = 0 == responseCode;
					response.desc = responseDesc;

					JSONObject jsonObject = JsonHelper.toJSON(response);

					// 返回结果
					context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageSingleTextMsg, jsonObject.toString());
				}
			});

			// The callback is attached before sending so the completion result is always reported.
			JMessageClient.sendMessage(msg);

		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}
	}

	/**
	 * 创建群聊消息
	 * 
	 * @param paramStr
	 */
	public void createGroupTextMessage(String paramStr) {
		try {
			JSONObject json = new JSONObject(paramStr);
			String groupId = json.getString("groupId");
			String msgText = json.getString("text");

			// 创建消息
			Message msg = JMessageClient.createGroupTextMessage(Long.parseLong(groupId), msgText);
			// 消息发送结果的回调函数
			msg.setOnSendCompleteCallback(new BasicCallback() {

				@Override
				public void gotResult(int responseCode, String responseDesc) {

					ResponseBase response = new ResponseBase();
					response.result = responseCode;
					response.success = 0 == responseCode;
					response.desc = responseDesc;

					JSONObject jsonObject = JsonHelper.toJSON(response);

					// 返回结果
					context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageGroupTextMsg, jsonObject.toString());
				}
			});

			JMessageClient.sendMessage(msg);
		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}
	}

	/************************************************
	 ********** 单聊/群聊/图片消息类型 *****************
	 */
	public void createSingleImageMessage() {

	}

	public void createGroupImageMessage() {

	}

	/************************************************
	 ********** 单聊/群聊/语音消息类型 *****************
	 */
	public void createSingleVoiceMessage() {

	}

	public void createGroupVoiceMessage() {

	}

	/***********************************************
	 ************** 单聊/群聊/定位消息类型 *****************
	 */
	public void createSingleLocationMessage() {

	}

	public void createGroupLocationMessage() {

	}

	/***********************************************
	 ********** 单聊/群聊/文件类型消息 *****************
	 */
	public void createSingleFileMessage() {

	}

	public void createGroupFileMessage() {

	}

	/**
	 * 创建单/群/自定义消息
	 */
	public void createSingleCustomMessage(String paramStr) {
		try {
			JSONObject json = new JSONObject(paramStr);
			String username = json.getString("username");

			// 参数必须为全部String类型
			Map map = JsonHelper.toMap(paramStr);

			// 创建消息
			Message msg = JMessageClient.createSingleCustomMessage(username, map);
			// 消息发送结果的回调函数
			msg.setOnSendCompleteCallback(new BasicCallback() {

				@Override
				public void gotResult(int responseCode, String responseDesc) {

					ResponseBase response = new ResponseBase();

					if (0 == responseCode) {

						// On success the same map that was sent is echoed back with result,
						// success and desc added as strings, so the caller receives its own fields
						// plus the status.
						map.put("result", "0");
						map.put("success", "true");
						map.put("desc", "你发送成功了，厉害！厉害！佩服！佩服！");

						// 数据转成JSON返回
						JSONObject outJson = new JSONObject(map);

						// 返回结果
						context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageSingleCustomMsg, outJson.toString());
					} else {

						// On failure only the status envelope is returned, without the sent
						// fields; success is always false on this branch because responseCode is
						// nonzero.
						response.result = responseCode;
						response.success = 0 == responseCode;
						response.desc = responseDesc;

						JSONObject jsonObject = JsonHelper.toJSON(response);

						// 返回结果
						context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageSingleCustomMsg, jsonObject.toString());
					}
				}
			});

			MessageSendingOptions options = new MessageSendingOptions();
			// Turns off the notification display for this message; sending uses these options
			// instead of the plain sendMessage overload.
			options.setShowNotification(false);

			JMessageClient.sendMessage(msg, options);

		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}
	}

	public void createGroupCustomMessage(String paramStr) {
		try {
			JSONObject json = new JSONObject(paramStr);
			String groupId = json.getString("groupId");

			// 参数必须为全部String类型
			Map map = JsonHelper.toMap(paramStr);

			// 创建消息
			Message msg = JMessageClient.createGroupCustomMessage(Long.parseLong(groupId), map);
			// 消息发送结果的回调函数
			msg.setOnSendCompleteCallback(new BasicCallback() {

				@Override
				public void gotResult(int responseCode, String responseDesc) {

					ResponseBase response = new ResponseBase();

					if (0 == responseCode) {

						// Success reply mirrors the single-chat case: the sent fields plus string
						// status keys.
						map.put("result", "0");
						map.put("success", "true");
						map.put("desc", "你发送成功了，厉害！厉害！佩服！佩服！");

						// 数据转成JSON返回
						JSONObject outJson = new JSONObject(map);

						// 返回结果
						context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageGroupCustomMsg, outJson.toString());

					} else {

						response.result = responseCode;
						response.success = 0 == responseCode;
						response.desc = responseDesc;

						JSONObject jsonObject = JsonHelper.toJSON(response);

						// 返回结果
						context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageGroupCustomMsg, jsonObject.toString());
					}

				}
			});

			MessageSendingOptions options = new MessageSendingOptions();
			options.setShowNotification(false);

			JMessageClient.sendMessage(msg, options);

		} catch (Exception e) {
			System.out.println("params解析错误: " + paramStr);
		}
	}

	// 处理接受离线消息事件
	public void onEvent(OfflineMessageEvent event) {
		// Sends a fixed acknowledgement without reading the event's contents; it is serialized
		// with gson rather than JsonHelper.
		ResponseBase response = new ResponseBase();
		response.result = 0;
		response.success = true;
		response.desc = "收到离线消息接收！";

		context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageGroupOfflineMsg, gson.toJson(response));

	}

	/*
	 * ************************************************** 消息的接收 ****
	 */

	/**
	 * 消息事件
	 * 
	 * @param event
	 */
	public void onEvent(MessageEvent event) {
		// 获取事件中的消息对象
		Message msg = event.getMessage();

		// Only custom messages are forwarded, as their raw custom JSON; other content types send
		// nothing.
		switch (msg.getContentType()) {
		case custom:
			// 处理自定义消息
			// 自定义类型不会获得任何信息，自定义类型的话要直接把content转化为CustomContent
			CustomContent customContent = (CustomContent) msg.getContent();
			String usernameStr = customContent.getStringValue("username");

			// 没有用户名的是群消息
			if (usernameStr == null || usernameStr.trim().isEmpty()) {
				context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageRecvGroupMsg, customContent.toJson());
			} else {
				context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageRecvSingleMsg, customContent.toJson());
			}

			break;

		case eventNotification:
			// 事件通知
			EventNotificationContent eventNotificationContent = (EventNotificationContent) msg.getContent();
			switch (eventNotificationContent.getEventNotificationType()) {
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 会话发生变化事件
	 * 
	 * @param event
	 */
	public void onEvent(ConversationRefreshEvent event) {
		// 获取事件发生的会话对象和原因
		event.getConversation();
		event.getReason();
	}

	/**
	 * 用户登录事件
	 * 
	 * @param event
	 */
	public void onEvent(LoginStateChangeEvent event) {
		// Starts from defaults of offType 70 and a generic description; only the three reasons
		// below override them, so any other reason is reported with offType 70.
		LoginStateChangeEvent.Reason reason = event.getReason();

		ResponseOffline response = new ResponseOffline();
		// Reported on the same proto as logout(), but this payload differs in carrying result 1
		// plus isOffline and offType, e.g. user_logout gives offType 1 and user_deleted gives
		// offType 40.
		response.result = 1;
		response.success = true;
		response.desc = "用户登录状态异常";

		response.isOffline = true;

		response.offType = 70;

		switch (reason) {
		case user_password_change:
			// 用户密码在服务器端被修改
			response.offType = 2;
			response.desc = "服务端修改密码强制登出";
			break;
		case user_logout:
			// 用户被踢下线
			response.offType = 1;
			response.desc = "用户被挤下线！";
			break;
		case user_deleted:
			// 用户被删除
			response.offType = 40;
			response.desc = "用户被删除";
			break;
		}

		JSONObject jsonObject = JsonHelper.toJSON(response);

		context.protoMgr.sendResponse(ProtoMgr.ResponseProto.JMessageLogout, jsonObject.toString());
	}
}
