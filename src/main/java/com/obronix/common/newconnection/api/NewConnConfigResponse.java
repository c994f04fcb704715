package com.obronix.common.newconnection.api;

import com.wellara.conn.adapter.network.ConnConfigResponse;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class NewConnConfigResponse extends ConnConfigResponse implements ProguardKeep {
}
