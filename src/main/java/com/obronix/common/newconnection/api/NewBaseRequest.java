/*
 * Extends the network layer's base request with the ProguardKeep marker and Java serialization.
 */
package com.obronix.common.newconnection.api;

import com.wellara.core.network.model.BaseRequest;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

import java.io.Serializable;

public class NewBaseRequest extends BaseRequest implements ProguardKeep, Serializable {
}
