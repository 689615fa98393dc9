/*
 * Lists the given video addresses as rows, each showing its definition through the
 * video_definition format string. The row at the selected position is marked selected so its
 * layout can highlight it, and changing the selection redraws the list.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.bean.VideoUrlBean;

import java.util.List;

/**
 * The definitions of a lecture's addresses; the one playing is marked.
 */
public class DefinitionAdapter extends BaseAdapter {
    private final Context context;
    private final List<VideoUrlBean> urls;
    /**
     * Starts at 0, so the first row is marked until setSelectedPosition is called; a position
     * outside the list marks no row.
     */
    private int selectedPosition;

    public DefinitionAdapter(Context context, List<VideoUrlBean> urls, int type) {
        this.context = context;
        this.urls = urls;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; text and selected state are set on every call so a
        // reused row never keeps an old mark.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_definition, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_definition);
        text.setText(context.getString(R.string.video_definition, urls.get(position).getVideoDefinition()));
        text.setSelected(position == selectedPosition);
        return convertView;
    }
}
