package net.lorrarix;

import app.connection2.Connection;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ConnectionHolder {
    public final AtomicReference<Connection> connection = new AtomicReference<>(null);

    public Connection getConnection() {
        return connection.get();
    }

    public void attach(Connection connection) {
        if (!this.connection.compareAndSet(null, connection)) {
            throw new IllegalStateException("has initialized!");
        }
    }

    public abstract void send(String text);
}
