/*
 * Singleton entry point for the IM side. initialize sets up the chat repository and starts the
 * conversation listener once. login records the uid and payload and registers the long connection,
 * and logout undoes this and deletes that uid's conversations. The uid is kept both in a field and
 * in HostUidPrefs, so getUid falls back to the saved value while the field is zero. The listener
 * methods forward to ImLongConnectionManager.
 */
package app.im;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;

import app.chat.db.ImRepository;
import app.im.connection.ImLongConnectionManager;
import app.im.message.ConversationManager;
import app.im.message.GroupChatApi;
import app.im.message.ImChatRepository;
import app.util.HostUidPrefs;

/**
 * @Note: IM SDK 入口类
 */

public class ImManager {
    public long uid;
    public Object payload;
    public ImChatRepository connector = new ImChatRepository();
    public GroupChatApi messageDispatcher = new GroupChatApi();
    public ConversationManager heartbeat = new ConversationManager();
    //防止重复初始化
    public boolean initialized = false;

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static final ImManager instance = new ImManager();

        public static ImManager getInstance() {
            return instance;
        }
    }

    public static ImManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public ImManager() {

    }


    /**
     * 初始化 IM SDK
     */
    public void initialize() {
        // A repeated call only logs an error and returns. The flag is set before init runs, so an
        // init that throws is not retried by calling again.
        if (initialized) {
            IKLog.e("", "IM SDK 已经初始化过了，请勿重复调用初始化方法", new Object[0]);
            return;
        }
        initialized = true;
        connector.init();

        heartbeat.startListening();

    }

    /**
     * 用户登录
     */
    public void login(long uid, Object payload) {

        HostUidPrefs.saveHostUid(uid);
        this.payload = payload;
        this.uid = uid;

        ImLongConnectionManager.getInstance().register();
    }

    public <T> T getPayload() {
        // Unchecked cast, so a wrong T shows up as a ClassCastException where the caller assigns
        // the result.
        return (T) payload;
    }

    /**
     * 用户退出
     */
    public void logout() {

        ImLongConnectionManager.getInstance().unregister();

        payload = null;

        // Runs before uid is reset, so getUid still returns the user who is logging out.
        ImRepository.getInstance().deleteConversation(getUid());

        uid = 0;
        HostUidPrefs.clearHostUid();
    }

    public long getUid() {

        // Zero means not set in memory; for example, while the field is still 0, the uid saved in
        // HostUidPrefs is returned.
        return uid == 0 ? HostUidPrefs.getHostUid() : uid;
    }


    public void addListener(ImLongConnectionListener listener) {
        ImLongConnectionManager.getInstance().addListener(listener);
    }

    public void removeListener(ImLongConnectionListener listener) {
        ImLongConnectionManager.getInstance().removeListener(listener);
    }


}
