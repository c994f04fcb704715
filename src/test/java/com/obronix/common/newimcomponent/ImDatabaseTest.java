package com.obronix.common.newimcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.obronix.common.newimcomponent.db.ImDao;
import com.obronix.common.newimcomponent.db.ImDatabase;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The IM database over the real Room runtime: ImDao_Impl's statements on the schema of ImDatabase's tables,
 * the upgrades from version 1, message de-duplication and the local message replaced once sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ImDatabaseTest {

    private static ImDatabase open(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return Room.databaseBuilder(context, ImDatabase.class, name)
                .addMigrations(ImDatabase.MIGRATION_1_2, ImDatabase.MIGRATION_2_3, ImDatabase.MIGRATION_3_4, ImDatabase.MIGRATION_4_5)
                .allowMainThreadQueries().build();
    }

    private static ChatMsgTableEntity msg(long messageId, long sequenceId, long createTime) {
        ChatMsgTableEntity m = new ChatMsgTableEntity();
        m.hostUid = 1;
        m.targetId = 2;
        m.conversationType = 1;
        m.messageId = messageId;
        m.sequenceId = sequenceId;
        m.createTime = createTime;
        m.versionId = 100 + messageId;
        m.isLocal = messageId == 0;
        m.originDataString = "{\"msg_id\":" + messageId + "}";
        return m;
    }

    @Test
    public void upgradesAVersion1DatabaseKeepingItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null)) {
            v1.execSQL("CREATE TABLE `chat_messages` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `sequenceId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT, `isLocal` INTEGER NOT NULL)");
            v1.execSQL("CREATE UNIQUE INDEX `index_chat_messages_hostUid_targetId_conversationType_messageId_sequenceId` ON `chat_messages` (`hostUid`, `targetId`, `conversationType`, `messageId`, `sequenceId`)");
            v1.execSQL("CREATE TABLE `conversations` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT)");
            v1.execSQL("CREATE UNIQUE INDEX `index_conversations_hostUid_targetId_conversationType` ON `conversations` (`hostUid`, `targetId`, `conversationType`)");
            v1.execSQL("INSERT INTO conversations (hostUid, targetId, conversationType, updateTime, unreadCount, versionId, originDataString) VALUES (1, 2, 1, 5, 3, 7, '{}')");
            v1.execSQL("INSERT INTO chat_messages (hostUid, messageId, conversationType, targetId, createTime, sequenceId, versionId, originDataString, isLocal) VALUES (1, 9, 1, 2, 5, 4, 7, '{\"msg_id\":9}', 0)");
            v1.setVersion(1);
        }
        ImDao dao = open("old.db").getImDao();
        ConversationTableEntity conversation = dao.getConversation(1, 2, 1);
        assertEquals(3, conversation.unreadCount);
        assertEquals(0, conversation.topSign);
        assertEquals(0, conversation.undisturbedSign);
        assertNull(conversation.draft);
        assertEquals(9, dao.getChatMessages(1, 2, 1, Long.MAX_VALUE, 30).get(0).messageId);
        // the tables of the later versions are there
        UserInfoTableEntity user = new UserInfoTableEntity();
        user.uid = 2;
        user.nick = "Bob";
        dao.insertUserInfo(user);
        assertEquals("Bob", dao.getUserInfo(2).nick);
        MsgStatusTableEntity status = new MsgStatusTableEntity();
        status.hostUid = 1;
        status.targetId = 2;
        status.conversationType = 1;
        status.messageId = 9;
        status.versionId = 8;
        status.recallStatus = 1;
        dao.insertRecallChatMsgs(Collections.singletonList(status));
        assertEquals(8, dao.getRecallMsgMaxVersionId(1, 2, 1));
    }

    @Test
    public void keepsOneRowAMessageAndReplacesTheLocalOneWhenSent() {
        ImDao dao = open("dedup.db").getImDao();
        dao.insertChatMsg(msg(0, 5, 10));
        dao.insertChatMsgs(java.util.Arrays.asList(msg(11, 0, 20), msg(11, 0, 20), msg(12, 0, 30)));
        assertEquals(3, dao.getLocalMsgCount(1, 2, 1));
        // the server's answer for the local message of sequence 5
        assertEquals(true, dao.updateLocalFakeMsg(msg(13, 5, 40)) > 0);
        List<ChatMsgTableEntity> rows = dao.getChatMessages(1, 2, 1, Long.MAX_VALUE, 30);
        assertEquals(3, rows.size());
        // newest first
        assertEquals(13, rows.get(0).messageId);
        assertEquals(11, rows.get(2).messageId);
        assertEquals(113, dao.getFetchNewMsgVersion(1, 2, 1));
        dao.clearConversation(1, 2, 1);
        assertEquals(0, dao.getLocalMsgCount(1, 2, 1));
    }
}
