/*
 * Static helper that gets a new DataSource by calling createDataSource on the given
 * HttpDataSource.Factory.
 */
package player.datasource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class HttpDataSourceFactoryDefaults {
  public static DataSource createDataSource(HttpDataSource.Factory thisObj) {
    return thisObj.createDataSource();
  }
}
