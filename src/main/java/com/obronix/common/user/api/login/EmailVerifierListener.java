package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

public interface EmailVerifierListener extends NullDataListener {


}
