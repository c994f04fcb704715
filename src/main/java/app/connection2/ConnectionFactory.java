/*
 * Builds a Connection for the given UInt64 user identifier.
 */
package app.connection2;

import net.welnezo.UInt64;

public interface ConnectionFactory {

    public Connection create(UInt64 user);
}
