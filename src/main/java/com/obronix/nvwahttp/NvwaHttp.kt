package com.obronix.nvwahttp

import com.lorretec.inke.nvwasupport.gson.NwGson
import com.google.gson.internal.GsonTypes
import com.wellara.core.network.IKNetworkManager
import com.wellara.core.network.api.NetworkCallbackV2
import com.wellara.core.network.api.ProgressListenerV3
import com.wellara.core.network.http.UploadRequest
import com.obronix.nvwahttp.base.RspMeta
import com.obronix.nvwahttp.base.callback.HttpCallback
import com.obronix.nvwahttp.base.callback.HttpProgressCallback
import com.obronix.nvwahttp.base.error.BadRequestException
import com.obronix.nvwahttp.base.request.RequestConfig
import com.obronix.nvwahttp.base.request.RequestGetFactory
import com.obronix.nvwahttp.base.request.RequestPostFactory
import com.obronix.nvwahttp.base.request.RequestPutFactory
import com.obronix.nvwahttp.base.response.RspGsonProcessor
import com.obronix.nvwahttp.base.utils.bodyAsStr
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic
import okhttp3.Headers
import okhttp3.Response

/**
 * 女娲框架 ，统一的网络交互组件
 *
 * 使用方式(调用GET请求)：
 * 方式一:不带范型
 * NvwaHttp.getAsync(
 * TestReq(),
 * ResDataModel::class.java,
 * object : HttpCallback<ResDataModel>{
 * override fun onSuccess(rCode: Int, rMsg: String?, rDate: ResDataModel?) {
 *
 *      }
 *      override fun onFailed(errCode: Int, errMsg: String?, e: Throwable?) {
 *
 *      }
 * }
 * 方式二:带范型
 *  NvwaHttp.getAsync(TestReq(), object : HttpCallback<List<ResDataModel>> {
 *       override fun onSuccess(rCode: Int, rMsg: String?, rDate: List<ResDataModel>?) {
 *
 *       }
 *      override fun onFailed(errCode: Int, errMsg: String?, e: Throwable?) {
 *
 *       }
 *  })
 * 使用方式2：调用POST请求
 *      NvwaHttp.postAsync(TestPostReq(), object : HttpCallback<String> {
 *              override fun onSuccess(rCode: Int, rMsg: String?, rDate: String?) {
 *                
 *              }
 *              override fun onFailed(errCode: Int, errMsg: String?, e: Throwable?) {
 *
 *              }
 *      })
 *
 * 使用方式3：调用Put请求
 *  NvwaHttp.putAsync(TestPostReq(), object : HttpProgressCallback<String> {
 *              override fun onSuccess(rCode: Int, rMsg: String?, rDate: String?) {
 *
 *              }
 *              override fun onFailed(errCode: Int, errMsg: String?, e: Throwable?) {
 *
 *              }
 *
 *              override fun onProgress(totalSize: Long, curSize: Long, done: Boolean, rate: Int) {
 *
 *              }
 *
 *              override fun onStart() {
 *
 *              }
 *   })
 *
 */
object NvwaHttp {
    const val TAG = "NvwaHttp"

    private val gson = NwGson.get()

    /**
     *
     * GET 请求
     *
     * 注意，数据结构中，基本数据类型不能使用包装类型，kotlin 会判定为Int?  或者给与初始值
     *
     * 例子（字段必须带@SerializedName("xxx")的标识，否则不进行解析）：
     *   class ResDataModelV2 {
     *        @SerializedName("uid")
     *        var uid: Long = 0
     *
     *        @SerializedName("gmtCreate")
     *        private var gmtCreate = 0
     *
     *        @SerializedName("captcha")
     *        var captcha: Boolean? = false
     *   }
     */
    @JvmStatic
    fun <E> getAsync(
        rqParams: Any,
        callback: HttpCallback<E>
    ) {
        val types = GsonTypes.getActualTypeArguments(
            callback.javaClass, callback.javaClass, HttpCallback::class.java
        )
        if (types.isEmpty()) {
            val errMsg = "无法从${callback.javaClass}中解析泛型参数"
            callback.onFailed(-1, errMsg, null)
            throw RuntimeException(errMsg)
        }
        getAsync(rqParams, types[0], callback)
    }

    @JvmStatic
    fun <E> getAsync(
        rqParams: Any,
        clazz: Class<E>,
        callback: HttpCallback<E>
    ) {
        getAsync(rqParams, clazz as Type, callback)
    }

    /**
     *
     * POST 请求
     *
     * 注意，数据结构中，基本数据类型不能使用包装类型，kotlin 会判定为Int?  或者给与初始值
     *
     * 例子（字段必须带@SerializedName("xxx")的标识，否则不进行解析）：
     *   class ResDataModelV2 {
     *        @SerializedName("uid")
     *        var uid: Long = 0
     *
     *        @SerializedName("gmtCreate")
     *        private var gmtCreate = 0
     *
     *        @SerializedName("captcha")
     *        var captcha: Boolean? = false
     *   }
     */
    @JvmStatic
    fun <E> postAsync(
        rqParams: Any,
        callback: HttpCallback<E>
    ) {
        val types = GsonTypes.getActualTypeArguments(
            callback.javaClass, callback.javaClass, HttpCallback::class.java
        )
        if (types.isEmpty()) {
            val errMsg = "无法从${callback.javaClass}中解析泛型参数"
            callback.onFailed(-1, errMsg, null)
            throw RuntimeException(errMsg)
        }
        postAsync(rqParams, types[0], callback)
    }

