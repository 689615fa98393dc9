/*
 * Lists past wrong-answer questions in a ListView. Each row shows the type, a relative date, the
 * stem, the choice options and a collapsible analysis. Answers are kept in a Room table through
 * FaultRecordDao on AsyncTask threads. Every getView starts a background load for its question,
 * and a submit or a multiple-choice commit writes the current choices back. Rows also offer
 * delete, through one reused confirmation dialog that hands off to OnItemActionListener and is
 * closed by onDeleteConfirmed, and share, which fills a share dialog from a network request. Row
 * heights summed in getView feed the scroll-length analytics in reportScanLength.
 */
package com.lormevio.app_exercises.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.bean.FaultRecordEx;
import com.lormevio.app_exercises.room.ExerciseDatabase;
import com.lormevio.app_exercises.room.FaultRecordDao;
import com.lormevio.app_exercises.view.FaultRecordAnalyzeView;
import com.lormevio.app_exercises.view.MakeProblemView;
import com.lormevio.app_exercises.view.PlaceholderView;
import com.lormevio.app_exercises.view.stem.ExTitleStemView;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.analytics.Analytics;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.share.ShareRepository;
import com.helper.ShareDialogHelper;
import com.listener.ShareListener;
import com.model.ShareInfo;
import com.ui.dialog.CustomDialog;
import com.ui.toast.ToastProvider;
import com.widget.ShareDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

