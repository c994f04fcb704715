/*
 * Base response whose element class is passed straight to the parent constructor.
 */
package com.obronix.common.newconnection.api;

import com.wellara.core.network.model.BaseResponse;

public class NewBaseResponse<E> extends BaseResponse<E> {

    public NewBaseResponse(Class<E> elementClass) {
        super(elementClass);
    }
}
