/*
 * Adapts LogPrinter to the app's loggers. Error, info and warn go through IKLog, while debug goes
 * straight to Android's Log.
 */
package app.refresh;

import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;

import net.calnovan.LogPrinter;

public class AppLogPrinter implements LogPrinter {
  @Override
  public void error(String tag, String message, Throwable throwable) {
    // The throwable's stack trace is turned into a string and placed after the message in a single
    // log entry.
    IKLog.e(tag, "%s, exception: %s", message, Log.getStackTraceString(throwable));
  }
  
  @Override
  public void info(String tag, String message) {
    IKLog.i(tag, message);
  }
  
  @Override
  public void debug(String tag, String message) {
    Log.d(tag, message);
  }
  
  @Override
  public void warn(String tag, String message) {
    IKLog.w(tag, message);
  }
}
