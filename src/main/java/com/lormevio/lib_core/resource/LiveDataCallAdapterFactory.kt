/*
 * Lets Retrofit use LiveDataCallAdapter only for service methods returning
 * LiveData<ApiResponse<X>>, handing it X as the body type. Other raw types return null so Retrofit
 * asks its other factories, and a LiveData of anything else throws.
 */
package com.lormevio.lib_core.resource

import android.arch.lifecycle.LiveData
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class LiveDataCallAdapterFactory : CallAdapter.Factory() {


    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val rawType = getRawType(returnType)
        if(rawType != LiveData::class.java) {
            return null;
        }
        val callType = getParameterUpperBound(0, returnType as ParameterizedType?)
         if(getRawType(callType) != ApiResponse::class.java){
             throw IllegalArgumentException("type must be a resource");
         }

        if(callType !is ParameterizedType) {
            throw IllegalArgumentException("resource must be parameterized");
        }

        // For LiveData<ApiResponse<BaseResponse<String>>> the body type is BaseResponse<String>,
        // which the converter decodes.
        val bodyType = getParameterUpperBound(0, callType);

        // The adapter's type argument is Any because the body type is only known as a reflected
        // Type.
        return LiveDataCallAdapter<Any>(bodyType)
    }
}
