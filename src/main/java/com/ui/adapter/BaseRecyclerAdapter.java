package com.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the list adapters. Each row is made by the first ItemDelegate that takes its item; a
 * click or long click on a row goes to the OnItemClickListener with the row's adapter position.
 * The data list is used as given, not copied, so a caller that changes it must notify the adapter.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;
    /**
     * The same context, under the name some subclasses read.
     */
    protected Context mContext;
    protected List<T> mDatas;
    protected OnItemClickListener mOnItemClickListener;
    private final List<ItemDelegate<T>> delegates = new ArrayList<>();

    /**
     * A null list is taken as empty.
     */
    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this.context = context;
        this.mContext = context;
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    /**
     * Delegates are asked in the order they were added; the view type is the delegate's index.
     */
    public void addItemDelegate(ItemDelegate<T> delegate) {
        delegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemDelegate takes the item at position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(delegates.get(viewType).getLayoutId(), parent, false);
        final ItemViewHolder holder = createHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, holder, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                return mOnItemClickListener != null && position != RecyclerView.NO_POSITION
                        && mOnItemClickListener.onItemLongClick(v, holder, position);
            }
        });
        return holder;
    }

    /**
     * The holder for a new row; adapters that bind another holder type make it here.
     */
    protected ItemViewHolder createHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType())
                .convert((ItemViewHolder) holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /**
     * Replaces the list and redraws.
     */
    public void setDatas(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    protected OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Row clicks. A click on a view inside a row (which says which view, position the row) reaches
     * onChildViewClick when a row adapter sends it through onItemClick(View, int, int) or
     * onItemAction; the other child-click names are there for the screens that override them, and
     * nothing in this package sends them.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);

        default void onChildViewClick(View view, int which, int position) {
        }

        default void onItemClick(View view, int which, int position) {
            onChildViewClick(view, which, position);
        }

        default void onItemAction(View view, int which, int position) {
            onChildViewClick(view, which, position);
        }

        default void onItemChildClick(View view, int which, int position) {
        }

        default void onItemEvent(View view, int which, int position) {
        }

        default void onItemViewClick(View view, int which, int position) {
        }

        default void onChildClick(View view, int which, int position) {
        }
    }

    /**
     * Another name for OnItemClickListener.
     */
    public interface ItemListener extends OnItemClickListener {
    }
}
