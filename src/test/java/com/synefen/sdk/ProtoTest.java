/*
 * Tests the JSON request channel of MainSdkActivity: each test wraps a protocol name and its
 * parameters into one envelope, passes it to sendRequestToPhone, and reads back what was sent to
 * Unity through SdkTestBase.sent(). Every reply has the form "OnSdkProtoCallback
 * <responseName>&_think_dit_&<payload>", and reply() strips that prefix. sent() and printed()
 * empty the captured output, so each check sees only what happened since the previous read. That
 * is why tests call sent() just to discard earlier replies. Login state carries across requests
 * within a test, and some steps depend on it.
 */
package com.synefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProtoTest extends SdkTestBase {

    /**
     * protoParams is put as a String, so the parameters travel as a JSON string nested inside the
     * envelope, not as a nested object.
     */
    private void request(String protoName, String protoParams) throws Exception {
        activity.sendRequestToPhone(new JSONObject().put("protoName", protoName).put("protoParams", protoParams).toString());
    }

    /** The one reply to Unity, checked to be the named response; its payload. */
    private String reply(String responseName) {
        // Exactly one message must have arrived since the last read, so a stray or missing reply
        // fails here before the payload is looked at.
        List<String> messages = sent();
        assertEquals(messages.toString(), 1, messages.size());
        // The separator is part of the prefix, so the returned payload starts right after it, e.g.
        // "{\"success\":true}" for a successful login.
        String prefix = "OnSdkProtoCallback " + responseName + "&_think_dit_&";
        assertTrue(messages.get(0), messages.get(0).startsWith(prefix));
        return messages.get(0).substring(prefix.length());
    }

    private JSONObject replyJson(String responseName) throws Exception {
        return new JSONObject(reply(responseName));
    }

    /**
     * Logs in and asserts success; later requests in the same test that need a session rely on
     * this call.
     */
    private void login() throws Exception {
        request("JMessageLoginRequest", "{\"username\":\"alice\",\"password\":\"secret\"}");
        assertTrue(replyJson("JMessageLoginResponse").getBoolean("success"));
    }

    @Test
    public void loginAndLogout() throws Exception {
        launch(null);
        login();
        // An empty password is answered with success false and result 1.
        request("JMessageLoginRequest", "{\"username\":\"alice\",\"password\":\"\"}");
        JSONObject failed = replyJson("JMessageLoginResponse");
        assertFalse(failed.getBoolean("success"));
        assertEquals(1, failed.getInt("result"));
        // When the password key is absent altogether, no reply is sent at all, which the next line
        // checks.
        request("JMessageLoginRequest", "{\"username\":\"alice\"}");
        assertEquals(List.of(), sent());
        request("JMessageLogoutRequest", "{}");
        assertTrue(replyJson("JMessageLogoutResponse").getBoolean("success"));
    }

    @Test
    public void textMessagesSendOnlyWhenLoggedInAndCreateTalkCreatesConversations() throws Exception {
        launch(null);
        // Logging out first makes the following send be refused; sent() then drops the logout
        // reply so reply() sees exactly one message.
        request("JMessageLogoutRequest", "{}");
        sent();
        request("JMessageSingleTextMsgRequest", "{\"username\":\"bob\",\"text\":\"hi\"}");
        JSONObject failed = replyJson("JMessageSingleTextMsgResponse");
        assertFalse(failed.getBoolean("success"));
        // A text message sent while logged out fails with result 2.
        assertEquals(2, failed.getInt("result"));
        login();
        request("JMessageSingleTextMsgRequest", "{\"username\":\"bob\",\"text\":\"hi\"}");
        assertTrue(replyJson("JMessageSingleTextMsgResponse").getBoolean("success"));
        request("JMessageGroupTextMsgRequest", "{\"groupId\":\"12\",\"text\":\"hi all\"}");
        assertTrue(replyJson("JMessageGroupTextMsgResponse").getBoolean("success"));
        request("JMessageCreateSingleTalkRequest", "{\"username\":\"carl\"}");
        assertTrue(replyJson("JMessageCreateSingleTalkResponse").getBoolean("success"));
        request("JMessageCreateGroupTalkRequest", "{\"groupId\":\"13\"}");
        assertTrue(replyJson("JMessageCreateGroupTalkResponse").getBoolean("success"));
        // Conversations made by the create requests are stored under keys such as "single:carl"
        // and "group:13", and they start with no messages.
        assertEquals(0, Conversation.find("single:carl").getMessagesFromNewest(0, 10).size());
        assertEquals(0, Conversation.find("group:13").getMessagesFromNewest(0, 10).size());
    }

    @Test
    public void customMessagesAreEchoedAndConversationsGiveThemOldestFirst() throws Exception {
        launch(null);
        request("JMessageLogoutRequest", "{}");
        sent();
        // While logged out the custom message is refused, and its own fields such as gift are not
        // copied into the failure reply.
        request("JMessageSingleCustomMsgRequest", "{\"username\":\"dave\",\"gift\":\"none\"}");
        JSONObject failed = replyJson("JMessageSingleCustomMsgResponse");
        assertFalse(failed.getBoolean("success"));
        assertFalse(failed.has("gift"));

        login();
        request("JMessageSingleCustomMsgRequest", "{\"username\":\"dave\",\"gift\":\"rose\"}");
        JSONObject echo = replyJson("JMessageSingleCustomMsgResponse");
        assertEquals("rose", echo.getString("gift"));
        // On success the request's own fields are echoed back, with result as the string "0".
        assertEquals("0", echo.getString("result"));
        // A text message is sent between the two custom ones; the talk read below still holds 2
        // entries, so only custom messages come back, oldest ("rose") first.
        request("JMessageSingleTextMsgRequest", "{\"username\":\"dave\",\"text\":\"between\"}");
        sent();
        request("JMessageSingleCustomMsgRequest", "{\"username\":\"dave\",\"gift\":\"tulip\"}");
        sent();
        request("JMessageGetSingleTalkRequest", "{\"username\":\"dave\",\"maxFind\":10}");
        JSONArray talk = new JSONArray(reply("JMessageGetSingleTalkResponse"));
        assertEquals(2, talk.length());
        assertEquals("rose", new JSONObject(talk.getString(0)).getString("gift"));
        assertEquals("tulip", new JSONObject(talk.getString(1)).getString("gift"));
        // maxFind caps the count: with 1, only one of the two custom messages is returned.
        request("JMessageGetSingleTalkRequest", "{\"username\":\"dave\",\"maxFind\":1}");
        assertEquals(1, new JSONArray(reply("JMessageGetSingleTalkResponse")).length());

        request("JMessageGroupCustomMsgRequest", "{\"groupId\":\"77\",\"card\":\"ace\"}");
        assertEquals("ace", replyJson("JMessageGroupCustomMsgResponse").getString("card"));
        request("JMessageGetGroupTalkRequest", "{\"groupId\":\"77\",\"maxFind\":10}");
        JSONArray group = new JSONArray(reply("JMessageGetGroupTalkResponse"));
        assertEquals("ace", new JSONObject(group.getString(0)).getString("card"));
        // A user with no conversation gets no reply at all.
        request("JMessageGetSingleTalkRequest", "{\"username\":\"nobody\",\"maxFind\":10}");
        assertEquals(List.of(), sent());
    }

    @Test
    public void deliveredEventsReachUnity() throws Exception {
        launch(null);
        // Posting an event on JMessageClient stands in for a message arriving; its custom fields
        // are passed to Unity under the receive response for a single chat.
        JMessageClient.postEvent(new MessageEvent(JMessageClient.createSingleCustomMessage("bob", Map.of("username", "bob", "text", "hi"))));
        assertEquals("hi", replyJson("JMessageRecvSingleMsgResponse").getString("text"));
        // A blank username and, below, no username key at all still deliver the group message's
        // text.
        JMessageClient.postEvent(new MessageEvent(JMessageClient.createGroupCustomMessage(5, Map.of("username", " ", "text", "all"))));
        assertEquals("all", replyJson("JMessageRecvGroupMsgResponse").getString("text"));
        JMessageClient.postEvent(new MessageEvent(JMessageClient.createGroupCustomMessage(5, Map.of("text", "no name"))));
        assertEquals("no name", replyJson("JMessageRecvGroupMsgResponse").getString("text"));
        // An offline-message event for a group conversation with an empty message list is reported
        // as success.
        JMessageClient.postEvent(new OfflineMessageEvent(Conversation.createGroupConversation(5), List.of()));
        assertTrue(replyJson("JMessageGroupOfflineMsgResponse").getBoolean("success"));

        // Each login-state reason, in declaration order, is matched to a position in offTypes, so
        // the first reason must give offType 2 and the second 1. The array has four entries, so
        // more reasons would overrun it.
        LoginStateChangeEvent.Reason[] reasons = LoginStateChangeEvent.Reason.values();
        int[] offTypes = {2, 1, 40, 70};
        for (int i = 0; i < reasons.length; i++) {
            JMessageClient.postEvent(new LoginStateChangeEvent(reasons[i]));
            JSONObject offline = replyJson("JMessageLogoutResponse");
            assertTrue(offline.getBoolean("isOffline"));
            assertEquals(reasons[i].name(), offTypes[i], offline.getInt("offType"));
        }
    }

    @Test
    public void unknownOrMalformedRequestsAreOnlyLogged() throws Exception {
        launch(null);
        sent();
        // An unknown protocol name only prints a log line; printed() also empties the output, so
        // the next check sees only the malformed input's log.
        request("NoSuchRequest", "{}");
        assertTrue(printed().contains("没有NoSuchRequest的SDK协议！"));
        activity.sendRequestToPhone("{not json");
        assertTrue(printed().contains("proto解析错误: {not json"));
        // Neither bad request sent anything to Unity.
        assertEquals(List.of(), sent());
    }

    @Test
    public void talkingDataGetsTheAccountAndEvents() throws Exception {
        launch(null);
        // Clearing the log first means only this test's TalkingDataGA lines are compared.
        ShadowLog.clear();
        // accountType 1 maps to REGISTERED and 99 to ANONYMOUS; gender 1 maps to MALE and 2 to
        // FEMALE, as the expected log below shows.
        request("TalkingDataLoginRequest", "{\"accountId\":\"u1\",\"accountType\":1,\"accountName\":\"Ann\",\"gender\":1,\"gameServer\":\"s1\"}");
        request("TalkingDataLoginRequest", "{\"accountId\":\"u2\",\"accountType\":99,\"accountName\":\"Bo\",\"gender\":2,\"gameServer\":\"s2\"}");
        request("TalkingDataEventRequest", "{\"eventId\":\"buy\",\"item\":\"sword\"}");
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingDataGA")) {
            logs.append(item.msg).append('\n');
        }
        // Only the start is compared exactly, because the event's extra fields follow "onEvent buy
        // {" as map text, checked separately for "item=sword".
        assertTrue(logs.toString(), logs.toString().startsWith(
                "setAccount u1\nu1 setAccountType REGISTERED\nu1 setAccountName Ann\nu1 setGender MALE\nu1 setGameServer s1\n"
                + "setAccount u2\nu2 setAccountType ANONYMOUS\nu2 setAccountName Bo\nu2 setGender FEMALE\nu2 setGameServer s2\n"
                + "onEvent buy {"));
        assertTrue(logs.toString().contains("item=sword"));
    }

    @Test
    public void conversationCallsWorkOnTheSameStore() throws Exception {
        launch(null);
        // Calls the conversation methods of jMessageMgr directly instead of through requests; the
        // create replies are discarded by sent() below.
        activity.jMessageMgr.createSingle("{\"username\":\"erin\"}");
        activity.jMessageMgr.createGroup("{\"groupId\":\"88\"}");
        activity.jMessageMgr.createGroup("{\"groupId\":\"x\"}");
        sent();
        activity.jMessageMgr.getConversationList();
        // The conversation list comes back under the JMessageLoginResponse name.
        String list = reply("JMessageLoginResponse");
        assertTrue(list, list.contains("\"targetId\":\"erin\"") && list.contains("\"targetId\":\"88\""));
        activity.jMessageMgr.deleteSingle("{\"username\":\"erin\"}");
        activity.jMessageMgr.deleteGroup("{\"groupId\":\"88\"}");
        activity.jMessageMgr.getConversationList();
        list = reply("JMessageLoginResponse");
        // After deletion neither target id appears in the list.
        assertFalse(list, list.contains("\"targetId\":\"erin\"") || list.contains("\"targetId\":\"88\""));
    }
}
