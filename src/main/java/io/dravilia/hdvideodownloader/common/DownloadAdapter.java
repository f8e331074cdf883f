/*
 * Backs a list view of downloads, reading every row straight from the static
 * DownManager.linkedList rather than from the list passed to the constructor. Each row shows the
 * name, a human-readable size, a progress bar and a status label chosen from the item's numeric
 * status. refresh only asks the view to redraw after that shared list has changed.
 */
package io.dravilia.hdvideodownloader.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.dravilia.hdvideodownloader.DownItem;
import io.dravilia.hdvideodownloader.DownManager;
import io.dravilia.hdvideodownloader.R;

import java.util.LinkedList;

public class DownloadAdapter extends BaseAdapter
{

    Context mContext;
    private LayoutInflater mInflater;
    private DownManager mDownManager;

    /**
     * dataList is not stored; count and items always come from DownManager.linkedList.
     */
    public DownloadAdapter(Context context, LinkedList<DownItem> dataList)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return DownManager.linkedList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return DownManager.linkedList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;

        // Child views are looked up only when a new row is inflated; recycled rows reuse the
        // holder kept in the view's tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_download, null);
            holder = new ViewHolder();
            holder.iv = convertView.findViewById(R.id.iv);

            holder.name = convertView.findViewById(R.id.txt_name);
            holder.size = convertView.findViewById(R.id.txt_size);
            holder.percent = convertView.findViewById(R.id.txt_percent);

            holder.prg = convertView.findViewById(R.id.prg);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        
        DownItem downItem;
        try
        {
        	downItem = DownManager.linkedList.get(position);
        }catch (Exception e) {
        	// The list may change while a download is in progress; show a placeholder row
        	downItem = new DownItem();
        	downItem.setName("Now downloading..");
        	downItem.setStatus(3);
		}

        holder.name.setText(downItem.getName());

        // Status codes as handled here are 0 queued, 1 in progress, 2 complete and 3 downloading;
        // any other value leaves the size and label from whatever row was recycled.
        switch (downItem.getStatus())
        {
        
        	
        	// Status 3 shows a full bar rather than real progress.
        	case 3:
                holder.size.setText(sizeConverter(String.valueOf(downItem.getSize())));
                
                holder.prg.setProgress(100);
                holder.percent.setText("DOWNLOADING");
                
                break;
                
            case 2:
                holder.size.setText(sizeConverter(String.valueOf(downItem.getSize())));
                
                holder.prg.setProgress(100);
                holder.percent.setText("COMPLETE");
                
                break;
            case 0:
                holder.prg.setProgress(0);
                holder.size.setText(sizeConverter(String.valueOf(downItem.getSize())));
                holder.percent.setText("In queue");
                break;
                
            case 1:

                holder.prg.setProgress(downItem.getProgress());
                holder.size.setText(sizeConverter(String.valueOf(downItem.getSize())));
                // For example, progress 42 sets the bar to 42 and shows 42/100, while exactly 100
                // shows COMPLETE.
                if (downItem.getProgress() == 100)
                {
                    holder.percent.setText("COMPLETE");
                }
                else if (downItem.getProgress() != 100)
                {
                    holder.percent.setText(downItem.getProgress() + "/100");
                }
                break;
        }

        return convertView;
    }

    public static class ViewHolder
    {
        TextView name;
        TextView size;
        TextView percent;
        ProgressBar prg;
        ImageView iv;

    }

    /**
     * Parses the byte count string as a float and picks the unit by threshold: under 1048576 gives
     * whole KB, under 1073741824 gives MB with two decimals, otherwise GB. For example, 2048 gives
     * 2KB and 5242880 gives 5.00MB. A non-numeric string throws NumberFormatException, and
     * String.format uses the default locale's decimal separator.
     */
    public String sizeConverter(String sizer)
    {
        String size = "";
        Float orgsize = Float.parseFloat(sizer);
        if (orgsize < 1048576)
        {
            size = orgsize / 1024 + "KB";
            size = String.format("%.0fKB", orgsize / 1024);
        }
        else if (orgsize < 1073741824)
        {
            size = orgsize / 1024 / 1024 + "MB";
            size = String.format("%.2fMB", orgsize / 1024 / 1024);

        }
        else
        {
            size = orgsize / 1024 / 1024 / 1024 + "GB";
            size = String.format("%.2fGB", orgsize / 1024 / 1024 / 1024);
        }
        return size;
    }

}
