/*
 * Inflates the settings screen and shows the folder that downloads are saved to.
 */
package io.dravilia.hdvideodownloader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dravilia.hdvideodownloader.R;
import io.dravilia.hdvideodownloader.common.Common;

/** The settings screen: where videos are saved. */
public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text is the same string DownManager puts in front of each file name, so it shows
        // where the files land.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ((TextView) view.findViewById(R.id.txt_dir)).setText(Common.getVideoDir(getActivity()));
        return view;
    }
}
