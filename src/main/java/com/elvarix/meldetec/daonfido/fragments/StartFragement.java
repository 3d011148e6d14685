/*
 * Fragment that only inflates a layout resolved by name at runtime and logs its creation.
 */
package com.elvarix.meldetec.daonfido.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class StartFragement extends Fragment {
    private static final String VIEW_RESOURCE_NAME = "fragment_start";
    private static final String VIEW_RESOURCE_TYPE = "layout";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout id is looked up by name in the activity's package. attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        View fragmentView = inflater.inflate(this.getResources().getIdentifier(StartFragement.VIEW_RESOURCE_NAME, StartFragement.VIEW_RESOURCE_TYPE, this.getActivity().getPackageName()), container, false);
        Log.d("StartFragment", "Created");
        return fragmentView;
    }
}
