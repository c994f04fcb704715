/*
 * Declares four no-argument hooks around login and logout; implementers receive no user data.
 */
package app.user.callback;

public interface UserStateListener {

    /**
     * 发生登录动作前
     * */
    public void beforeLogin();

    public void afterLogin();

    public void beforeLogout();

    public void afterLogout();
}
