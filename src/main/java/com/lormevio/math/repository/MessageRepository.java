/*
 * Exposes the message center calls as LiveData of Resource. The list and detail calls use
 * NetworkBoundResource, whose type parameters name the payload and its BaseResponse envelope, so
 * results reach callers as bare payloads. Clearing goes through StringResourceLoader, which
 * supplies its request through createSource instead of createCall.
 */
package com.lormevio.math.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkBoundResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.StringResourceLoader;
import com.lormevio.math.api.MessageApi;
import com.lormevio.math.bean.MessageDetail;
import com.lormevio.math.bean.MessageListItem;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class MessageRepository {
    private MessageApi api;

    public MessageRepository(Retrofit retrofit) {
        api = retrofit.create(MessageApi.class);
    }

    public LiveData<Resource<MessageListItem>> messageList(final int pageNumber, final int pageSize) {
        // Each call starts a new request for the given page; pageNumber and pageSize go into the
        // form body as given, for example 2 and 20.
        return new NetworkBoundResource<MessageListItem, BaseResponse<MessageListItem>>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<MessageListItem>>> createCall() {
                return api.messageList(pageNumber, pageSize);
            }
        }.getResult();
    }

    public LiveData<Resource<String>> clearMessageCenter() {
        // Resolves to a String payload; the request is a POST with no body.
        return new StringResourceLoader() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<String>>> createSource() {
                return api.clearMessageCenter();
            }
        }.getResult();
    }

    public LiveData<Resource<MessageDetail>> messageDetail(final int id) {
        return new NetworkBoundResource<MessageDetail, BaseResponse<MessageDetail>>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<MessageDetail>>> createCall() {
                return api.messageDetail(id);
            }
        }.getResult();
    }
}
