/*
 * Supplies schedulers for detect tasks; each call to the provider creates a new pool of two
 * threads.
 */
package com.wellara.luban.radar.core.scheduler

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object Schedulers {

    val DEFAULT_PROVIDER: () -> ScheduledExecutorService = {
        Executors.newScheduledThreadPool(/*corePoolSize*/2)
    }

}
