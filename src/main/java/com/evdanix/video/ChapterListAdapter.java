/*
 * ListView adapter that shows lectures, optionally interleaved with chapter header rows, as two
 * row types. Whether headers appear depends on userVideoInfo.isShowChapterName(), read once in the
 * constructor. When it is on, getCount adds one row per chapter name, and getItemViewType marks
 * row 0 and each row listed in chapterPositions as a header. getView inflates or reuses a holder
 * per type, fills headers from chapterNames and lecture rows from lectures, highlights the playing
 * lecture, and sets the cache icon from cacheStates. The constructor and getView cast the context
 * to VideoPlayActivity, so any other context throws ClassCastException.
 */
package com.evdanix.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.view.SelectListView;

import java.util.List;

/**
 * A lecture list with optional chapter header rows. All data is read from the hosting
 * VideoPlayActivity's playListController.
 */
public class ChapterListAdapter extends BaseAdapter implements SelectListView.PinnedHeaderAdapter {

    private LayoutInflater inflater;
     public List<String> chapterNames;
     public int chapterCount;
     public List<Integer> chapterPositions;
     public List<String> sectionIds;
     private Context context;
     public List<Video.Lecture> lectures;
     private UserVideoInfo userVideoInfo;

    public ChapterListAdapter(Context context){
        // Looked up only here, so a later change to the show-chapter setting is not seen by this
        // adapter. A null result means there are no header rows at all.
        this.userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // These fields hold the same list references as playListController. If it swaps in new
        // lists, refreshData must be called.
        this.lectures = ((VideoPlayActivity) context).playListController.lectures;
        this.chapterNames = ((VideoPlayActivity) context).playListController.chapterNames;
        // chapterCount holds playListController.lectureCount, the number of lecture rows that
        // getCount starts from.
        this.chapterCount = ((VideoPlayActivity) context).playListController.lectureCount;
        this.chapterPositions = ((VideoPlayActivity) context).playListController.chapterPositions;
        this.sectionIds = ((VideoPlayActivity) context).playListController.sectionIds;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a lecture row and type 0 a chapter header. Headers exist only when chapter
        // names are shown: row 0 is then always a header, and so is any row equal to an entry of
        // chapterPositions, found by a linear scan.
        int type = 1;
        if(userVideoInfo != null && userVideoInfo.isShowChapterName()){
            if (position == 0) {
                type = 0;
            }
            else{

                for (int index=0;index<chapterPositions.size();index++){
                    if (position==chapterPositions.get(index)) {
                        type = 0;
                        break;
                    }
                }
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns. This way the ListView recycles a
        // header view only for a header row, and the holder cast in getView holds.
        return 2;
    }

    @Override
    public boolean isPinnedHeader(int position) {
        // Only row 0 is reported as pinned, whatever its type.
        return position == 0;
    }

    @Override
    public int getCount() {
        if(userVideoInfo != null && userVideoInfo.isShowChapterName()){
            // With chapter names shown, each name adds a header row, so 10 lectures and 3 names
            // give 13 rows.
            return chapterCount+chapterNames.size();
        }

        return chapterCount;
    }

    @Override
    public Object getItem(int position) {
        // The item is just its own position; rows carry no data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class TitleHolder {
        TextView titleView;
        ImageView chapterIcon;
    }

    private class ItemHolder {
        TextView titleView;
        ImageView stateIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        TitleHolder titleHolder = null;
        ItemHolder itemHolder = null;

        int viewType = getItemViewType(position);
        // A fresh view stores its holder as its tag. A recycled view is of the same type, so its
        // tag is cast back to the matching holder.
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    titleHolder = new ChapterListAdapter.TitleHolder();
                    view = inflater.inflate(R.layout.videopager_title_lv_item_new, parent,false);
                    titleHolder.titleView = (TextView) view.findViewById(R.id.tv_video_title);
                    titleHolder.chapterIcon = (ImageView) view.findViewById(R.id.iv_show_chapter);
                    view.setTag(titleHolder);
                    break;
                case 1:
                    itemHolder = new ChapterListAdapter.ItemHolder();
                    view = inflater.inflate(R.layout.lv_videopager_item_new, parent,false);
                    itemHolder.titleView = (TextView) view.findViewById(R.id.tv_video_title);
                    itemHolder.stateIcon = (ImageView) view.findViewById(R.id.iv_show_videoCacheState);
                    view.setTag(itemHolder);
                    break;
            }
        } else {
            view = convertView;
            switch (viewType) {
                case 0:
                    titleHolder = (TitleHolder) view.getTag();
                    break;
                case 1:
                    itemHolder = (ItemHolder) view.getTag();
                    break;
            }
        }
        switch (viewType) {
            case 0:
                // Row 0 shows chapterNames[0], and a row equal to chapterPositions[i] shows
                // chapterNames[i + 1]. For example, with chapterPositions [4, 9], row 4 shows the
                // second name and row 9 the third. With no names, the text is left as the recycled
                // view had it.
                if (chapterNames.size() > 0) {
                    if(position==0){
                        titleHolder.titleView.setText(chapterNames.get(0));
                    }
                    else{
                        for (int index=0;index<chapterPositions.size();index++){
                            if (position == chapterPositions.get(index)) {
                                titleHolder.titleView.setText(chapterNames.get(index + 1));
                            }
                        }
                    }
                }
                // The chapter icon is hidden on every header row.
                titleHolder.chapterIcon.setVisibility(View.GONE);
                break;
            case 1:
                    // 给视频title赋值课程名称
                    itemHolder.titleView.setText(lectures.get(position).lectureName);
                // The row at playListController.currentPosition is highlighted. Every other row is reset to
                // white because views are recycled.
                if (position == ((VideoPlayActivity) context).playListController.currentPosition) {
                    itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.navigat_title_sel_tv_color));
                } else {
                    itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                }

                // cacheStates is keyed by lecture id. "true" shows the cache icon, while "false"
                // or a missing id hides it. Any other string leaves the recycled view's visibility
                // unchanged.
                if (((VideoPlayActivity) context).playListController.cacheStates.contains(Integer.valueOf(lectures.get(position).id))) {
                    String cacheState = ((VideoPlayActivity) context).playListController.cacheStates.getState(Integer.valueOf(lectures.get(position).id));
                    if (cacheState.equals("true")) {
                        itemHolder.stateIcon.setVisibility(View.VISIBLE);
                    } else if (cacheState.equals("false")) {
                        itemHolder.stateIcon.setVisibility(View.GONE);
                    }
                } else {
                    itemHolder.stateIcon.setVisibility(View.GONE);
                }
                break;
        }

        return view;
    }

    /** 更新*/
    public void  refreshData(){
        // Re-reads the references from playListController. The list is not redrawn until
        // notifyDataSetChanged is called.
        lectures = ((VideoPlayActivity) context).playListController.lectures;
        chapterNames = ((VideoPlayActivity) context).playListController.chapterNames;
        chapterCount = ((VideoPlayActivity) context).playListController.lectureCount;
        chapterPositions = ((VideoPlayActivity) context).playListController.chapterPositions;
        sectionIds = ((VideoPlayActivity) context).playListController.sectionIds;
    }

}
