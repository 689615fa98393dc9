/*
 * Collects a complaint's text in a dialog and posts it to the feedback API. The request also
 * carries the current user's SKU, course and user ids, the type set by setType, the app's version
 * name, the device model and the Android release. The request runs on an io thread and its answer
 * is handled on the main thread, after the dialog has already gone. setType must be called before
 * commit is pressed, or the type sent stays 0.
 */
package com.evdanix.video.view;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evdanix.onlineconfig.util.FileUtil;
import com.evdanix.video.R;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The course player's complaint ("吐槽"): the text is sent with the course, the user, the type the
 * player set and the device (video/collectFeedBack).
 */
public class ComplainDialog extends DialogFragment {
    /**
     * Sent unchanged as the feedback's type; 0 until setType is called.
     */
    private int type;
    private EditText input;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Has an effect only once the dialog and its window exist, so a call made before the dialog is
     * created is dropped silently.
     */
    public void setGravity(int gravity) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(gravity);
        }
    }

    /**
     * Does nothing before onCreateView has set input, or while the fragment has no activity.
     */
    public void hideSoftInput() {
        if (input != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Requested before the view is returned, since a window feature must be set before the
            // dialog receives its content.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_complain, container, false);
        input = (EditText) view.findViewById(R.id.et_complain);
        view.findViewById(R.id.tv_complain_cancel).setOnClickListener(v -> {
            hideSoftInput();
            dismiss();
        });
        view.findViewById(R.id.tv_complain_commit).setOnClickListener(v -> commit());
        return view;
    }

    private void commit() {
        final Context context = getActivity().getApplicationContext();
        String text = input.getText().toString().trim();
        // Text made only of spaces trims to empty and is refused here with a toast, and the dialog
        // stays open.
        if (text.isEmpty()) {
            ToastUtils.showToast(context, getString(R.string.video_complain_empty), 0);
            return;
        }
        UserVideoInfo user = LectureDbManager.getInstance().getUserVideoInfo(context);
        // The application context is captured because the dialog is dismissed right after
        // subscribing, and the answer toasts must not depend on the fragment.
        ApiFactory.getMainApi(context).collectFeedBack(AddVideoChecker.getInstance().getAppType(context), user.getSkuId(),
                user.getCourseId(), user.getUserId(), 1, type, text, 1, FileUtil.getVersionName(context), Build.MODEL,
                "Android " + Build.VERSION.RELEASE, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only state 0 sets the "iscomplain" preference and shows the sent toast; any
                    // other state is ignored silently, while a failed request shows the no-network
                    // toast.
                    if (result.getState() == 0) {
                        PrefUtils.putBoolean(context, "iscomplain", true);
                        ToastUtils.showToast(context, context.getString(R.string.video_complain_sent), 0);
                    }
                }, error -> ToastUtils.showToast(context, context.getString(R.string.ssx_no_net), 0));
        // Runs at once after subscribing, without waiting for the answer.
        hideSoftInput();
        dismiss();
    }
}
