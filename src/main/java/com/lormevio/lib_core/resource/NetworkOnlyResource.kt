/*
 * Runs the same request flow as NetworkBoundResource but keeps the whole BaseResponse. Any body
 * whose state is not 501 or 502 is passed on as success, error states included, so observers must
 * read state and message themselves. The request starts from the base init block, before subclass
 * property initializers run, and only once getResult is observed.
 */
package com.lormevio.lib_core.resource

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer
import android.support.annotation.MainThread
import com.lormevio.lib_core.R
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.utils.CommonUtils

/**
 * 只请求网络，不查询数据库
 */
abstract class NetworkOnlyResource<ResultType> @MainThread constructor() {

    // 通过 LiveData 通知调用者
    private val result = MediatorLiveData<Resource<BaseResponse<ResultType>>>()

    init {
        // Observers see loading first; without network it is replaced at once by a network error
        // and createCall is never called.
        result.value = Resource.factory.loading(null)
        fetch()
    }


    // 从网络中获取数据
    private fun fetch() {
        //判断网络是否可用
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            val msg = CommonUtils.getString2(R.string.msg_net_error)
            setResult(Resource.factory.netError<BaseResponse<ResultType>>(msg, null))
        } else {
            val apiResponse = createCall();
            result.addSource(apiResponse, object : Observer<ApiResponse<BaseResponse<ResultType>>?> {
                override fun onChanged(apiResponse: ApiResponse<BaseResponse<ResultType>>?) {
                    handleResponse(apiResponse)
                }

                /**
                 * 处理数据
                 * 1. 判断是否成功
                 */
                private fun handleResponse(apiResponse: ApiResponse<BaseResponse<ResultType>>?) {
                    if (apiResponse is ResourceSuccess) {
                        val body = apiResponse.data
                        // Unlike NetworkBoundResource, states 200, 503 and any other value are not
                        // split here; for example, state 503 still arrives as success with the
                        // body.
                        when (body.state) {
                            501 -> {
                                //token失效
                                setResult(Resource.factory.tokenInvalid<BaseResponse<ResultType>>())
                            }
                            502 -> {
                                //未登录或者登录失效
                                setResult(Resource.factory.loginInvalid<BaseResponse<ResultType>>())
                            }
                            else -> setResult(Resource.factory.success(body))
                        }
                    } else if (apiResponse is TokenErrorResponse) {
                        // HTTP 501, mapped here by ApiResponse.create, ends in the same state as a
                        // body state of 501.
                        setResult(Resource.factory.tokenInvalid<BaseResponse<ResultType>>())

                    } else if (apiResponse is ErrorApiResponse) {
                        // Failures that ApiResponse.create does not recognise carry "timeout", so
                        // they are reported as a timeout with the not_net_work string.
                        if (apiResponse.errorMessage.contains("timeout") || apiResponse.errorMessage.contains("timed out")) {
                            val msg = CommonUtils.getString2(R.string.not_net_work)
                            setResult(Resource.factory.timeout<BaseResponse<ResultType>>(msg))
                        } else {
                            val msg = CommonUtils.getString2(R.string.msg_system_error)
                            setResult(Resource.factory.apiError<BaseResponse<ResultType>>(msg, null))
                        }
                    } else {
                        // EmptyApiResponse and null land here, so a success without a body is
                        // reported as a system error.
                        val msg = CommonUtils.getString2(R.string.msg_system_error)
                        setResult(Resource.factory.apiError<BaseResponse<ResultType>>(msg, null))
                    }

                }

            })
        }

    }

    @MainThread
    private fun setResult(newValue: Resource<BaseResponse<ResultType>>) {
        // Relies on Resource equality to skip repeating the current value.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    // 创建 createCall() 用于从网络中获取数据
    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<BaseResponse<ResultType>>>

    // 获取到的数据要转换成 LiveData 因此这边返回 LiveData
    fun getResult(): LiveData<Resource<BaseResponse<ResultType>>> {
        return result
    }
}
