package com.obronix.common.newimcomponent.db;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;

/**
 * IM 数据库 nvwa_im.db
 * 1: chat_messages, conversations; 2: 会话置顶; 3: user_info; 4: message_status; 5: 会话免打扰、本地最后消息、草稿
 */
@Database(entities = {ChatMsgTableEntity.class, ConversationTableEntity.class, UserInfoTableEntity.class,
        MsgStatusTableEntity.class}, version = 5, exportSchema = false)
public abstract class ImDatabase extends RoomDatabase {

    private volatile ImDao imDao;

    /**
     * 数据访问对象 (ImDao_Impl), 每个库一个
     */
    public ImDao getImDao() {
        if (imDao == null) {
            synchronized (this) {
                if (imDao == null) {
                    imDao = new ImDao_Impl(this);
                }
            }
        }
        return imDao;
    }

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE conversations ADD COLUMN topSign INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `nick` TEXT, `portrait` TEXT, `originDataString` TEXT)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_info_uid` ON `user_info` (`uid`)");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `message_status` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversationType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `recallStatus` INTEGER NOT NULL, `hostUid` INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_message_status_hostUid_messageId` ON `message_status` (`hostUid`, `messageId`)");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE conversations ADD COLUMN undisturbedSign INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE conversations ADD COLUMN isLastMsgLocal INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE conversations ADD COLUMN draft TEXT");
        }
    };
}
