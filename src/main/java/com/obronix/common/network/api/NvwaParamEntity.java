package com.obronix.common.network.api;

import com.quavatro.ingkee.network.http.param.ParamEntity;

/**
 * Request entity.
 */
public class NvwaParamEntity extends ParamEntity {

}
