/*
 * Builds the Downloads tab as a ListView bound to a DownloadAdapter over DownManager's shared
 * queue.
 */
package io.dravilia.hdvideodownloader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.dravilia.hdvideodownloader.DownManager;
import io.dravilia.hdvideodownloader.R;
import io.dravilia.hdvideodownloader.common.DownloadAdapter;

/** The download list; DownManager refreshes its adapter while downloads run. */
public class DownloadFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_download, container, false);
        // Each new view replaces the static adapter, so DownManager's refresh reaches the list now
        // on screen. Because the adapter wraps the same list object, items added later appear on
        // the next refresh.
        DownManager.adapter = new DownloadAdapter(getActivity(), DownManager.linkedList);
        list.setAdapter(DownManager.adapter);
        return list;
    }
}
