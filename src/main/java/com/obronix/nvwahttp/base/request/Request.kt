package com.obronix.nvwahttp.base.request

import com.wellara.core.network.IKNetworkManager

/**
 * 修饰数据类使用注解，指定数据类的url注册的key 和 BUILD_TYPE
 *
 * backupUrl     备用 url
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Request(val urlKey : String,
                         val backupUrl : String = "",
                         val contentType: IKNetworkManager.BUILD_TYPE = IKNetworkManager.BUILD_TYPE.JSON)
