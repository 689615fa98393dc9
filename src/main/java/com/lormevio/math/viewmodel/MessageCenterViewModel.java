/*
 * Serves the message centre screen: it pages the message list, fetches typed message detail, and
 * opens a web page or a detail screen when a message is tapped. currentPage tracks the last
 * committed page. loadNextPage only reads it, so the caller must call advancePage after a next
 * page succeeds. Refresh state lives in a BehaviorSubject seeded with false, so a new subscriber
 * receives the current state at once.
 */
package com.lormevio.math.viewmodel;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.math.bean.MessageDetail;
import com.lormevio.math.bean.MessageListItem;
import com.lormevio.math.repository.MessageRepository;

import io.reactivex.subjects.BehaviorSubject;

public class MessageCenterViewModel extends BasicViewModel {


    private MessageRepository messageRepository;

    private BehaviorSubject<Boolean> refreshSubject = BehaviorSubject.create();

    /**
     * Every list request asks for 10 items per page.
     */
    private final int pageSize = 10;

    /**
     * Pages start at 1, and loadFirstPage resets the counter to 1.
     */
    private int currentPage = 1;

    public MessageCenterViewModel() {
        messageRepository = new MessageRepository(environment.fudaoRetrofit());
        refreshSubject.onNext(false);
    }


    /**
     * A non-empty URL wins. Otherwise both title and content must be non-empty, so a blank URL
     * with title "A" and empty content only shows a toast.
     */
    public void handleMessageClick(MessageDetail.MessageItem messageItem) {
        String url = messageItem.getUrl();
        if (!TextUtils.isEmpty(url)) {
            openWebPage(url);
        } else {
            String msgTitle = messageItem.getMsgTitle();
            String msgContent = messageItem.getMsgContent();

            if (!TextUtils.isEmpty(msgTitle) && !TextUtils.isEmpty(msgContent)) {
                openMessageDetail(messageItem.getMsgTitle(), messageItem.getMsgContent());
            } else {
                ToastUtils.showShort("服务器异常");
            }
        }
    }


    public BehaviorSubject<Boolean> getRefreshSubject() {
        return refreshSubject;
    }

    public void setRefreshing(boolean state) {
        refreshSubject.onNext(state);
    }

    private LiveData<Resource<MessageListItem>> requestMessages(int cur_page) {
        return messageRepository.messageList(cur_page, pageSize);
    }

    public LiveData<Resource<MessageListItem>> loadFirstPage() {
        currentPage = 1;
        return requestMessages(1);
    }

    /**
     * With currentPage 2 this requests page 3 but leaves the counter at 2, so calling it twice
     * without advancePage requests page 3 again.
     */
    public LiveData<Resource<MessageListItem>> loadNextPage() {
        return requestMessages(currentPage + 1);
    }

    public void advancePage() {
        currentPage++;
    }


    /**
     * Returns the repository's clearMessageCenter result, not a type list.
     */
    public LiveData<Resource<String>> loadMessageTypes() {
        return messageRepository.clearMessageCenter();
    }


    public LiveData<Resource<MessageDetail>> loadMessageList(int type) {
        return messageRepository.messageDetail(type);
    }



    /**
     * The URL goes in the "URL" extra and the "TITLE" extra is left empty.
     */
    private void openWebPage(String url) {
        ARouter.getInstance().build("/web/normal/WebViewActivity")
                .withString("URL", url)
                .withString("TITLE", "")
                .navigation();
    }

    /**
     * Title and content travel as the "msg_title" and "msg_content" extras.
     */
    private void openMessageDetail(String title, String content) {
        ARouter.getInstance().build("/math/MessageCenterDetailActivity")
                .withString("msg_title", title)
                .withString("msg_content", content)
                .navigation();
    }
}
