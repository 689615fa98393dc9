/*
 * Wraps MessageCenterApi calls in NetworkOnlyResource, with one fresh wrapper and request per
 * method call, and returns results still in their BaseResponse envelope; the API proxy is the only
 * state.
 */
package com.lormevio.math.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.lib_core.bean.UnreadCount;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.math.api.MessageCenterApi;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class PositionRepository {
    private MessageCenterApi api;

    public PositionRepository(Retrofit retrofit) {
        this.api = retrofit.create(MessageCenterApi.class);
    }

    public LiveData<Resource<BaseResponse<PositionConfig>>> getPositionInfo(
            final int positionType,
            final Number versionCode,
            final String positionCode
    ) {
        // A null versionCode drops the version query, making the request equal to
        // KnowledgeRepository.getPositionInfo; any other Number is sent in its string form, so 105
        // becomes version=105.
        return new NetworkOnlyResource<PositionConfig>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<PositionConfig>>> createCall() {
                return api.getPositionInfo(positionType, versionCode, positionCode);
            }
        }.getResult();
    }

    public LiveData<Resource<BaseResponse<UnreadCount>>> hasNewMessage() {
        // A POST with no body; the unread count arrives inside the envelope.
        return new NetworkOnlyResource<UnreadCount>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<UnreadCount>>> createCall() {
                return api.hasNewMessage();
            }
        }.getResult();
    }
}
