/*
 * Supplies a fallback that reports no response headers: an empty immutable map for any data
 * source.
 */
package player.datasource;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.Map;

public final class DataSourceDefaults {
  public static Map getResponseHeaders(DataSource dataSource) {
    return Collections.emptyMap();
  }
}
