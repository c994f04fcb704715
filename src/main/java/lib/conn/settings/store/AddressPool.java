package lib.conn.settings.store;

import app.net.protocol.address.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 长连接服务端地址池（由配置刷新写入）
 */
public final class AddressPool {
    private static volatile List<Address> addresses = Collections.emptyList();

    public static List<Address> getAddresses() {
        return addresses;
    }

    public static void setAddresses(List<Address> list) {
        if (list == null) {
            return;
        }
        addresses = Collections.unmodifiableList(new ArrayList<>(list));
    }

    public static void clear() {
        addresses = Collections.emptyList();
    }
}
