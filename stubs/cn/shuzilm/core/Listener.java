package cn.shuzilm.core;

/**
 * Stand-in for the Shuzilm (数盟) device-ID SDK's callback (not served): receives the id asked for.
 */
public interface Listener {
    void handler(String id);
}
