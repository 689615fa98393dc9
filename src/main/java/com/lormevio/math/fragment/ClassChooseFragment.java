/*
 * Dialog that lists textbook versions, highlights the selected index and reports the tapped
 * position to a listener. The caller must set versions, the top offset, the selected index and the
 * listener before the view is created, because onCreateView reads them once. A tap on an item
 * calls the listener and dismisses the dialog. A tap on the surrounding mask only dismisses. The
 * list panel is pushed down by the caller's offset so it sits below a point on screen.
 */
package com.lormevio.math.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.lormevio.math.R;
import com.ui.adapter.ViewHolder;
import com.ui.adapter.RecyclerAdapter;
import com.ui.adapter.MultiItemAdapter;

import java.util.ArrayList;

public class ClassChooseFragment extends DialogFragment{
    /**
     * If still null when the view is created, no adapter is attached and the list stays empty.
     */
    private ArrayList<UserGuideTree.GuideVersion> versions;
    /**
     * Index into versions that is drawn in the dark colour. It defaults to the first entry and is
     * not changed by a click here.
     */
    private int selectedVersion=0;
    private MultiItemAdapter adapter;
    OnVersionSelectedListener listener;
    private View rootView;
    private View maskView;
    private RecyclerView classList;
    private View popWindow;
    /**
     * Pixel offset from the top, supplied by the caller through setTopOffset.
     */
    private int topOffset;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and a full Holo Light theme, so the dialog fills the window and the layout
        // draws its own mask.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_class_type, container, false);
        maskView=rootView.findViewById(R.id.rl_class_content);
        classList=rootView.findViewById(R.id.listView_class);
        popWindow=rootView.findViewById(R.id.ll_popWin);
        if (versions!=null){
            adapter=new RecyclerAdapter<UserGuideTree.GuideVersion>(getActivity(), R.layout.item_class_version, versions) {
                @Override
                protected void convert(ViewHolder holder, UserGuideTree.GuideVersion item, int position) {
                    // The selected row uses colour 111111 and every other row uses 999999. Rows
                    // are rebound on scroll, so both branches must set the colour.
                    if (position == ClassChooseFragment.this.getSelectedVersion()){
                        holder.setTextColor(R.id.tv_value, ClassChooseFragment.this.getResources().getColor(R.color.color_111111));
                    }else {
                        holder.setTextColor(R.id.tv_value, ClassChooseFragment.this.getResources().getColor(R.color.color_999999));
                    }
                    // The divider is hidden only under the last row. For example, with 3 versions
                    // only position 2 loses it.
                    if (position==versions.size()-1){
                        holder.getView(R.id.v_diver).setVisibility(View.GONE);
                    }else {
                        holder.getView(R.id.v_diver).setVisibility(View.VISIBLE);
                    }
                    holder.setText(R.id.tv_value, item.versionName);
                }
            };
            adapter.setOnItemClickListener(new MultiItemAdapter.OnItemClickListener() {
                @Override
                public void onItemViewClick(View view, int index, int position) {

                }

                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Passes the adapter position. The listener must already be set, and the
                    // caller is responsible for storing the new selection with setSelectedVersion.
                    listener.onVersionSelected(position);
                    dismiss();
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            classList.setAdapter(adapter);
        }
        // The mask covers the area outside the panel, so tapping outside closes the dialog without
        // a selection.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updatePopWindowMargin();
        if (getActivity() != null) {
            StatusBarUtil.INSTANCE.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.color_write));
        }
        // getDialog is valid here because a DialogFragment creates its dialog before onCreateView.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.class_bg)));
        return rootView;
    }

    /**
     * The popWindow's parent must be a RelativeLayout for this cast. Example: a topOffset of 200
     * px with padding_5 at 10 px gives a topMargin of 210 px.
     */
    private void updatePopWindowMargin() {
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) popWindow.getLayoutParams();
        layoutParams.topMargin=topOffset+getResources().getDimensionPixelSize(R.dimen.padding_5);
        popWindow.setLayoutParams(layoutParams);
    }

    public void setVersions(ArrayList<UserGuideTree.GuideVersion> versions) {
        this.versions = versions;
    }

    public void setTopOffset(int y){
        topOffset=y;
    }

    public void setOnVersionSelectedListener(OnVersionSelectedListener listener){
        this.listener=listener;
    }

    public int getSelectedVersion() {
        return selectedVersion;
    }

    public void setSelectedVersion(int selectedVersion) {
        this.selectedVersion = selectedVersion;
    }

    /**
     * Versions, offset and selection come from the setters rather than from this Bundle.
     */
    public static ClassChooseFragment newInstance(Bundle args) {
        ClassChooseFragment fragment = new ClassChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public interface OnVersionSelectedListener{
        void onVersionSelected(int position);
    }


}
