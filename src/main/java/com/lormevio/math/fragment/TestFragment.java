/*
 * Test screen that inflates fragment_test and wires its three buttons to shared listener instances
 * once the view exists. Static helpers navigate by ARouter path to the collect screen, the fault
 * record screen with fixed exercise extras, and the message center.
 */
package com.lormevio.math.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.math.R;

public class TestFragment extends Fragment{
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test, container ,false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstButton=view.findViewById(R.id.button1);
        secondButton=view.findViewById(R.id.button2);
        thirdButton=view.findViewById(R.id.button3);
        // Each button gets the static instance of its listener class, so the same object is shared
        // across fragment instances.
        firstButton.setOnClickListener(TestClickListenerA.instance);
        secondButton.setOnClickListener(TestClickListenerB.instance);
        thirdButton.setOnClickListener(TestClickListenerC.instance);
    }

    /**
     * The View parameter gives each helper the shape of a click callback.
     */
    static void openCollect(View v) {
        ARouter.getInstance().build("/exercises/CollectActviity").navigation();
    }

    static void openFaultRecord(View v) {
        // Fixed extras go to the fault record route under these keys: type "KD", id 33, point "K"
        // and module type 1.
        Bundle exerciseBundle=new Bundle();
        exerciseBundle.putString("exercise_type","KD");
        exerciseBundle.putLong("exercise_id",33L);
        exerciseBundle.putString("exercise_point","K");
        exerciseBundle.putInt("exercise_module_type", 1);
        ARouter.getInstance().build("/exercises/FaultRecordActivity").with(exerciseBundle).navigation();
    }

    static void openMessageCenter(View v) {
        ARouter.getInstance().build("/math/MessageCenterActivity").navigation();
    }
}
