/*
 * Lists the lecture chapters for the current user's video info, showing a locally stored copy
 * first and refreshing it from the server. setupView reads the stored list; if it has entries it
 * displays them and asks the server silently, otherwise it asks with the loading dialog and error
 * image. Replies are saved through LectureDao under the same key the list is read by, and a
 * non-silent request then calls refreshList, which re-reads the store, tells countListener the
 * count and rebinds the ListView. Tapping a row opens WebLectureActivity with that chapter and its
 * displayed title. onDestroy cancels the last request.
 */
package com.evdanix.video.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.WebLectureActivity;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.ChaptersLecture;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.db.LectureDao;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LectureFragment extends Fragment {
    private ListView lectureListView;// 在线试听ListView
    private ImageView connErrorImage;// 网络错误图片提示
    private LectureAdapter adapter;
    /**
     * Last list read from LectureDao; the adapter and the click handler index it directly, and
     * each refreshList replaces it.
     */
    private ArrayList<ChaptersLecture> chapters;
    private UserVideoInfo userVideoInfo;
    /**
     * Recreated in refreshList with one slot per chapter; getView fills each slot with the title
     * it shows, and the click handler passes that title on.
     */
    private String[] chapterNames;
    /**
     * Notified from refreshList, so it must be set before the first refresh to see the initial
     * count.
     */
    public LectureCountListener countListener;
    private ProgressDialog loadingDialog;
    /**
     * Only the most recent request is kept; each requestChapters call overwrites it, and onDestroy
     * cancels only that one.
     */
    private Call<BaseModle<List<ChaptersLecture>>> lectureCall = null;


    public void showLoading(String showMsg) {
        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // HOME and SEARCH are consumed so they do not reach the dialog; other keys fall
                // through, and since the dialog is cancelable, BACK still closes it.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        };

        // A dialog still showing is closed first, so at most one dialog is tracked and later
        // dismissed by dismissLoading.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(getActivity(), R.style.MyDialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setIndeterminate(false);
        loadingDialog.setOnKeyListener(onKeyListener);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        View view = View.inflate(getActivity(), R.layout.dialog_loading_process, null);
        // The custom layout is set after show(), so it replaces the dialog's built-in progress
        // content.
        loadingDialog.setContentView(view);
        // A null or empty message falls back to the default loading text.
        if (showMsg != null && !showMsg.equals("")) {
            ((TextView) view.findViewById(R.id.tv_show)).setText(showMsg);
        } else {
            ((TextView) view.findViewById(R.id.tv_show)).setText("加载中...");
        }

    }


    public void dismissLoading() {
        // Does nothing when no dialog is showing, which lets every request outcome call it without
        // checking.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.viewpager_new_lecture, null);
        lectureListView = (ListView) view.findViewById(R.id.lecture_lv);
        connErrorImage = (ImageView) view.findViewById(R.id.conn_error_img);
        setupView();
        return view;
    }

    @Override
    public void onResume() {
        // Rebinding the rows on return re-runs getView for the visible chapters.
        if (null != adapter)
            adapter.notifyDataSetChanged();
        super.onResume();
    }

    private void setupView() {
        connErrorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error image: with a network, show the dialog, hide the image and
                // make a non-silent request; without one, only a toast.
                if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                    showLoading(null);
                    connErrorImage.setVisibility(View.GONE);
                    requestChapters(getActivity(), false);
                } else {
                    ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.ssx_no_net), 0);
                }
            }
        });
        userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(getActivity());
        // Without stored user video info nothing is read or requested and the list stays empty.
        if (userVideoInfo != null) {
            // A positive dicCodeId selects the list by that code; otherwise the course id is the
            // key. For example dicCodeId 12 reads the list stored for code 12, while dicCodeId 0
            // with courseId 57 reads the list for course 57.
            if (userVideoInfo.getDicCodeId() > 0) {
                chapters = (ArrayList<ChaptersLecture>) LectureDao.getInstance().getLecturesByDicCodeId(getActivity(), userVideoInfo.getDicCodeId());
            } else
                chapters = (ArrayList<ChaptersLecture>) LectureDao.getInstance().getLecturesByCourseId(getActivity(), userVideoInfo.getCourseId());
            // With stored chapters the list shows at once and the server is asked silently; the
            // silent reply is only saved, so it appears the next time refreshList runs.
            if (chapters != null && chapters.size() > 0) {
                refreshList();
                requestChapters(getActivity(), true);// 加载数据，但是不显示界面
            } else {
                requestChapters(getActivity(), false);// 加载数据，显示界面
            }
        }
    }


    public void refreshList() {
        // Returns without touching views once the fragment is no longer attached to an activity.
        if (userVideoInfo != null && getActivity() != null) {
            if (userVideoInfo.getDicCodeId() > 0) {
                chapters = (ArrayList<ChaptersLecture>) LectureDao.getInstance().getLecturesByDicCodeId(getActivity(), userVideoInfo.getDicCodeId());
            } else {
                chapters = (ArrayList<ChaptersLecture>) LectureDao.getInstance().getLecturesByCourseId(getActivity(), userVideoInfo.getCourseId());
            }
            // A null list from the DAO is reported as 0.
            if (countListener != null)
                countListener.onCountChanged(chapters == null ? 0 : chapters.size());

            chapterNames = new String[chapters == null ? 0 : chapters.size()];

            // The first successful refresh creates the adapter and hides the error image; later
            // ones only ask the existing adapter to redraw from the new list.
            if (adapter == null) {
                connErrorImage.setVisibility(View.GONE);
                adapter = new LectureAdapter();
                lectureListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            dismissLoading();

            // The listener reads the chapters and chapterNames fields when clicked, so it always
            // uses the list from the latest refresh.
            lectureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(LectureFragment.this.getActivity().getApplicationContext(), WebLectureActivity.class);
                    intent.putExtra("bean", (Serializable) chapters.get(position));
                    intent.putExtra("chapterName", chapterNames[position]);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * silent true means no dialog, no error image and no refreshList: the reply is only saved for
     * later display.
     */
    public void requestChapters(final Context context, final boolean silent) {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            if (!silent)
                showLoading(null);
            // Both ids are sent as strings whichever key is used locally; for example dicCodeId 0
            // and courseId 57 are sent as "0" and "57".
            lectureCall = ApiFactory.getMainApi(context).getStudyCoursePpt("" + userVideoInfo.getDicCodeId(), "" + userVideoInfo.getCourseId());
            lectureCall.enqueue(new Callback<BaseModle<List<ChaptersLecture>>>() {
                @Override
                public void onResponse(Call<BaseModle<List<ChaptersLecture>>> call, Response<BaseModle<List<ChaptersLecture>>> response) {
                    // The reply is saved under the same key refreshList reads by, so the next
                    // refresh picks it up.
                    if (response.body() != null && response.body().getResInfo() != null && context != null) {
                        List<ChaptersLecture> beans = response.body().getResInfo();
                        if (userVideoInfo.getDicCodeId() > 0) {
                            LectureDao.getInstance().saveLecturesByDicCodeId(context, beans, userVideoInfo.getDicCodeId());
                        } else {
                            LectureDao.getInstance().saveLecturesByCourseId(context, beans, userVideoInfo.getCourseId());
                        }
                        dismissLoading();
                        if (!silent)
                            refreshList();

                    } else {
                        // A missing body or a missing resInfo is handled like a failed request.
                        dismissLoading();
                        if (!silent)
                            connErrorImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<BaseModle<List<ChaptersLecture>>> call, Throwable t) {
                    dismissLoading();
                    if (!silent)
                        connErrorImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Offline: close any dialog and, unless silent, show the error image for a retry.
            dismissLoading();
            if (!silent)
                connErrorImage.setVisibility(View.VISIBLE);
        }

    }

    public void setCountListener(LectureCountListener l) {
        countListener = l;
    }

    /**
     * Rows come straight from chapters by position; getItem returns null and getItemId 0, so the
     * click handler indexes chapters itself.
     */
    private class LectureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chapters != null ? chapters.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row gets its views looked up once and stored in the tag; recycled rows reuse
            // them.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.lecture_lv_item, null);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_lecture);
                viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_show_lectureCacheState_gou);
                viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_show_lectureCacheState);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The title is numbered from 1, so position 0 with chapter name "X" shows 第1章：X.
            viewHolder.titleText.setText("第" + (position + 1) + "章：" + chapters.get(position).getChapterName());

            // Stores the exact text shown so the click handler can pass the same title.
            chapterNames[position] = viewHolder.titleText.getText().toString();
            LectureDao.getInstance().getLectureCacheState(getActivity(), chapters.get(position).getId());
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView titleText;
        ImageView stateIcon;
        TextView stateText;
    }

    public interface LectureCountListener {
        /**
         * Receives the chapter count after each refreshList, 0 when the DAO returned null.
         */
        void onCountChanged(int countValue);
    }

    @Override
    public void onDestroy() {
        // Stops the request in flight, if any, as the fragment goes away.
        if (null != lectureCall)
            lectureCall.cancel();
        super.onDestroy();
    }


}
