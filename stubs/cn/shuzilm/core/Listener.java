// Stand-in for the Shuzilm (数盟) device-ID SDK (not served): the callback that receives an id.
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
