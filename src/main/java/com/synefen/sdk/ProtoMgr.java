/*
 * Routes protocol requests arriving from Unity as JSON to the JMessage or TalkingData handler, and
 * sends responses back to Unity as flat strings. recvRequest parses {"protoName","protoParams"},
 * finds the RequestProto whose wire name matches, and chooses a handler by index range. Indexes
 * below 100 go to the activity's jMessageMgr, 100 to 149 go to TalkingDataMgr, and any other index
 * is ignored without a log. sendResponse joins a ResponseProto wire name and its params with a
 * literal separator and sends the result to the proto callback of the Unity object. Any failure
 * inside recvRequest is caught and printed.
 */
package com.synefen.sdk;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class ProtoMgr {

    /**
     * jMessageMgr is read from this activity on every JMessage request, so it must be set before
     * the first such request arrives.
     */
    MainSdkActivity mainActivity;

    public ProtoMgr(MainSdkActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void recvRequest(String jsonStr)
    {
        try {
            System.out.println("recvRequest: " + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String protoName = jo.getString("protoName");
            // Both keys are required and a missing one throws into the catch. Android's org.json
            // coerces non-string values, so a nested params object reaches the handler as its JSON
            // text.
            String protoParams = jo.getString("protoParams");
            RequestProto proto = getRequestProtoByName(protoName);
            if (proto != null)
            {
                System.out.println("index:" + proto.index + "的SDK协议！");
                // Routing uses index, not ordinal. For example, TalkingDataLogin (102) fails the <
                // 100 test and passes < 150, so it goes to TalkingData, while
                // JMessageDeleteSingleTalk (21) goes to JMessage.
                if (proto.index < 100)
                {
                    mainActivity.jMessageMgr.recvProto(proto, protoParams);
                }
                else if(proto.index < 150)
                {
                    TalkingDataMgr.getInstance().recvProto(proto, protoParams);
                }
            }
            else
            {
                System.out.println("没有" + protoName + "的SDK协议！");
            }
        } catch (Exception e) {
            System.out.println("proto解析错误: " + jsonStr);
        }
    }

    public void sendResponse(ResponseProto proto, String protoParams)
    {
        // The params are appended unescaped. For example, TalkingDataInit with "{}" becomes
        // "TalkingDataInitResponse&_think_dit_&{}".
        String jsonStr = proto.name + "&_think_dit_&" + protoParams;
        UnityPlayer.UnitySendMessage(MainSdkActivity.CALLBACK_GAMEOBJECT_NAME, MainSdkActivity.CALLBACK_PROTO, jsonStr);
    }

    private RequestProto getRequestProtoByName(String protoName)
    {
        // A linear scan compares the wire name field, not the constant name. For example,
        // "JMessageLoginRequest" resolves to JMessageLgion, and an unknown name returns null.
        for (RequestProto proto : RequestProto.values()) {
            if (proto.name.equals(protoName)) {
                return proto;
            }
        }
        return null;
    }


    /**
     * index drives routing in recvRequest, so new JMessage entries must stay below 100 and
     * TalkingData entries between 100 and 149. Declaration order differs from index, so ordinal()
     * is not index.
     */
    public enum RequestProto
    {
        JMessageLgion("JMessageLoginRequest", 1),
        JMessageCreateSingleTalk("JMessageCreateSingleTalkRequest", 2),
        JMessageCreateGroupTalk("JMessageCreateGroupTalkRequest", 3),
        JMessageGetGroupTalk("JMessageGetGroupTalkRequest", 4),
        JMessageGetSingleTalk("JMessageGetSingleTalkRequest", 5),
        JMessageDeleteGroupTalk("JMessageDeleteGroupTalkRequest", 6),
        JMessageDeleteSingleTalk("JMessageDeleteSingleTalkRequest", 21),
        JMessageSingleTextMsg("JMessageSingleTextMsgRequest", 7),
        JMessageSingleImgMsg("JMessageSingleImgMsgRequest", 8),
        JMessageSingleVoiceMsg("JMessageSingleVoiceMsgRequest", 9),
        JMessageSingleLocationMsg("JMessageSingleLocationMsgRequest", 10),
        JMessageSingleCustomMsg("JMessageSingleCustomMsgRequest", 11),
        JMessageSingleFileMsg("JMessageSingleFileMsgRequest", 12),
        JMessageGroupTextMsg("JMessageGroupTextMsgRequest", 13),
        JMessageGroupImgMsg("JMessageGroupImgMsgRequest", 14),
        JMessageGroupVoiceMsg("JMessageGroupVoiceMsgRequest", 15),
        JMessageGroupLocationMsg("JMessageGroupLocationMsgRequest", 16),
        JMessageGroupFileMsg("JMessageGroupFileMsgRequest", 17),
        JMessageGroupCustomMsg("JMessageGroupCustomMsgRequest", 18),
        JMessageLoginStateChange("JMessageLoginStateChangeRequest", 19),
        JMessageRecvGroupMsg("JMessageRecvGroupMsgRequest", 20),
        JMessageLogout("JMessageLogoutRequest", 22),
        JMessageRecvSingleMsg("JMessageRecvSingleMsgRequest", 23),
        JMessageGroupOfflineMsg("JMessageGroupOfflineMsgRequest", 24),
        JMessageSingleOfflineMsg("JMessageSingleOfflineMsgRequest", 25),
        // TalkingData
        TalkingDataInit("TalkingDataInitRequest", 101),
        TalkingDataLogin("TalkingDataLoginRequest", 102),
        TalkingDataEvent("TalkingDataEventRequest", 103);

        public String name;
        public int index;
        RequestProto(String name, int index)
        {
            this.name = name;
            this.index = index;
        }

        @Override
        public String toString() {
            // toString returns the wire name, so string concatenation or logging shows the
            // protocol name rather than the constant name.
            return this.name;
        }
    }

    /**
     * sendResponse reads only name from these entries. Their index values are not read by the code
     * here and do not have to equal the request index of the same constant.
     */
    public enum ResponseProto
    {
        JMessageLgion("JMessageLoginResponse", 1),
        JMessageCreateSingleTalk("JMessageCreateSingleTalkResponse", 2),
        JMessageCreateGroupTalk("JMessageCreateGroupTalkResponse", 3),
        JMessageGetGroupTalk("JMessageGetGroupTalkResponse", 4),
        JMessageGetSingleTalk("JMessageGetSingleTalkResponse", 5),
        JMessageDeleteGroupTalk("JMessageDeleteGroupTalkResponse", 6),
        JMessageDeleteSingleTalk("JMessageDeleteSingleTalkResponse", 21),
        JMessageSingleTextMsg("JMessageSingleTextMsgResponse", 7),
        JMessageSingleImgMsg("JMessageSingleImgMsgResponse", 8),
        JMessageSingleVoiceMsg("JMessageSingleVoiceMsgResponse", 9),
        JMessageSingleLocationMsg("JMessageSingleLocationMsgResponse", 10),
        JMessageSingleFileMsg("JMessageSingleFileMsgResponse", 11),
        JMessageSingleCustomMsg("JMessageSingleCustomMsgResponse", 12),
        JMessageGroupTextMsg("JMessageGroupTextMsgResponse", 13),
        JMessageGroupImgMsg("JMessageGroupImgMsgResponse", 14),
        JMessageGroupVoiceMsg("JMessageGroupVoiceMsgResponse", 15),
        JMessageGroupLocationMsg("JMessageGroupLocationMsgResponse", 16),
        JMessageGroupFileMsg("JMessageGroupFileMsgResponse", 17),
        JMessageGroupCustomMsg("JMessageGroupCustomMsgResponse", 18),
        JMessageLoginStateChange("JMessageLoginStateChangeResponse", 19),
        JMessageRecvGroupMsg("JMessageRecvGroupMsgResponse", 20),
        JMessageLogout("JMessageLogoutResponse", 22),
        JMessageRecvSingleMsg("JMessageRecvSingleMsgResponse", 23),
        JMessageGroupOfflineMsg("JMessageGroupOfflineMsgResponse", 24),
        JMessageSingleOfflineMsg("JMessageSingleOfflineMsgResponse", 25),
        // TalkingData
        TalkingDataInit("TalkingDataInitResponse", 101),
        TalkingDataLogin("TalkingDataLoginResponse", 102),
        TalkingDataEvent("TalkingDataEventResponse", 103);

        public String name;
        public int index;
        ResponseProto(String name, int index)
        {
            this.name = name;
            this.index = index;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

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
