/*
 * Checks the four bottom tabs of MainActivity: each tab button swaps a fragment into
 * R.id.container and moves the indicator, and the tests read back the list, grid and settings
 * views each fragment built. show clicks a tab and runs the main looper, so the fragment
 * transaction has committed before the container is inspected. shown returns whichever fragment
 * sits there. Rows of the Downloads list are checked against DownManager's shared queue and the
 * adapter's size formatting.
 */
package io.dravilia.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.dravilia.hdvideodownloader.common.Common;
import io.dravilia.hdvideodownloader.common.DownloadAdapter;
import io.dravilia.hdvideodownloader.fragments.DownloadFragment;
import io.dravilia.hdvideodownloader.fragments.MenuFragment;
import io.dravilia.hdvideodownloader.fragments.Videos_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTest {

    View show(View tab) {
        tab.performClick();
        // Idling lets the pending fragment transaction commit; without it, shown could still
        // return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.container);
    }

    Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * For each content tab, the container and ad banner are visible, the browser is hidden, and
     * only that tab's indicator shows. The browser tab reverses this and hides the banner.
     */
    @Test
    public void eachTabShowsItsScreen() {
        launch();
        View[] tabs = {a.videos, a.downloads, a.settings};
        View[] indicators = {a.vVideos, a.vDownloads, a.vSettings};
        Class<?>[] screens = {Videos_Fragment.class, DownloadFragment.class, MenuFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(View.VISIBLE, show(tabs[i]).getVisibility());
            assertEquals(screens[i], shown().getClass());
            assertTrue(shown().isVisible());
            assertEquals(View.GONE, a.browserLayout.getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
            for (View indicator : new View[] {a.vBrowser, a.vVideos, a.vDownloads, a.vSettings}) {
                assertEquals(indicator == indicators[i] ? View.VISIBLE : View.INVISIBLE, indicator.getVisibility());
            }
        }
        assertEquals(View.GONE, show(a.browser).getVisibility());
        assertEquals(View.VISIBLE, a.browserLayout.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, a.vBrowser.getVisibility());
        assertEquals(View.INVISIBLE, a.vSettings.getVisibility());
    }

    @Test
    public void videosGridShowsTheSavedFiles() throws Exception {
        launch();
        show(a.videos);
        // An empty folder gives a grid with no items.
        assertEquals(0, ((GridView) shown().getView()).getAdapter().getCount());

        for (String name : new String[] {"a.mp4", "b.mp4"}) {
            try (FileOutputStream out = new FileOutputStream(new File(Common.getVideoDir(a) + name))) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        // Switching away and back rebuilds the videos view, so the folder is listed again and the
        // two new files appear.
        show(a.downloads);
        GridView grid = show(a.videos).findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(1, null, grid);
        assertEquals("01:40", ((TextView) tile.findViewById(R.id.tv_duration)).getText().toString());
        // The flag has been cleared once the view is built.
        assertFalse(Common.NOW_LOADING);
    }

    static DownItem item(String name, int status, long size, int progress) {
        DownItem item = new DownItem();
        item.setName(name);
        item.setStatus(status);
        item.setSize(size);
        item.setProgress(progress);
        return item;
    }

    /**
     * The queue is filled before launch, so the list shows four rows, one per status. Status 0
     * shows "In queue", 1 shows progress as "40/100", 2 shows "COMPLETE" and 3 shows
     * "DOWNLOADING".
     */
    @Test
    public void downloadsListShowsEachStatus() {
        DownManager.linkedList = new LinkedList<>();
        DownManager.linkedList.add(item("queued.mp4", 0, 0, 0));
        DownManager.linkedList.add(item("half.mp4", 1, 5242880, 40));
        DownManager.linkedList.add(item("done.mp4", 2, 1536, 100));
        DownManager.linkedList.add(item("live.mp4", 3, 2048, 0));
        launch();
        ListView list = show(a.downloads).findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(DownManager.adapter, adapter);
        // 5242880 bytes show as 5.00MB, 1536 and 2048 bytes both round to 2KB, and 0 bytes shows
        // as 0KB.
        String[][] rows = {
                {"queued.mp4", "0KB", "In queue"},
                {"half.mp4", "5.00MB", "40/100"},
                {"done.mp4", "2KB", "COMPLETE"},
                {"live.mp4", "2KB", "DOWNLOADING"},
        };
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.txt_size)).getText().toString());
            assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.txt_percent)).getText().toString());
        }
        DownloadAdapter sizes = DownManager.adapter;
        // MB starts at exactly 1048576 bytes; one byte less is still shown in KB, rounded to
        // 1024KB. 1073741824 bytes shows as 1.00GB.
        assertEquals("1024KB", sizes.sizeConverter("1048575"));
        assertEquals("1.00MB", sizes.sizeConverter("1048576"));
        assertEquals("1.00GB", sizes.sizeConverter("1073741824"));
    }

    /**
     * The folder text equals Common.getVideoDir for the same context.
     */
    @Test
    public void settingsShowTheVideoFolder() {
        launch();
        TextView folder = show(a.settings).findViewById(R.id.txt_dir);
        assertEquals(Common.getVideoDir(a), folder.getText().toString());
    }
}
