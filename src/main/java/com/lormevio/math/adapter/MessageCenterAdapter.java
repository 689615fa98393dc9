package com.lormevio.math.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.lormevio.lib_core.utils.TimeFormatUtils;
import com.lormevio.math.R;
import com.lormevio.math.bean.MessageListItem;
import com.ui.adapter.CommonAdapter;
import com.ui.adapter.ViewHolder;

import java.util.List;

/**
 * Binds message rows: an unread dot, the title with an optional type prefix, and the creation
 * time.
 */
public class MessageCenterAdapter extends CommonAdapter<MessageListItem.Item> {

    public MessageCenterAdapter(Context context, List<MessageListItem.Item> datas) {
        super(context, R.layout.item_message_center, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MessageListItem.Item item, int position) {

        // The dot shows only while readStatus is 0; markRead sets it to 1.
        holder.setVisible(R.id.iv_oval, item.getReadStatus() == 0);
        StringBuilder title = new StringBuilder();
        String msgTypeName = item.getMsgTypeName();
        // Type name goes in full-width brackets before the title, e.g. 【Notice】Hello; it is
        // skipped when empty.
        if (!TextUtils.isEmpty(msgTypeName)) {
            title.append("【").append(msgTypeName).append("】");
        }
        title.append(item.getMsgTitle());

        holder.setText(R.id.tv_title, title.toString());

        holder.setText(R.id.tv_time, TimeFormatUtils.formatDate(item.getCreateTime()));
    }

    public void appendData(List<MessageListItem.Item> list) {
        // A null or empty page is ignored, so the existing list is left as it is.
        if (list == null || list.size() <= 0) {
            return;
        }

        getData().addAll(list);
        notifyDataSetChanged();
    }

    public void markRead(int msgId) {
        int pos = -1;
        List<MessageListItem.Item> data = getData();
        if (data != null && data.size() > 0) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                MessageListItem.Item item = data.get(i);
                // Only the first item with a matching msgId is marked and redrawn.
                if (msgId == item.getMsgId()) {
                    item.setReadStatus(1);
                    pos = i;
                    break;
                }
            }
        }

        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }

    public void setData(List<MessageListItem.Item> items) {
        // An empty or null list does not clear the current items.
        if (items == null || items.size() <= 0) {
            return;
        }

        getData().clear();
        getData().addAll(items);
        notifyDataSetChanged();
    }

    public int getIdAt(int pos) {
        List<MessageListItem.Item> items = getData();
        // Returns -1 for an empty list or an index past the end.
        if (items == null || items.size() <= 0 || pos > items.size() - 1) {
            return -1;
        }

        return items.get(pos).getId();
    }
}
