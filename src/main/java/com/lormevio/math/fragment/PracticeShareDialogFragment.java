/*
 * Share dialog whose share button copies the string mi_code to the clipboard, shows a confirmation
 * toast and then launches another app's launcher activity by explicit component. If that launch
 * throws, a failure toast is shown instead. The dialog dismisses after the share attempt, and the
 * close icon dismisses it without doing anything else.
 */
package com.lormevio.math.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormevio.math.R;
import com.ui.utils.ToastUtil;

public class PracticeShareDialogFragment extends DialogFragment{
    private View rootView;
    private ImageView closeButton;
    private ImageView shareButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and a full Holo Light theme, as in the other dialogs of this package.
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
        rootView=inflater.inflate(R.layout.dialog_share_for_practice, container, false);
        closeButton=rootView.findViewById(R.id.iv_close);
        shareButton=rootView.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                ClipData clipData = ClipData.newPlainText("exampleapp", getString(R.string.mi_code));
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // If the clipboard service is unavailable, nothing is copied, but the copied toast
                // below still shows.
                if (cmb != null){
                    cmb.setPrimaryClip(clipData);
                }
                ToastUtil.getInstance().show(getActivity(),getString(R.string.mi_copy));
                // startActivity throws ActivityNotFoundException when the component is not
                // installed, which lands in the catch.
                try{
                    Intent intent= new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Required because the target lives in another app's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (Exception e){
                    ToastUtil.getInstance().show(getActivity(),getString(R.string.mi_goto_weixin_fail));
                }

                // Reached on both success and failure, so the dialog never stays open after a
                // share attempt.
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Window background comes from class_bg, the same colour ClassChooseFragment uses.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.class_bg)));
        return rootView;
    }

    public static PracticeShareDialogFragment newInstance(Bundle args) {
        PracticeShareDialogFragment fragment = new PracticeShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


}
