/*
 * Shows the course player's actions in two lists fed from one list, functions: the horizontal
 * strip gets all actions, and the vertical list gets those from the fourth on. setFunctions and
 * setConsultCount may be called before the view exists. refresh does nothing until onCreateView
 * has found consultText, and onCreateView then calls refresh itself to show the stored values. A
 * tap turns the list position back into an index in functions by adding that list's offset.
 * onFunction dispatches on classify and content to methods of VideoPlayActivity, which must host
 * this fragment.
 */
package com.evdanix.video.videoplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.video.FunctionMoreAdapter;
import com.evdanix.video.FunctionNavigationAdapter;
import com.evdanix.video.QQChatActivity;
import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.handler.BaseHandler;
import com.evdanix.video.view.SharePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * The course player's function strip: the course's actions (getCourseConfigs type 2) as pictures,
 * the further ones with their titles, and the consult count. An action does its content: "105" the
 * complaint dialog, "106" the download panel, "107" the share panel; a web action (classify 2) is
 * the consult: it is committed and its chat page (the content) opens in QQChatActivity.
 */
public class FunctionFragment extends Fragment {
    private final List<NavigatEntity> functions = new ArrayList<>();
    /**
     * -1 means no count is known yet, and the text then stays empty.
     */
    private int consultCount = -1;
    private TextView consultText;
    private FunctionNavigationAdapter navigationAdapter;
    private FunctionMoreAdapter moreAdapter;
    private SharePopup sharePopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_function, container, false);
        consultText = (TextView) view.findViewById(R.id.tv_consult_count);
        navigationAdapter = new FunctionNavigationAdapter(getActivity());
        moreAdapter = new FunctionMoreAdapter(getActivity());
        // The offsets are 0 for the strip and 3 for the more list, to match subList(3, ...) in
        // refresh.
        bind((RecyclerView) view.findViewById(R.id.rv_function_nav), navigationAdapter, 0);
        bind((RecyclerView) view.findViewById(R.id.rv_function_more), moreAdapter, 3);
        sharePopup = new SharePopup(getActivity(), new BaseHandler());
        refresh();
        return view;
    }

    private void bind(RecyclerView recycler, BaseRecyclerAdapter<NavigatEntity, ?> adapter, final int offset) {
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                offset == 0 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The offset must equal the index where the adapter's items start in functions, or
                // a tap opens the wrong action.
                onFunction(functions.get(offset + position));
            }
        });
    }

    private void onFunction(NavigatEntity entity) {
        // Throws ClassCastException if any other activity hosts this fragment.
        VideoPlayActivity player = (VideoPlayActivity) getActivity();
        // Classify 2 is checked first, so a web action's content is never compared with the codes.
        if (entity.getClassify() == 2) {
            // The consult is committed before its chat page opens.
            player.commitConsult();
            Intent intent = new Intent(player, QQChatActivity.class);
            intent.putExtra("qqUrl", entity.getContent());
            startActivity(intent);
        } else if ("105".equals(entity.getContent())) {
            player.showComplainDialog();
        } else if ("106".equals(entity.getContent())) {
            player.showPlayPopupIfReady();
        } else if ("107".equals(entity.getContent())) {
            sharePopup.prepareShow();
            // Shown at the bottom of this fragment's root view.
            sharePopup.showAtLocation(getView(), android.view.Gravity.BOTTOM, 0, 0);
        }
    }

    public void setConsultCount(int count) {
        consultCount = count;
        refresh();
    }

    public void setFunctions(List<NavigatEntity> list) {
        functions.clear();
        functions.addAll(list);
        refresh();
    }

    public void refresh() {
        if (consultText == null) {
            return;
        }
        // Shows empty text while the count is negative; otherwise the count is formatted into
        // video_consult_count.
        consultText.setText(consultCount < 0 ? "" : getString(R.string.video_consult_count, consultCount));
        navigationAdapter.setItems(functions);
        // Three or fewer actions leave the more list empty; with five actions, it shows those at
        // indices 3 and 4.
        moreAdapter.setItems(functions.size() > 3 ? functions.subList(3, functions.size()) : new ArrayList<NavigatEntity>());
    }
}
