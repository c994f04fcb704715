package com.obronix.common.newimcomponent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.db.ImDatabaseManager;
import com.talrivan.cupid.example.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.im.ImServiceLocator;

/**
 * The IM channel (its name is blanked: "") through the plug-in the registrant registers, against the HTTP and
 * long-connection stand-ins: the user Ann (1001) talks with Bob (2002), whose app is a second client of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChannelTest {
    private static final String ANN = "{\"uid\": 1001, \"nick\": \"Ann\", \"portrait\": \"a\"}";
    private static final String BOB = "{\"uid\": 2002, \"nick\": \"Bob\", \"portrait\": \"b\"}";
    private Host host;

    @Before
    public void signIn() throws Exception {
        host = new Host(null);
        for (String line : new String[]{"host login {\"uid\": 1001, \"sid\": \"s1\"}", "luban_comm init {}", "luban_comm config {}",
                "luban_comm start {\"uid\": \"1001\"}", "\"\" init", "\"\" login {\"user_model\": " + ANN + "}",
                "\"\" registerNewChatMessageListener {\"target_id\": 2002, \"conversation_type\": 1}"}) {
            host.callLine(line);
        }
    }

    /** Another user's app sends Ann a text. */
    private void sendsToAnn(long uid, String text) throws Exception {
        host.callLine("host client {\"uid\": " + uid + ", \"path\": \"/api/im/v2/send\", \"body\": {\"conversation_type\": 1, "
                + "\"target_id\": 1001, \"seq_id\": 1, \"type\": 1, \"content\": {\"content\": \"" + text + "\"}, "
                + "\"sender\": {\"uid\": " + uid + ", \"nick\": \"u" + uid + "\"}}}");
    }

    /** The arguments of the messages of a method sent to Dart, in order. */
    private List<JSONObject> sent(String method) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String line : new ArrayList<>(host.messages)) {
            if (line.startsWith(" " + method + " ")) {
                found.add(new JSONObject(line.substring(method.length() + 2)));
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private void await(java.util.function.BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            host.settle();
        }
    }

    private JSONArray messageList() throws Exception {
        Object reply = host.callLine("\"\" getChatMessageList {\"target_id\": 2002, \"conversation_type\": 1}").value;
        return new JSONObject(Host.toJson(reply)).getJSONObject("data").getJSONArray("message_list");
    }

    @Test
    public void sendsReceivesAndListsMessages() throws Exception {
        host.callLine("\"\" sendPrivateTextMessage {\"message_tag\": 1, \"content\": \"hello Bob\", \"sender\": " + ANN + ", \"receiver\": " + BOB + "}");
        List<JSONObject> status = sent("sendMsgCallback");
        assertEquals(1, status.get(0).getJSONObject("data").getJSONObject("message").getInt("status"));
        JSONObject acked = status.get(1).getJSONObject("data").getJSONObject("message");
        assertEquals(0, acked.getInt("status"));
        assertTrue(acked.getLong("msg_id") > 0);

        sendsToAnn(2002, "hi Ann");
        JSONObject arrived = sent("onNewMessage").get(0).getJSONObject("data").getJSONArray("message_list").getJSONObject(0);
        assertEquals("hi Ann", arrived.getJSONObject("content").getString("content"));
        JSONArray list = messageList();
        assertEquals(2, list.length());
        assertEquals("hello Bob", list.getJSONObject(0).getJSONObject("content").getString("content"));
        assertEquals(arrived.getLong("msg_id"), list.getJSONObject(1).getLong("msg_id"));

        host.callLine("\"\" sendPrivateTextMessage {\"message_tag\": 2, \"content\": \"?\", \"sender\": " + ANN + ", \"receiver\": {\"uid\": 0}}");
        assertEquals(-1001, sent("sendMsgCallback").get(2).getInt("dm_error"));

        assertEquals("success {\"dm_error\":0}", host.callLine("\"\" unRegisterNewChatMessageListener").toString());
        assertEquals("success {\"dm_error\":0}", host.callLine("\"\" unregisterMsgStatusListener").toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSentImagesUrlServesThePickedFile() throws Exception {
        host.callLine("host file {\"path\": \"/tmp/cupid-im-test/p.png\", \"png\": true}");
        host.callLine("\"\" sendPrivateImageMessage {\"message_tag\": 4, \"file_url\": \"file:///tmp/cupid-im-test/p.png\", \"sender\": " + ANN + ", \"receiver\": " + BOB + "}");
        JSONObject acked = sent("sendMsgCallback").get(1).getJSONObject("data").getJSONObject("message");
        try (InputStream served = new URL(acked.getJSONObject("content").getString("content")).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("/tmp/cupid-im-test/p.png")), served.readAllBytes());
        }
    }

    @Test
    public void aMessageTheServerRefusesStaysLocalAsFailed() throws Exception {
        // a group Ann is not in
        host.callLine("\"\" sendGroupTextMessage {\"message_tag\": 3, \"content\": \"hi\", \"target_id\": 777, \"sender_info\": " + ANN + "}");
        List<JSONObject> status = sent("sendMsgCallback");
        assertEquals(2001, status.get(1).getInt("dm_error"));
        assertEquals(2, status.get(1).getJSONObject("data").getJSONObject("message").getInt("status"));
        host.callLine("\"\" registerNewChatMessageListener {\"target_id\": 777, \"conversation_type\": 2}");
        Object reply = host.callLine("\"\" getChatMessageList {\"target_id\": 777, \"conversation_type\": 2}").value;
        JSONObject kept = new JSONObject(Host.toJson(reply)).getJSONObject("data").getJSONArray("message_list").getJSONObject(0);
        assertEquals(2, kept.getInt("status"));
        assertTrue(kept.getBoolean("isLocal"));

        // an image whose file is gone
        host.callLine("\"\" sendPrivateImageMessage {\"message_tag\": 5, \"file_url\": \"file:///tmp/cupid-im-test/gone.png\", \"sender\": " + ANN + ", \"receiver\": {\"uid\": 4004}}");
        host.callLine("\"\" registerNewChatMessageListener {\"target_id\": 4004, \"conversation_type\": 1}");
        reply = host.callLine("\"\" getChatMessageList {\"target_id\": 4004, \"conversation_type\": 1}").value;
        kept = new JSONObject(Host.toJson(reply)).getJSONObject("data").getJSONArray("message_list").getJSONObject(0);
        assertEquals(2, kept.getInt("status"));
    }

    @Test
    public void countsUnreadMessagesUntilTheConversationIsRead() throws Exception {
        // (a peer of this test alone: the stand-ins keep their state for the whole run)
        sendsToAnn(3003, "one");
        sendsToAnn(3003, "two");
        NvwaImService im = ImServiceLocator.getImService();
        List<NWConversationEntity> conversations = new ArrayList<>();
        im.getConversationList(new NWConversationListRequest(), NWConversationEntity.class, new ConversationListListener<NWConversationEntity>() {
            @Override
            public void onSuccess(List<NWConversationEntity> list, boolean hasMore) {
                conversations.addAll(list);
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        await(() -> !conversations.isEmpty());
        NWConversationEntity withPeer = null;
        for (NWConversationEntity conversation : conversations) {
            withPeer = conversation.targetId == 3003 ? conversation : withPeer;
        }
        assertEquals(2, withPeer.unreadCount);

        NWMarkConversationReadRequest read = new NWMarkConversationReadRequest();
        read.targetId = 3003;
        read.conversationType = 1;
        List<Object> done = new ArrayList<>();
        im.markConversationMessageRead(read, NWRspMarkConversationReadEntity.class, new CommonListener<NWRspMarkConversationReadEntity>() {
            @Override
            public void onSuccess(NWRspMarkConversationReadEntity rsp) {
                done.add(rsp);
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        await(() -> !done.isEmpty());
        assertEquals(1, done.size());
        assertEquals(0, ImDatabaseManager.getInstance().getDAO().getUnReadCount(1001, 3003, 1));
    }
}