//错题记录适配器
public class FaultRecordAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Passed to each row's MakeProblemView before the question is bound.
     */
    private int moduleType = 0;
    private List<ExPaperBean.TitleBean> titles = new ArrayList<>();
    private boolean loaded = false;
    private int position = 0;
    /**
     * Shared by all rows. It holds the multiple-choice selection from the row that changed last,
     * and resetStatus saves the selection kept for the row whose commit button was tapped.
     */
    private HashSet<String> selected = new HashSet<>();
    /**
     * Uncommitted multiple-choice selections, keyed by question id. An entry exists only while at
     * least one option is circled, and it makes getView show the commit button again after a row
     * is recycled.
     */
    private Map<Long, HashSet<String>> pendingSelections = new HashMap<>();
    private OnItemActionListener actionListener = null;
    private PlaceholderView reviewView = null;
    /**
     * Built on first use in showDeleteDialog and reused afterwards; onDeleteConfirmed dismisses
     * it, so it must be shown before that is called.
     */
    private CustomDialog dialogfordeleteingquestions, dialogforcommits = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
    private SimpleDateFormat dateFormatshort = new SimpleDateFormat("M月d日");
    /**
     * The row position and row view targeted by the reused delete dialog. They are refreshed on
     * every showDeleteDialog call because the dialog's listener reads them instead of capturing
     * values.
     */
    private int currentposition = -1;
    private View currentview = null;
    private FaultRecordDao dao;
    private long heights = 0;//累加列表的高度
    private long visiableHeight = 0;//可视高度
    private double screens = 0;//滑动的屏数数


    public FaultRecordAdapter(Context context, int moduleType) {
        this.context = context;
        this.moduleType = moduleType;
        dao = ExerciseDatabase.getInstance(this.context).getFaultRecordDao();//初始化数据库
        // Uses the full screen height in pixels, not the list's own height.
        visiableHeight = context.getResources().getDisplayMetrics().heightPixels;//初始化可视高度数据
    }

    public void addTitles(List<ExPaperBean.TitleBean> date) {
        // Appends to the current list without checking for duplicates.
        titles.addAll(date);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles != null ? titles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The load runs in the background and sets the answers on the bean after this call
        // returns, so they appear only when a row binds this bean again.
        loadAnswerFromDatabase(i, (titles.get(i).getId()));//加载本地数据库保存的作答记录
        if (view == null) {
            view = View.inflate(context, R.layout.ex_item_fault_record_date, null);
            initViewHolder(view);
        } else {
            FaultRecordViewHolder viewHolder = (FaultRecordViewHolder) view.getTag();
            // A holder flagged stale is discarded and a fresh row is inflated in place of the
            // recycled view.
            if (viewHolder.stale) {
                view = View.inflate(context, R.layout.ex_item_fault_record_date, null);
                initViewHolder(view);
            }
        }
        FaultRecordViewHolder viewHolder = (FaultRecordViewHolder) view.getTag();
        viewHolder.questionType.setText(titles.get(i).getTypeCodeName());
        viewHolder.questionType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        viewHolder.questionType.getPaint().setFakeBoldText(true); //加粗标题处理

        // An operateTime of 0 means no time is recorded, and the label is cleared so a recycled
        // row keeps no old date.
        if (titles.get(i).getOperateTime() != 0) {//时间处理
            Date date = new Date();
            date.setTime(titles.get(i).getOperateTime());
            viewHolder.questionTime.setText(formatDate(date));
        } else {
            viewHolder.questionTime.setText("");
        }
        viewHolder.stem.bindTitle(titles.get(i), false);//标题
        viewHolder.analyzeView.setText(titles.get(i).getAnalyzeText());//解析题设置

        viewHolder.makeProblemInfo.setModuleType(moduleType);//选择题模块类型
        // Clearing the selection before binding stops a recycled view from showing the previous
        // question's choices.
        viewHolder.makeProblemInfo.resetSelection();//重置状态
        viewHolder.makeProblemInfo.setTitleBean(titles.get(i));//标题内容压入项目选项
        viewHolder.multipleCommit.setVisibility(pendingSelections.containsKey(titles.get(i).getId()) ? View.VISIBLE : View.GONE);

        if (titles.get(i).isAnalyzeOpen()) {
            viewHolder.analyzeView.setVisibility(View.VISIBLE);
            viewHolder.jiexiIcon.setImageResource(R.mipmap.ex_record_mark_make_problem_ct_jiexi_open);

        } else {
            viewHolder.analyzeView.setVisibility(View.GONE);
            viewHolder.jiexiIcon.setImageResource(R.mipmap.ex_record_mark_make_problem_ct_jiexi_close);
        }
        // Measures with unspecified size in both directions to get the row's natural height. Each
        // bind adds that height again, so scrolling back over rows keeps adding to heights.
        // screens is set to the last bound position plus one.
        view.measure(0, 0);
        int height = view.getMeasuredHeight();
        heights += height;
        screens = i + 1;
        // Listeners are created anew on each bind and capture this position and holder, which
        // replaces any left from the row's earlier use.
        viewHolder.ctDel.setOnClickListener(new ItemClickListener(i, view));//删除一道错题
        viewHolder.makeProblemInfo.setChoiceListener2(new MakeProblemView.ChoiceListener() {
            @Override
            public void onReset() {

            }

            @Override
            public void onSubmit(HashSet<String> s) {
                Analytics.logEvent("error_record_latest_clicktimes");
                // A submit writes the chosen set to the database, copies it into the bean's
                // answers, then rebinds so the options show the result.
                saveAnswerToDatabase(titles.get(i).getId(), s);//插入本地数据库本道题所有选择记录
                ArrayList<String> tempanswers = new ArrayList<>(s);
                titles.get(i).setUserAnswers(tempanswers);
                viewHolder.makeProblemInfo.setTitleBean(titles.get(i));//重新设置选择项
            }

            //多选圈选
            @Override
            public void onSelect(HashSet<String> s) {
                Analytics.logEvent("error_record_latest_clicktimes");
                // An empty selection removes the pending entry and hides commit; otherwise a copy
                // is stored so later changes to s do not alter it.
                if (s.size() == 0) {
                    viewHolder.multipleCommit.setVisibility(View.GONE);
                    pendingSelections.remove(titles.get(i).getId());
                } else {
                    viewHolder.multipleCommit.setVisibility(View.VISIBLE);
                    pendingSelections.put(titles.get(i).getId(), new HashSet<>(s));
                }


                if (selected.size() != 0) {
                    selected.clear();
                }
                // The shared set is refilled with this row's selection only. The bean then gets
                // that copy and status -100, which resetStatus sets back to 0.
                selected.addAll(s);//将圈选的所有内容插入一个缓存新加的列表中
                ArrayList<String> tempanswers = new ArrayList<>(selected);
                titles.get(i).setUserAnswers(tempanswers);
                titles.get(i).setDoStatus(-100);


            }
        });
        viewHolder.jiexiLayout.setOnClickListener(new BoundItemClickListener(viewHolder, i));
        viewHolder.multipleCommit.setOnClickListener(new ChildClickListener(i, viewHolder));
        viewHolder.ctForward.setOnClickListener(new PositionClickListener(i));

        return view;
    }

    final void showDeleteDialog(int i, View v, View view) {
        Analytics.logEvent("error_record_latest_clicktimes");
        currentposition = i;
        currentview = v;
        float density = getDensity(context);
        if (null == dialogfordeleteingquestions) {
            // Size is 270×140 in density-independent units, scaled by screen density. The confirm
            // branch does not dismiss the dialog, and it needs a listener set through
            // setOnItemActionListener beforehand.
            dialogfordeleteingquestions = new CustomDialog.Builder(context)
                    .setCancelable(false)
                    .setCustomLayout(R.layout.ex_dialog_fault_record_delete)
                    .setSize((int) (270 * density), (int) (140 * density))
                    .setAnimationsEnabled(true)
                    .setText(R.id.cancel, "取消")
                    .setText(R.id.sure, "删除")
                    .addResourceId(R.id.cancel)
                    .addResourceId(R.id.sure)
                    .setListener((clickedView, dialog) -> {
                        if (clickedView.getId() == R.id.cancel) {
                            dialogfordeleteingquestions.dismiss();
                        } else if (clickedView.getId() == R.id.sure) {
                            actionListener.onItemAction(currentview, titles.get(currentposition).getId(), currentposition);
                        }
                    }).show();

        } else {
            dialogfordeleteingquestions.show();
        }
    }

    // 显示解析/答案
    final void toggleAnalysis(FaultRecordViewHolder viewHolder, int position, View view) {
        Analytics.logEvent("error_record_latest_clicktimes");
        // The open state is also stored on the bean, so getView can restore it when the row is
        // rebound.
        if (viewHolder.analyzeView.getVisibility() != View.VISIBLE) {
            viewHolder.analyzeView.setVisibility(View.VISIBLE);
            viewHolder.jiexiIcon.setImageResource(R.mipmap.ex_record_mark_make_problem_ct_jiexi_open);
            titles.get(position).setAnalyzeOpen(true);
        } else {
            viewHolder.analyzeView.setVisibility(View.GONE);
            viewHolder.jiexiIcon.setImageResource(R.mipmap.ex_record_mark_make_problem_ct_jiexi_close);
            titles.get(position).setAnalyzeOpen(false);
        }
    }

    final void resetStatus(int position, FaultRecordViewHolder viewHolder, View view) {
        Analytics.logEvent("error_record_latest_clicktimes");
        // 保存多选圈选的记录到本地
        HashSet<String> answers = pendingSelections.remove(titles.get(position).getId());
        if (answers != null) {
            saveAnswerToDatabase(titles.get(position).getId(), answers);
        }
        titles.get(position).setDoStatus(0);
        viewHolder.makeProblemInfo.setTitleBean(titles.get(position));//重新设置选择项
        viewHolder.multipleCommit.setVisibility(View.GONE);
    }

    //分享错题
    final void share(int i, View view) {
        // Builds a relative path with the question id and its primary id. The host prefix is added
        // only when the share info arrives in requestShareData.
        String url = "wap/shareExercises?id=" + titles.get(i).getId();
        String url2 = url + "&knowledgeId=" + titles.get(i).getPrimaryId();
        showShareDialog(url2);
        requestShareData(url2);
    }

    private ShareDialog shareDialog;
    private boolean isSharing;

    private void showShareDialog(String url) {

        // A new dialog is created only when none is showing, so repeated taps reuse the visible
        // one.
        if (shareDialog == null || !shareDialog.isShowing()) {

            shareDialog = ShareDialogHelper.show(
                    context
                    , null,
                    new ShareListener() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                            ToastProvider.getManager().show(context, errorMsg);
                        }

                        @Override
                        public void onMessage(String message) {
                            super.onError(message);
                            ToastProvider.getManager().show(context, message);
                            // A dialog message triggers a new request only when none is already in
                            // flight.
                            if (!isSharing) {
                                requestShareData(url);
                            }
                        }
                    });
        }
    }

    private void requestShareData(String url) {
        // Stays true until one of the three result callbacks runs, which keeps showShareDialog
        // from starting a second request.
        isSharing = true;
        String content = AppInitializer.getInstance().getComponent().environment().hostEnv().fudao;

        new ShareRepository(AppInitializer.getInstance().getComponent().environment().fudaoRetrofit())
                .loadShareInfo(0).observeForever(new ResultObserver<BaseResponse<ShareInfo>>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onNetError(String error) {
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
                isSharing = false;

            }

            @Override
            public void onApiError(String error) {
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
                isSharing = false;
            }

            @Override
            public void onSuccess(BaseResponse<ShareInfo> dataApiResponse) {
                // Share data is applied only for state 200 with a body, and the URL is the
                // environment host plus the relative path. isSharing is reset after every result.
                if (dataApiResponse.getState() == 200 && null != dataApiResponse.getData()) {
                    ShareInfo.ShareData data = dataApiResponse.getData().shareData;
                    data.shareUrl = content + url;
                    if (shareDialog != null) {
                        shareDialog.setShareData(data);
                    }
                }
                isSharing = false;
            }

        });

    }

    //通用holder
    public class FaultRecordViewHolder {
        TextView questionType;
        TextView questionTime;
        ExTitleStemView stem;
        RelativeLayout ctDel;
        RelativeLayout ctForward;
        ImageView jiexiIcon;
        LinearLayout answerLayout;//操作选择入口
        public MakeProblemView makeProblemInfo;//选择题选择项入口
        FaultRecordAnalyzeView analyzeView;//解析入口
        /**
         * When true, getView inflates a new row instead of reusing this view.
         */
        public boolean stale;
        RelativeLayout multipleCommit;//按钮根布局layout入口
        RelativeLayout jiexiLayout;//解析按钮根入口
    }


    private void initViewHolder(View v) {
        FaultRecordViewHolder viewHolder = new FaultRecordViewHolder();
        viewHolder.questionType = v.findViewById(R.id.question_type);
        viewHolder.questionTime = v.findViewById(R.id.question_time);
        viewHolder.stem = v.findViewById(R.id.stem);
        viewHolder.ctDel = v.findViewById(R.id.ct_del);
        viewHolder.ctForward = v.findViewById(R.id.ct_forward);
        viewHolder.jiexiIcon = v.findViewById(R.id.ct_jiexi);
        viewHolder.answerLayout = v.findViewById(R.id.answer_layout);
        viewHolder.analyzeView = v.findViewById(R.id.answer_info);
        viewHolder.makeProblemInfo = v.findViewById(R.id.make_problem_info_layout);
        viewHolder.multipleCommit = v.findViewById(R.id.multiple_choice_commit);
        viewHolder.jiexiLayout = v.findViewById(R.id.ct_jiexi_layout);
        // The holder is kept as the view tag, and getView reads it back from there.
        v.setTag(viewHolder);
    }

    public float getDensity(Context context) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        return metric.density;
    }

    public interface OnItemActionListener {
        /**
         * Called when delete is confirmed, with the row view, the question id and its position at
         * the time the dialog was opened.
         */
        void onItemAction(View v, long id, int position);
    }

    public void setOnItemActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    //设置按钮响应--delete
    public void onDeleteConfirmed(View view, int position, boolean c_delete) {
        // The row is removed only when c_delete is true and the list is non-empty, and the
        // position must be in range. The dialog is dismissed in every case.
        if (c_delete) {
            if (titles != null && titles.size() != 0) {
                titles.remove(position);
                notifyDataSetChanged();
            }
        }
        dialogfordeleteingquestions.dismiss();
    }

    private void saveAnswerToDatabase(long id, HashSet<String> answers) {
        // The set is copied on the calling thread, so later changes such as clearing selected do
        // not reach the background write.
        final HashSet<String> copy = new HashSet<>(answers);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FaultRecordEx questionRecord = new FaultRecordEx(id);
                // Only "A" to "D" fill a field, and other strings are ignored. Example: {"A","C"}
                // sets fields A and C and leaves B and D as constructed.
                for (String answer : copy) {
                    switch (answer) {
                        case "A":
                            questionRecord.setUserAnswerA(answer);
                            break;
                        case "B":
                            questionRecord.setUserAnswerB(answer);
                            break;
                        case "C":
                            questionRecord.setUserAnswerC(answer);
                            break;
                        case "D":
                            questionRecord.setUserAnswerD(answer);
                            break;

                    }
                }
                //覆盖保存本题所有的选择
                dao.insertRecord(questionRecord);
                return null;
            }
        }.execute();
    }

    private void loadAnswerFromDatabase(int i, long id) {
        // The bean is fetched now, so the result goes to the question at this index even if the
        // list changes before the load finishes.
        final ExPaperBean.TitleBean bean = titles.get(i);
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                FaultRecordEx random = dao.getRecordById(id);

                // With no stored record the task returns null and the bean is not changed.
                // Otherwise the non-null A to D fields become the answer list.
                if (null != random) {
                    HashSet<String> set = new HashSet<>();
                    if (null != random.getUserAnswerA()) {
                        set.add(random.getUserAnswerA());
                    }
                    if (null != random.getUserAnswerB()) {
                        set.add(random.getUserAnswerB());
                    }
                    if (null != random.getUserAnswerC()) {
                        set.add(random.getUserAnswerC());
                    }
                    if (null != random.getUserAnswerD()) {
                        set.add(random.getUserAnswerD());
                    }
                    return new ArrayList<>(set);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<String> tempanswers) {
                if (null != tempanswers) {
                    bean.setUserAnswers(tempanswers);
                }
            }
        }.execute();
    }

    private class ItemClickListener implements View.OnClickListener {
        /**
         * Each listener keeps the position from its own bind, not a live lookup.
         */
        int mposition;
        View view;

        public ItemClickListener(int mposition, View view) {
            this.mposition = mposition;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Passes the row view as the target for the delete callback, not the tapped button.
            showDeleteDialog(mposition, view, v);
        }
    }

    private class BoundItemClickListener implements View.OnClickListener {
        FaultRecordViewHolder vh;
        int mposition;

        public BoundItemClickListener(FaultRecordViewHolder vh, int mposition) {
            this.vh = vh;
            this.mposition = mposition;
        }

        @Override
        public void onClick(View v) {
            toggleAnalysis(vh, mposition, v);
        }
    }

    private class ChildClickListener implements View.OnClickListener {
        int mposition;
        FaultRecordViewHolder vh;

        public ChildClickListener(int mposition, FaultRecordViewHolder vh) {
            this.mposition = mposition;
            this.vh = vh;
        }

        @Override
        public void onClick(View v) {
            resetStatus(mposition, vh, v);
        }
    }


    private class PositionClickListener implements View.OnClickListener {
        int mposition;

        public PositionClickListener(int mposition) {
            this.mposition = mposition;
        }

        @Override
        public void onClick(View v) {
            share(mposition, v);
        }
    }

    //重置所有的选择题题目选项
    public void resetAllAnswers() {
        // In-memory answers are cleared first, then every stored record is deleted in the
        // background, including ones for questions not in this list. With an empty list nothing is
        // changed, including the database.
        if (titles != null && titles.size() != 0) {
            for (int i = 0; i < titles.size(); i++) {
                titles.get(i).resetUserAnswers();
                titles.get(i).resetPracticeSelected();
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    List<FaultRecordEx> records = dao.getAllRecords();
                    dao.deleteRecords(records);
                    return null;
                }
            }.execute();

            notifyDataSetChanged();
        }
    }

    /**
     * A calendar-day difference of 0, 1 or 2 gives 今天, 昨天 or 前天. Other dates use the short format
     * within the current year and the full format otherwise.
     */
    private String formatDate(Date date) {
        Date now = new Date();
        String time = "";
        int days = daysBefore(now, date);
        if (days == 0) {
            time = "今天";
        } else {
            if (days == 1) {
                time = "昨天";
            } else {
                if (days == 2) {
                    time = "前天";
                } else {
                    Calendar cd = Calendar.getInstance();
                    cd.setTime(date);
                    int YEAR = cd.get(Calendar.YEAR);//获取年
                    Calendar cd2 = Calendar.getInstance();
                    cd2.setTime(now);
                    int YEAR2 = cd2.get(Calendar.YEAR);//获取年
                    if (YEAR == YEAR2) {
                        time = dateFormatshort.format(date);
                    } else {
                        time = dateFormat.format(date);
                    }
                }
            }
        }
        return time;
    }

    private int daysBefore(Date now, Date date) {
        // Moves the given date forward one day at a time, up to two days, and returns the step at
        // which it matches today's year and day of year. Because Calendar.add rolls the year, 31
        // December of last year against 1 January gives 1. Older or future dates give -1.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(now);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);
        for (int k = 0; k <= 2; k++) {
            if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
                return k;
            }
            c2.add(Calendar.DAY_OF_YEAR, 1);
        }
        return -1;
    }

    public void reportScanLength(double scanAllLength) {
        // Integer division plus one counts screens. Example: heights 5000 and visiableHeight 1920
        // give 2, reported as "3".
        long screenCount = heights / visiableHeight;
        Map<String, String> params = new HashMap<>();
        params.put("screens_count", String.valueOf(screenCount + 1));
        Analytics.logEventWithParams("error_record_latest_scan_length_screens", params);
        // Example: screens 12 with scanAllLength 40 gives 0.3, reported as "0.30"; the ratio is
        // not multiplied by 100.
        double v = screens / scanAllLength;
        Map<String, String> params2 = new HashMap<>();
        params2.put("screens_percentum", formatPercent(v));
        Analytics.logEventWithParams("error_record_latest_scan_length", params2);
    }

    //保留两位小数
    public static String formatPercent(double percent) {
        // Always two decimals. DecimalFormat rounds half-even by default, so 0.125 becomes "0.12".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(percent);
    }
}
