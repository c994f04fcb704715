/*
 * Polls a remote endpoint for connection settings while the app has a started activity, and pushes
 * each usable result into InKeConnFacade.refresh. start runs once per instance, registers
 * lifecycle callbacks and fetches immediately; every fetch, successful or not, schedules the next
 * one 30 seconds later on a main-looper Handler. The volatile running flag is cleared when the
 * last activity stops, so the next scheduled fetch returns without rescheduling and the loop ends.
 * The flag is set again on the next start, along with a fetch delayed by one second.
 */
package app.refresh;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.luban.comm.adapter.network.ConnConfigResponse;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.ingkee.atom.AtomManager;

import app.net.protocol.address.Address;
import net.calnovan.ConnLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class ConfigRefresher {
  public static ConfigRefresher instance = new ConfigRefresher();
  public Handler handler;
  public volatile boolean running;
  
  public void start(Application app, final String baseUrl, final long session) {
    // A non-null handler marks an earlier start, so repeated calls do not register callbacks or
    // start loops twice.
    if (handler != null) {
      return;
    }
    
    handler = new Handler(Looper.getMainLooper());
    
    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      // Count of started minus stopped activities; zero or less means no activity is visible.
      public int activityCount = 0;
      
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
      
      }
      
      @Override
      public void onActivityStarted(Activity activity) {
        // Restarts the loop when coming back to the foreground or when running was cleared;
        // removing pending posts first keeps a single scheduled fetch.
        if (activityCount <= 0 || !running) {
          running = true;
          handler.removeCallbacksAndMessages(null);
          handler.postDelayed(() -> fetchConfig(baseUrl, session), 1000);
        }
        activityCount++;
      }
      
      @Override
      public void onActivityResumed(Activity activity) {
      
      }
      
      @Override
      public void onActivityPaused(Activity activity) {
      
      }
      
      @Override
      public void onActivityStopped(Activity activity) {
        activityCount--;
        if (activityCount <= 0) {
          handler.removeCallbacks(null);
          running = false;
        }
      }
      
      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      
      }
      
      @Override
      public void onActivityDestroyed(Activity activity) {
      
      }
    });
    
    // Must be set before the first fetch, since fetchConfig returns at once when running is false.
    running = true;
    
    fetchConfig(baseUrl, session);
  }
  public static ConfigRefresher getInstance() {
    return instance;
  }
  
  public final void fetchConfig(final String baseUrl, final long session) {
    if (!running || handler == null) {
      return;
    }
    
    BaseRequest req = new BaseRequest();
    req.reqUrl = buildUrl(baseUrl, session);
    req.reqType = IKNetworkManager.REQ_TYPE.GET;
    IKNetworkManager.getInstance().getAsyncHttp(req, new BaseResponse<>(ConnConfigResponse.class),
        new IKNetworkManager.NetworkCallback<ConnConfigResponse>() {
          @Override
          public void onSuccess(ConnConfigResponse response) {
            ArrayList<String> single_ips;
            // A response with no server IPs changes nothing but still reschedules the next poll.
            if (response != null && (single_ips = response.single_ips) != null && single_ips.size() > 0) {
              InKeConnFacade.RefreshConfig config = new InKeConnFacade.RefreshConfig();
              config.connectTimeout = response.connect_timeout;
              config.handshakeTimeout = response.handshake_timeout;
              config.loginTimeout = response.login_timeout;
              config.heartbeatInterval = response.heartbeat_interval;
              config.subscribeTimeout = response.subscribe_timeout;
              config.backupConnectTimeout = response.backup_connect_timeout;
              config.backupReadTimeout = response.backup_read_timeout;
              config.backupUris = response.single_backup_uri;
              config.serverList = new ArrayList<>();
              ConnLogger.warn("RefreshExecutor", "Host = "+response.single_ips);
              for(String ip : response.single_ips){
                if(TextUtils.isEmpty(ip)) continue;
                String parts[] = ip.split(":");
                if(parts.length == 2){
                  config.serverList.add(new Address(parts[0],Integer.parseInt(parts[1])));
                }
              }
              InKeConnFacade.getInstance().refresh(config);
            }
            // Clearing first leaves only the newly posted fetch pending on this handler, due in 30
            // s.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> fetchConfig(baseUrl, session), 30 * 1000);
          }
          
          @Override
          public void onFailure(int statusCode) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> fetchConfig(baseUrl, session), 30 * 1000);
          }
        });
  }
  
  public final String buildUrl(String baseUrl, long session) {
    Map<String, String> params = AtomManager.getInstance().getAtomModel().toNewMap();
    params.put("session", String.valueOf(session));
    StringBuilder builder = new StringBuilder(baseUrl);
    builder.append("?");
    for (Map.Entry<String, String> entry : params.entrySet()) {
      builder.append(entry.getKey());
      builder.append("=");
      builder.append(encodeParam(entry.getValue()));
      builder.append("&");
    }
    return builder.deleteCharAt(builder.length() - 1).toString();
  }
  
  /**
   * On an encoding failure the error is logged and the raw value is used unencoded.
   */
  public final String encodeParam(String param) {
    try {
      param = URLEncoder.encode(param, "UTF-8");
    } catch (Exception e) {
      ConnLogger.error("RefreshExecutor", "paramEncoder Error: " + param, null);
    }
    
    return param;
  }
}
