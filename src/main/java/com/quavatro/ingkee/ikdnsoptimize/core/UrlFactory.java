/*
 * Supplies a URL string on demand through a single get call.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

public interface UrlFactory {
    String get();
}
