/*
 * Static pass-through to AnalyticsService: trackEvent forwards the context, event id, event name
 * and properties unchanged, and isSupported returns the service's answer for that event.
 */
package app.device.info;

import android.content.Context;

import com.webank.facelight.wbanalytics.AnalyticsService;

import java.util.Properties;

public class AnalyticsProxy {


   public static void trackEvent(Context context, String eventId, String eventName, Properties properties) {
    AnalyticsService.trackEvent(context, eventId, eventName, properties);
  }

   public static boolean isSupported(Context context, String eventId, String eventName){
     return AnalyticsService.isSupported(context,eventId,eventName);
  }
}
