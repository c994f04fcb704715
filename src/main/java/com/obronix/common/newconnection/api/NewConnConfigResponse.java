/*
 * Reuses the inherited config response fields unchanged as the parsed result type of the refresh
 * request.
 */
package com.obronix.common.newconnection.api;

import com.wellara.luban.comm.adapter.network.ConnConfigResponse;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class NewConnConfigResponse extends ConnConfigResponse implements ProguardKeep {
}
