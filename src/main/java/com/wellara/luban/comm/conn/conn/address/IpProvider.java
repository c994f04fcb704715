/*
 * Supplies the address list for a network code and reports whether it has any.
 */
package com.wellara.luban.comm.conn.conn.address;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import java.util.List;

public interface IpProvider {
    
    List<ConnSocketAddress> get(String networkCode);
    
    boolean isEmpty();
}
