/*
 * Binds collected summary items into a list that shows a title, a relative time, and a checkbox
 * visible only in edit mode. Selection lives in each item's selected flag. Checkbox taps,
 * selectAll and deselectAll set it, while getSelectedItems, getSelectedIds and deleteSelected read
 * it. Each selection change is reported to the optional SelectionListener. A deletion is reported
 * through onItemsDeleted before the list refreshes.
 */
package com.lormevio.app_exercises.adapter;

import android.content.Context;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.CollectSummaryBean;
import com.lormevio.lib_core.utils.TimeFormatUtils;
import com.ui.adapter.BaseItemAdapter;
import com.ui.adapter.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CollectSummaryAdapter extends BaseItemAdapter<CollectSummaryBean.CollectSummary>{

    /**
     * 切换 编辑模式
     */
    private boolean editMode = false;
    /**
     * May be null; every callback goes through a null check first.
     */
    private SelectionListener listener;

    public CollectSummaryAdapter(Context mContext, List<CollectSummaryBean.CollectSummary> mDataList, SelectionListener listener) {
        super(mContext, R.layout.ex_item_collect_summary, mDataList);
        this.listener = listener;
    }
    /**
     * Null or empty input is ignored; otherwise the items are added to the end of getDataList()
     * and the whole list is redrawn.
     */
    public void appendItems(List<CollectSummaryBean.CollectSummary> mDataList){
        if (mDataList != null && mDataList.size() > 0){
            List<CollectSummaryBean.CollectSummary> current = getDataList();
            current.addAll(mDataList);
            notifyDataSetChanged();
        }
    }
    /**
     * A null or empty list leaves the current items in place rather than clearing them.
     */
    public void replaceItems(List<CollectSummaryBean.CollectSummary> mDataList){
        if (mDataList != null && mDataList.size() > 0){
            List<CollectSummaryBean.CollectSummary> current = getDataList();
            current.clear();
            current.addAll(mDataList);
            notifyDataSetChanged();
        }
    }
    @Override
    protected void convert(ItemViewHolder h, CollectSummaryBean.CollectSummary item, int pos) {
        h.setText(R.id.ex_tv_title,item.getTitle());
        h.setText(R.id.ex_tv_time, TimeFormatUtils.formatRelativeDate(item.getTime()));
        h.setVisible(R.id.ex_checkBox, editMode);
        // The old listener is dropped before setChecked, so rebinding a recycled row fires no
        // change for the item bound to it before and does not mark this item as changed.
        h.setOnCheckedChangeListener(R.id.ex_checkBox, null);
        h.setChecked(R.id.ex_checkBox, item.isSelected());
        h.setOnCheckedChangeListener(R.id.ex_checkBox, (buttonView, isChecked) -> {
            item.setSelected(isChecked);
            notifySelectionChanged();
        });
    }
    /**
     * Returns null for a negative position or an empty list.
     */
    public CollectSummaryBean.CollectSummary getItem(int position){
        if (position < 0 || getDataList() == null || getDataList().size() == 0){
            return null;
        }
        return getDataList().get(position);
    }

    public List<CollectSummaryBean.CollectSummary> getSelectedItems(){
        List<CollectSummaryBean.CollectSummary> result = new ArrayList<>();
        List<CollectSummaryBean.CollectSummary> datas = getDataList();
        if (datas != null && datas.size() > 0){
            for (CollectSummaryBean.CollectSummary data : datas){
                if (data.isSelected()){
                    result.add(data);
                }
            }
        }
        return result;
    }
    /**
     * Joins the selected ids with commas and strips the trailing one, so ids 3, 7 and 9 give
     * "3,7,9"; with nothing selected it returns an empty string.
     */
    public String getSelectedIds(){
        List<CollectSummaryBean.CollectSummary> selected = getSelectedItems();
        StringBuilder result = new StringBuilder();
        if (selected != null && selected.size() > 0){
            for (CollectSummaryBean.CollectSummary summary : selected){
                result.append(summary.getId()).append(",");
            }
            if (result.length() >= 1){
                result.deleteCharAt(result.length() - 1);
            }
        }
        return result.toString();
    }
    /**
     * Removes every selected item from the list and tells the listener, even when nothing was
     * selected.
     */
    public void deleteSelected(){
        List<CollectSummaryBean.CollectSummary> selected = getSelectedItems();
        List<CollectSummaryBean.CollectSummary> current = getDataList();
        if (current != null && selected != null){
            current.removeAll(selected);
            notifyItemsDeleted();
            notifyDataSetChanged();
        }
    }
    public void selectAll(){
        setAllSelected(true);
    }
    public void deselectAll(){
        setAllSelected(false);
    }
    private void setAllSelected(boolean select){
        List<CollectSummaryBean.CollectSummary> datas = getDataList();
        if (datas != null ){
            for (CollectSummaryBean.CollectSummary data : datas){
                data.setSelected(select);
            }
            notifyDataSetChanged();
            // The rebind sets the boxes with their listener off, so the change is told here.
            notifySelectionChanged();
        }
    }
    private void notifySelectionChanged(){
        if (listener != null){
            listener.onSelectionChanged();
        }
    }
    private void notifyItemsDeleted(){
        if (listener != null){
            listener.onItemsDeleted();
        }
    }
    /**
     * Leaving edit mode clears all selections first, which also reports a selection change; the
     * redraw then hides or shows every checkbox.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
        if (!editMode){
            deselectAll();
        }
        notifyDataSetChanged();
    }

    public interface SelectionListener{
        void onSelectionChanged();
        void onItemsDeleted();
    }
}
