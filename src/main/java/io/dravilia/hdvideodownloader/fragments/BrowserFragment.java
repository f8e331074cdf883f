package io.dravilia.hdvideodownloader.fragments;

import android.support.v4.app.Fragment;

/** The browser lives in MainActivity's own layout; only this class's name is used, as a log tag. */
public class BrowserFragment extends Fragment {
}
