/*
 * Inflates the ex_fragment_record layout as this fragment's view, attached to no parent and
 * holding no state or listeners.
 */
package com.lormevio.app_exercises.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.app_exercises.R;

public class TestFragment extends Fragment{
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False defers attaching to the container to the fragment manager, while the container
        // still supplies layout params.
        View rootView = inflater.inflate(R.layout.ex_fragment_record, container ,false);
        return rootView;
    }
}
