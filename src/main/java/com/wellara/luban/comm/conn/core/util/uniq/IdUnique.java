/*
 * Duplicate check over Long ids that can also report the largest recorded id.
 */
package com.wellara.luban.comm.conn.core.util.uniq;

import xin.banana.base.Optional;

public interface IdUnique extends Unique<Long> {
    Optional<Long> getMaxId();
}