    @JvmStatic
    fun <E> postAsync(
        rqParams: Any,
        clazz: Class<E>,
        callback: HttpCallback<E>
    ) {
        postAsync(rqParams, clazz as Type, callback)
    }

    /**
     *
     * PUT 请求
     *
     * 注意，数据结构中，基本数据类型不能使用包装类型，kotlin 会判定为Int?  或者给与初始值
     *
     * 例子（字段必须带@SerializedName("xxx")的标识，否则不进行解析）：
     *   class ResDataModelV2 {
     *        @SerializedName("uid")
     *        var uid: Long = 0
     *
     *        @SerializedName("gmtCreate")
     *        private var gmtCreate = 0
     *
     *        @SerializedName("captcha")
     *        var captcha: Boolean? = false
     *   }
     */
    @JvmStatic
    fun <E> putAsync(
        rqParams: Any,
        callback: HttpProgressCallback<E>
    ) {
        val types = GsonTypes.getActualTypeArguments(
            callback.javaClass, callback.javaClass, HttpCallback::class.java
        )
        if (types.isEmpty()) {
            val errMsg = "无法从${callback.javaClass}中解析泛型参数"
            callback.onFailed(-1, errMsg, null)
            throw RuntimeException(errMsg)
        }
        putAsync(rqParams, types[0], callback)
    }

    @JvmStatic
    fun <E> putAsync(
        rqParams: Any,
        clazz: Class<E>,
        callback: HttpProgressCallback<E>
    ) {
        putAsync(rqParams, clazz as Type, callback)
    }


    /**
     *
     *  注意，数据结构中，基本数据类型不能使用包装类型，因为无法识别。  例子：
     *   class ResDataModelV2 {
     *        @SerializedName("uid")
     *        var uid: Long = 0L
     *
     *        @SerializedName("gmtCreate")
     *        private var gmtCreate = 0
     *
     *        @SerializedName("captcha")
     *        var captcha: Boolean? = false
     *     }
     */
    @JvmStatic
    private fun <E> getAsync(
        rqParams: Any,
        dataType: Type,
        callback: HttpCallback<E>
    ) {
        val requestParams: RequestConfig = try {
            RequestConfig.parseFrom(rqParams)
        } catch (e: BadRequestException) {
            e.printStackTrace()
            callback.onFailed(-470, e.message ?: "", null)
            return
        }
        val rq = RequestGetFactory().create(rqParams, requestParams)
        IKNetworkManager.getInstance().getAsyncHttp(rq, object : NetworkCallbackV2<String> {

            override fun onFailure(errorCode: Int, msg: String, throwable: Throwable?) {
                throwable?.printStackTrace()
                callback.onFailed(errorCode, msg, null)
            }

            override fun onSuccess(traceId: String, headers: Headers, response: String) {
                val rspMeta = RspMeta(response, traceId, headers)
                RspGsonProcessor(gson).process(rspMeta, dataType, rq, callback)
            }
        })
    }

    /**
     * POST请求
     */
    @JvmStatic
    private fun <E> postAsync(
        rqParams: Any,
        dataType: Type,
        callback: HttpCallback<E>
    ) {
        val requestParams: RequestConfig = try {
            RequestConfig.parseFrom(rqParams)
        } catch (e: BadRequestException) {
            e.printStackTrace()
            callback.onFailed(-470, e.message ?: "", null)
            return
        }
        val rq = RequestPostFactory().create(rqParams, requestParams)
        IKNetworkManager.getInstance().postAsyncHttp(rq, object : NetworkCallbackV2<String> {

            override fun onFailure(errorCode: Int, msg: String, throwable: Throwable?) {
                throwable?.printStackTrace()
                callback.onFailed(errorCode, msg, null)
            }

            override fun onSuccess(traceId: String, headers: Headers, response: String) {
                val rspMeta = RspMeta(response, traceId, headers)
                RspGsonProcessor(gson).process(rspMeta, dataType, rq, callback)
            }
        })
    }


    /**
     * PUT请求
     */
    @JvmStatic
    private fun <E> putAsync(
        rqParams: Any,
        dataType: Type,
        callback: HttpProgressCallback<E>
    ) {

        val requestParams: RequestConfig = try {
            RequestConfig.parseFrom(rqParams)
        } catch (e: BadRequestException) {
            e.printStackTrace()
            callback.onFailed(-470, e.message ?: "", null)
            return
        }
        val rq = RequestPutFactory().create(rqParams, requestParams) as UploadRequest
        IKNetworkManager.getInstance().putAsyncHttp(rq, object : ProgressListenerV3 {
            override fun onProgress(totalSize: Long, curSize: Long, done: Boolean, id: Int) {
                callback.onProgress(totalSize, curSize, done, id)
            }

            override fun onStart() {
                callback.onStart()
            }

            override fun onFinished(traceId: String, response: Response) {
                if (response.isSuccessful) {
                    val responseStr = response.bodyAsStr()
                    if (responseStr.isNullOrBlank()) {
                        callback.onFailed(-510, "网络框架解析异常，无法获取回包数据", null)
                    } else {
                        val rspMeta = RspMeta(responseStr, traceId, response.headers())
                        RspGsonProcessor(gson).process(rspMeta, dataType, rq, callback)
                    }
                }
            }

            override fun onFailure(errorCode: Int, errorMsg: String) {
                callback.onFailed(errorCode, errorMsg, null)
            }
        })
    }
}
