/*
 * Builds the Gson-serialized request envelope for the new connection channel, plus the parameter
 * bodies that go inside it. A caller wraps a command string in Broadcast, builds one of the nested
 * parameter entities for the business body, and passes both with the room id to the
 * ConnMessageEntity constructor. Gson then writes each field under its @SerializedName key. @Keep
 * stops shrinking from removing or renaming these classes.
 */
package com.obronix.common.newconnection.api.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * Title：新连接通道请求Model
 *
 * 整体结构请求Json如下
 *
 *  {
 *       "b":{
 *              "ev":"xxx"  // 通道指令
 *       },
 *       "liveid": "xxx",  // 房间号
 *       "bd": {           // 业务参数
 *       }
 *  }
 */
@Keep
public class ConnMessageEntity {

    // 通道指令
    @SerializedName("b")
    public Broadcast b;
    // 房间号
    @SerializedName("liveid")
    public String liveid;
    // 业务体
    @SerializedName("bd")
    public Object businessBody;

    /**
     * businessBody is declared as Object, so Gson serializes it by its runtime class and writes
     * the fields of whichever parameter entity is passed in.
     */
    public ConnMessageEntity(Broadcast broadcast, String liveid, Object businessBody) {
        this.b = broadcast;
        this.liveid = liveid;
        this.businessBody = businessBody;
    }

    // 通道指令
    public static class Broadcast {
        // 通道操作指令
        @SerializedName("ev")
        public String ev;

        public Broadcast(String ev) {
            this.ev = ev;
        }
    }

    // 通道设置管理员指令
    public static class SetUpAdministratorParamEntity<E> extends BaseDataEntity<E> {

        /**
         * The administrator, kick-out and forbid parameter entities share the same five wire keys
         * and differ only in class.
         */
        @SerializedName("op_type")
        public int opType;

        @SerializedName("uid")
        public long uid;

        @SerializedName("op_uid")
        public long opUid;

        @SerializedName("room_id")
        public String roomId;

        @SerializedName("time")
        public long time;

        public SetUpAdministratorParamEntity() {

        }

        /**
         * Only uid, opUid and roomId are filled here, so opType and time stay 0 until assigned
         * directly. The no-arg constructor leaves every field at its default.
         */
        public SetUpAdministratorParamEntity(long uid,long opUid,String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }

    public static class LeaveRoomEntity extends BaseDataEntity{
        @SerializedName("uid")
        public long uid; // 用户uid
        @SerializedName("creator_id")
        public long creator_id;
        @SerializedName("room_id")
        public String room_id; // 房间号
        /**
         * This is the only constructor, so a leave-room body always has all three fields set by
         * the caller.
         */
        public LeaveRoomEntity(long uid,long creator_id,String room_id) {
            this.uid = uid;
            this.creator_id = creator_id;
            this.room_id =  room_id;
        }
    }
    public static class KickOutParamEntity<E> extends BaseDataEntity<E> {

        @SerializedName("op_type")
        public int opType;

        @SerializedName("uid")
        public long uid;

        @SerializedName("op_uid")
        public long opUid;

        @SerializedName("room_id")
        public String roomId;

        @SerializedName("time")
        public long time;

        public KickOutParamEntity() {

        }

        /**
         * As with the administrator entity, opType and time keep their default of 0 unless set
         * after construction.
         */
        public KickOutParamEntity(long uid,long opUid,String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }


    public static class ForbidParamEntity<E> extends BaseDataEntity<E> {

        @SerializedName("op_type")
        public int opType;

        @SerializedName("uid")
        public long uid;

        @SerializedName("op_uid")
        public long opUid;

        @SerializedName("room_id")
        public String roomId;

        @SerializedName("time")
        public long time;

        public ForbidParamEntity() {

        }

        /**
         * Same partial initialization: opType and time remain 0 unless the caller assigns them.
         */
        public ForbidParamEntity(long uid,long opUid,String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }

    // enter_room 进入房间
    public static class EnterRoomEntity extends BaseDataEntity{
        @SerializedName("uid")
        public long uid; //用户uid
        @SerializedName("creator_id")
        public long creator_id;
        @SerializedName("room_id")
        public String room_id;//房间号
        @SerializedName("first")
        public int first;
        @SerializedName("obj_id")
        public String obj_id;
        public boolean need_heartbeat;
        /**
         * Every field is set here, unlike the parameter entities, which leave opType and time
         * unset.
         */
        public EnterRoomEntity(long uid,long creator_id,String room_id,int first,String obj_id,boolean need_heartbeat){
            this.uid = uid;
            this.creator_id = creator_id;
            this.room_id = room_id;
            this.first = first;
            this.obj_id = obj_id;
            this.need_heartbeat = need_heartbeat;
        }
    }
}
