/*
 * Room row caching one user's profile, unique by uid, with the nickname, the portrait and the
 * user's source data kept as a string. Two factories build rows, one from a user info entity and
 * one from the userInfo object nested in a conversation entity. Both use Parser for JSON.
 */
package com.obronix.common.newimcomponent.db.table;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.util.Parser;

/**
 * 用户信息数据表
 */
@Entity(tableName = "user_info", indices = {@Index(value = {"uid"}, unique = true)})
public class UserInfoTableEntity implements ProguardKeep {


    /**
     * 库自增字段
     */
    @PrimaryKey(autoGenerate = true)
    public long autoId;

    /**
     * 用户id
     */
    public long uid;



    /**
     * 昵称
     */
    public String nick;

    /**
     * 用户头像地址
     */
    public String portrait;

    /**
     * 记录用户对应的原始数据
     * 可以是json字符串（需要解析）
     */
    public String originDataString;


    // Copies uid, nick and portrait directly, so originData must be non-null. The stored string
    // depends on the runtime type: an NWDefaultUserInfoEntity keeps its originUserModel text as it
    // is, while any other subtype is serialized to JSON.
    public static <T extends NWImBaseUserInfoEntity> UserInfoTableEntity fromUserInfoEntity(final T originData){
        UserInfoTableEntity tableEntity = new UserInfoTableEntity();
        tableEntity.uid = originData.uid;
        tableEntity.nick = originData.nick;
        tableEntity.portrait = originData.portrait;
        if (originData instanceof NWDefaultUserInfoEntity){
            // 默认用户信息直接存储其原始数据
            tableEntity.originDataString = ((NWDefaultUserInfoEntity) originData).originUserModel;
        }else{
            // 其他用户信息序列化为 Json 存储
            tableEntity.originDataString = Parser.get().toJson(originData);
        }
        return tableEntity;
    }

    // Round-trips conversationEntity.userInfo through JSON. It serializes the object, parses that
    // text as this table type so fields with matching names fill the columns, then keeps the same
    // text as originDataString. Any exception is printed and yields null, so callers must check
    // the result.
    public static <U extends NWConversationEntity<?, ?>>
    UserInfoTableEntity fromJsonUserInfo(final U conversationEntity){
        // json解析到Entity
        try {
            final String userInfoToJson =
                    Parser.get().toJson(conversationEntity.userInfo);
            final UserInfoTableEntity userInfoTableEntity =
                    Parser.get().fromJson(userInfoToJson, UserInfoTableEntity.class);
            // Set after parsing so the stored source data is the whole serialized user info,
            // whatever the parse put in this field.
            userInfoTableEntity.originDataString = userInfoToJson;
            return userInfoTableEntity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
