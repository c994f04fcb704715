/*
 * Builds the two HTTP requests that fetch service info and parses their replies into
 * ServiceInfoModel. The primary request goes to the address NvwaURLBuilder resolves for the
 * SERVICE_INFO_V2 key and carries the cached md5 and a use_type flag. The backup request goes to
 * an explicit URL. Both return Observables whose results ServiceInfoManager merges and filters.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.ingkee.network.builder.URLBuilder;
import com.quavatro.ingkee.network.http.HttpWorker;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.serviceinfo.http.NvwaURLBuilder;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import rx.Observable;

import org.json.JSONObject;

public class WebService {
  public static class InnerResultParser
      extends RspInkeDefault<ServiceInfoModel> {
    public InnerResultParser() {
      super(ServiceInfoModel.class);
    }

    /**
     * Parses the whole response body with Parser.parse; reporting false when that yields null
     * marks the response as not parsed.
     */
    @Override
    public boolean parserBody(String body, JSONObject data) {
      resultEntity = Parser.parse(body);
      return resultEntity != null;
    }
  }

  public static Observable<RspInkeDefault<ServiceInfoModel>> reqServiceInfo(boolean isNvwa, String md5) {
    ReqServiceInfoParam p = new ReqServiceInfoParam();
    p.md5 = md5;
    // use_type "1" asks for the nvwa service set and "0" for the main one.
    if (isNvwa) {
      p.use_type = "1";
    } else {
      p.use_type = "0";
    }
    return HttpWorker.getInstace(ServiceInfoContext.getAppContext())
        .get(p, new InnerResultParser(), null, (byte) 0);
  }

  public static Observable<RspInkeDefault<ServiceInfoModel>> reqServiceInfoFromBackupHost(String url) {
    ReqServiceInfoFromBkParam p = new ReqServiceInfoFromBkParam();
    // The backup request never sends the cached md5.
    p.md5 = "";
    // The URL comes from Environment.getBackupUpdateUrl rather than from a URL key.
    p.requestUrl = url;
    return HttpWorker.getInstace(ServiceInfoContext.getAppContext())
        .get(p, new InnerResultParser(), null, (byte) 0);
  }

  /**
   * The annotation tells the network layer which builder and URL key resolve this request's
   * address; md5 and use_type are sent as parameters.
   */
  @URLBuilder.Path(builder = NvwaURLBuilder.class,
      urlKey = "SERVICE_INFO_V2") public static class ReqServiceInfoParam extends ParamEntity {
    public String md5 = "";
    public String use_type = "0";

    /**
     * The private constructor limits creation to WebService itself.
     */
    private ReqServiceInfoParam() {
    }
  }

  @URLBuilder.Path(builder = NvwaURLBuilder.class)
  public static class ReqServiceInfoFromBkParam extends ParamEntity {
    public String md5 = "";

    private ReqServiceInfoFromBkParam() {
    }
  }
}
