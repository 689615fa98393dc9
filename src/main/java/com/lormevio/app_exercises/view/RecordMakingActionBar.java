/*
 * Top action bar inflated into this RelativeLayout that routes its close button, refresh button
 * and type area through a single onClick and reports each action to one
 * RecordMakingActionBarListener. Close notifies at once; refresh spins the refresh icon and
 * notifies only when the spin ends; the type area opens a popup whose two choices relabel the type
 * title and notify the listener. Every click path calls the listener without a null check, so
 * setRecordMarkBarListener must be called before the bar can be tapped.
 */
package com.lormevio.app_exercises.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 录制批注界面顶部actionbar
 */
@NBSInstrumented
public class RecordMakingActionBar extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout typeLayout = null;
    private TextView typeTitle = null;
    private ImageView closeButton = null;
    private ImageView refreshButton = null;
    private Context context;
    private View rootView;
    /**
     * Created on the first showTypePopup call and reused for later openings.
     */
    private PopupWindow switchTypePopup;
    /**
     * Single receiver of every bar event; a later setRecordMarkBarListener call replaces it.
     */
    private RecordMakingActionBarListener listener = null;

    private TextView titleText = null;
    /**
     * The only constructor takes an AttributeSet, so the bar is built from XML layouts rather than
     * in code.
     */
    public RecordMakingActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        // With attachToRoot set to true, inflate returns this bar itself, so rootView is the bar
        // and the lookups below search its new children.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.ex_action_bar_record_mark, this, true);
        typeTitle = rootView.findViewById(R.id.record_mark_ct_type_title);
        closeButton = rootView.findViewById(R.id.record_mark_ct_close);
        refreshButton = rootView.findViewById(R.id.record_mark_ct_refresh);
        typeLayout = rootView.findViewById(R.id.record_mark_ct_type_layout);
        titleText = rootView.findViewById(R.id.ex_record_mark_title);
        // All three clickable views share this listener; onClick tells them apart by view id.
        closeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
    }

    /**
     * Hides the type area, which also removes the only way to open the type popup.
     */
    public void hideTypeLayout() {
        typeLayout.setVisibility(GONE);
    }
    public void setTitle(String title) {
        titleText.setText(title);
    }


    public void hideRefresh() {
        refreshButton.setVisibility(GONE);
    }
    public void showRefresh() {
        refreshButton.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Ids that match none of the three branches fall through with no action.
        if (v.getId() == R.id.record_mark_ct_close) {
            listener.onClose();
        } else if (v.getId() == R.id.record_mark_ct_refresh) {
            // 旋转动画结束后再通知刷新
            ObjectAnimator animator = ObjectAnimator.ofFloat(refreshButton, "rotation", 0, 360).setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onRefresh();
                }

                // A canceled spin does not notify; onRefresh comes only from onAnimationEnd.
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else if (v.getId() == R.id.record_mark_ct_type_layout) {
            showTypePopup();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    private void showTypePopup() {
        // Inflated on every call, and the choice texts below are looked up in this newly inflated
        // view.
        View view = LayoutInflater.from(context).inflate(R.layout.ex_switch_type_dialog_list, null);
        if (switchTypePopup == null) {
            // Size is 100 by 88 dp converted to pixels, fixed when the popup is first created.
            switchTypePopup = new PopupWindow(view,
                    com.blankj.utilcode.util.ConvertUtils.dp2px(100f), com.blankj.utilcode.util.ConvertUtils.dp2px(88f));
            // Outside-touchable plus focusable lets a touch outside the popup dismiss it, which in
            // turn fires the dismiss listener below.
            switchTypePopup.setOutsideTouchable(true);
            switchTypePopup.setFocusable(true);
        }
        // Anchored under the type title, shifted 58 dp left and 5 dp down from the anchor's
        // bottom-left corner.
        switchTypePopup.showAsDropDown(typeTitle, -com.blankj.utilcode.util.ConvertUtils.dp2px(58f), com.blankj.utilcode.util.ConvertUtils.dp2px(5f));
        listener.onPopupShown();
        // Set on every opening, replacing the previous listener, so each dismissal yields exactly
        // one onPopupDismissed.
        switchTypePopup.setOnDismissListener(() -> {
            listener.onPopupDismissed();
        });

        TextView latestTextView = view.findViewById(R.id.uptodate);
        TextView gradeTextView = view.findViewById(R.id.classify);
        // The grade choice is dimmed on each opening while the latest choice keeps its layout
        // color.
        gradeTextView.setTextColor(getResources().getColor(R.color.ex_record_mark_title_dark));

        // Highlights the latest choice, dims grade, relabels the title, notifies, then dismisses;
        // the dismissal makes onPopupDismissed follow onSelectLatest.
        latestTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                latestTextView.setTextColor(getResources().getColor(R.color.ex_record_mark_title));
                gradeTextView.setTextColor(getResources().getColor(R.color.ex_record_mark_title_dark));
                typeTitle.setText("最新");
                listener.onSelectLatest();
                switchTypePopup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Mirror of the latest handler: grade is highlighted, the title becomes the grade label,
        // and onSelectGrade comes before onPopupDismissed.
        gradeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                latestTextView.setTextColor(getResources().getColor(R.color.ex_record_mark_title_dark));
                gradeTextView.setTextColor(getResources().getColor(R.color.ex_record_mark_title));
                typeTitle.setText("年级");
                listener.onSelectGrade();
                switchTypePopup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setRecordMarkBarListener(RecordMakingActionBarListener listener) {
        this. listener = listener;
    }
    /**
     * One callback per bar action; onPopupShown and onPopupDismissed bracket each popup opening,
     * with a selection callback in between when a choice is tapped.
     */
    public interface RecordMakingActionBarListener {
        void onClose();
        void onRefresh();
        void onPopupShown();
        void onPopupDismissed();
        void onSelectLatest();
        void onSelectGrade();
    }
}
