/*
 * Lists the files in the video folder each time the view is created. It hands their absolute paths
 * and names to VideosGridAdapter for the grid, as parallel arrays in the same order.
 */
package io.dravilia.hdvideodownloader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import io.dravilia.hdvideodownloader.R;
import io.dravilia.hdvideodownloader.common.Common;
import io.dravilia.hdvideodownloader.common.VideosGridAdapter;

import java.io.File;

/** A grid of the downloaded videos in Common.getVideoDir(). */
public class Videos_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_videos, container, false);
        // NOW_LOADING is raised only around the synchronous listing and adapter setup, and is
        // false again before the view is returned unless one of these steps throws.
        Common.NOW_LOADING = true;
        // listFiles returns null when the folder does not exist or cannot be read; the adapter
        // then gets null arrays rather than empty ones.
        File[] files = new File(Common.getVideoDir(getActivity())).listFiles();
        String[] paths = null;
        String[] names = null;
        if (files != null) {
            paths = new String[files.length];
            names = new String[files.length];
            // Index i in both arrays refers to the same file.
            for (int i = 0; i < files.length; i++) {
                paths[i] = files[i].getAbsolutePath();
                names[i] = files[i].getName();
            }
        }
        grid.setAdapter(new VideosGridAdapter(getActivity(), paths, names));
        Common.NOW_LOADING = false;
        return grid;
    }
}
