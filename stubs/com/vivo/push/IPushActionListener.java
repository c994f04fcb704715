// Stand-in for vivo's push SDK (not served): the answer to turning push on (0: success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
