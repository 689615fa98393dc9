/*
 * Shows, under a question, either a floating prompt that offers the analysis or the analysis
 * itself, chosen by the analyze state of the question bean passed to showTitle. Each button click
 * first updates that same bean (the analyze state, and for the hard and simple buttons also the do
 * status) and then reports through AnalyzeFloatingListener, leaving any redisplay to the listener.
 * The click handlers read title and listener, so showTitle and setAnalyzeFloatingListener are
 * expected to have been called before the user can tap.
 */
package com.lormevio.app_exercises.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ExAnalyzeView extends FrameLayout {
    private Context context;
    private View rootView;
    private LinearLayout floatingLayout;
    private AnalyzeView analyzeView;
    private TextView messageView;
    private TextView danxuanView;

    private LinearLayout notMarkLayout;
    private TextView hardView;
    private TextView simpleView;

    private ConstraintLayout duoxuanLayout;
    private TextView lookView;
    private ImageView refreshView;

    /**
     * Holds the bean last passed to showTitle; the click handlers change its fields in place, so
     * the listener receives the same object that is shown.
     */
    private ExPaperBean.TitleBean title;
    private AnalyzeFloatingListener listener;

    public ExAnalyzeView(@NonNull Context context) {
        this(context, null);
    }

    public ExAnalyzeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExAnalyzeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.ex_view_ex_analyze, this);
        floatingLayout = rootView.findViewById(R.id.ex_exercises_analyze_floating);
        analyzeView = rootView.findViewById(R.id.ex_exercises_analyze);

        messageView = rootView.findViewById(R.id.ex_exercises_analyze_message);
        danxuanView = rootView.findViewById(R.id.ex_exercises_analyze_danxuan);

        notMarkLayout = rootView.findViewById(R.id.ex_exercises_analyze_notmark);
        hardView = rootView.findViewById(R.id.ex_exercises_analyze_hard);
        simpleView = rootView.findViewById(R.id.ex_exercises_analyze_simple);

        duoxuanLayout = rootView.findViewById(R.id.ex_exercises_analyze_duoxuan);
        lookView = rootView.findViewById(R.id.ex_exercises_analyze_look);
        refreshView = rootView.findViewById(R.id.ex_exercises_analyze_refresh);


        bindClicks();
    }

    /**
     * Each click stream uses throttleFirst with one second, so only the first tap in any
     * one-second window runs its handler and quick repeat taps are dropped.
     */
    private void bindClicks() {
        //单选 直接显示解析
        RxView
                .clicks(danxuanView)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((Consumer<Object>) aVoid -> {
                    // Setting analyze state 2 means a later showTitle call with this bean takes
                    // the final branch and shows the analysis instead of the prompt.
                    title.setAnalyzeState(2);
                    listener.onShowAnalyze();
                });

        RxView
                .clicks(hardView)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((Consumer<Object>) aVoid -> {
                    // The hard button records do status 2 and the simple button below records 3;
                    // both also mark the analysis as shown before notifying the listener with the
                    // bean.
                    title.setAnalyzeState(2);
                    title.setDoStatus(2);
                    listener.onDoStatusChanged(title);
                });

        RxView
                .clicks(simpleView)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((Consumer<Object>) aVoid -> {
                    title.setAnalyzeState(2);
                    title.setDoStatus(3);
                    listener.onDoStatusChanged(title);
                });

        RxView
                .clicks(lookView)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((Consumer<Object>) aVoid -> {
                    title.setAnalyzeState(2);
                    listener.onShowAnalyze();
                });

        RxView
                .clicks(refreshView)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((Consumer<Object>) aVoid -> {
                    // Refresh leaves the bean untouched and only tells the listener.
                    listener.onRefresh();
                });

    }

    public void showTitle(ExPaperBean.TitleBean titleBean) {
        this.title = titleBean;
        int state = title.getAnalyzeState();
        // States at or below zero return early and leave every child's visibility as it already
        // was.
        if (state <= 0) {
            return;
        } else if (state == 1) {
            floatingLayout.setVisibility(View.VISIBLE);
            analyzeView.setVisibility(View.GONE);

            // Only type models 1, 2, 6 and 7 pick a sub-panel and a message; any other type keeps
            // whatever sub-panel and message were shown before.
            if (title.getTypeModel() == 1) {
                //单选题
                danxuanView.setVisibility(View.VISIBLE);
                duoxuanLayout.setVisibility(View.GONE);
                notMarkLayout.setVisibility(View.GONE);

                messageView.setText(R.string.ex_analyze_message_advise);
            } else if (title.getTypeModel() == 2) {
                //多选题
                danxuanView.setVisibility(View.GONE);
                duoxuanLayout.setVisibility(View.VISIBLE);
                notMarkLayout.setVisibility(View.GONE);

                messageView.setText(R.string.ex_analyze_message_advise_refresh);
            } else if (title.getTypeModel() == 7 || title.getTypeModel() == 6) {
                danxuanView.setVisibility(View.GONE);
                duoxuanLayout.setVisibility(View.GONE);
                notMarkLayout.setVisibility(View.VISIBLE);

                messageView.setText(R.string.ex_analyze_message_click_look);
            }
        } else {
            // Any state above 1 hides the prompt and shows the analysis view.
            floatingLayout.setVisibility(View.GONE);
            analyzeView.setVisibility(View.VISIBLE);

            String str;
            // For example, answers ["B"] with analysis text X give 【答案】B, a line break, then X;
            // this branch reads element 0, so for types 6 and 7 the answers list must not be
            // empty.
            if (title.getTypeModel() == 7 || title.getTypeModel() == 6) {
                // types 6 and 7 show the first answer before the analysis
                str = "【答案】" + title.getAnswers().get(0)+"\n" + title.getAnalyzeText();
            } else {
                str = title.getAnalyzeText();
            }

            analyzeView.setText(str);
        }

    }

    /**
     * 点击悬浮窗监听
     */
    public void setAnalyzeFloatingListener(AnalyzeFloatingListener listener) {
        // Only one listener is kept; a new call replaces the previous one.
        this.listener = listener;
    }

    public interface AnalyzeFloatingListener {
        /**
         * 查看解析
         * 更换状态显示解析
         */
        void onShowAnalyze();

        /**
         * 刷新试卷
         */
        void onRefresh();

        /**
         * 更新做题状态
         */
        void onDoStatusChanged(ExPaperBean.TitleBean title);
    }

}
