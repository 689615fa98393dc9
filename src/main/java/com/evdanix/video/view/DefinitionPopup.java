/*
 * Shows a popup list of a video's URL choices through a DefinitionAdapter, passing item clicks to
 * the caller's listener and letting the caller mark the selected row.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdanix.video.R;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.utils.DensityUtils;

import java.util.List;

/**
 * 清晰度popup
 */
public class DefinitionPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private ListView listView;
    private DefinitionAdapter adapter;

    public DefinitionPopup(Context context, List<VideoUrlBean> allVideoUrl, AdapterView.OnItemClickListener onItemClickListener, int type) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_up_definition, null);
        listView = (ListView) contentView.findViewById(R.id.lv);
        // The adapter receives the caller's list and type as given, so the row order matches
        // allVideoUrl and a clicked position indexes that same list.
        adapter = new DefinitionAdapter(context, allVideoUrl, type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        setContentView(contentView);
        // Fixed width of 80dp converted to pixels for the device density; the height follows the
        // list's content.
        setWidth(DensityUtils.dp2px(context, 80));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable plus outside-touchable lets a touch outside the window dismiss it; the
        // interceptor returns false, so every touch still reaches normal handling.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // Translucent black background behind the list rows.
        ColorDrawable dw = new ColorDrawable(0x99000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.videopopupAnimation);

    }

    /**
     * Marks the highlighted row by forwarding the index to the adapter.
     */
    public void setSelectedPosition(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

}
