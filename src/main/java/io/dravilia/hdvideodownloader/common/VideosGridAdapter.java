/*
 * Backs a grid of local video files. The constructor builds a micro thumbnail and a formatted
 * duration for every path up front, and getView only copies these cached values into the cells. A
 * null path array gives an empty grid.
 */
package io.dravilia.hdvideodownloader.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.dravilia.hdvideodownloader.R;

import java.io.IOException;

public class VideosGridAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Being static, this inflater is replaced by each new adapter for every instance.
     */
    private static LayoutInflater inflater = null;
    private String[] filepath;
    private String[] duration;
    
	private Bitmap[] thumbs;

    /**
     * The name argument is unused; thumbs and duration are sized to match filepath and filled by
     * index.
     */
    public VideosGridAdapter(Activity a, String[] fpath,
                             String[] name) {
        activity = a;
        filepath = fpath;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	if(filepath != null){
    		thumbs = new Bitmap[filepath.length];
    		duration = new String[filepath.length];
    		
    		initCacheBitmap();
    	}
    }
    
    /**
     * Runs on the caller's thread and opens each file in turn, so construction time grows with the
     * number of videos.
     */
    private void initCacheBitmap(){
    	
    	for(int i=0; i < filepath.length; i++){
    		// createVideoThumbnail returns null when no frame can be extracted, which leaves that
    		// cell's image empty.
    		thumbs[i] = ThumbnailUtils.createVideoThumbnail(filepath[i], Images.Thumbnails.MICRO_KIND);
		   		
    		//Video Duration
    		MediaMetadataRetriever retriever = new MediaMetadataRetriever();     
    		try{
    		retriever.setDataSource(Uri.parse(filepath[i]).toString()); 
    		}catch (RuntimeException ex) {
    		          // Skip files that cannot be read
    		          try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
    		          // Skipping leaves duration[i] null, so that cell shows no duration text.
    		          continue;
    		      }
    		String time = retriever .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); 
    		try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
    		
    		
    		// Falls back to 100000 ms, shown as 01:40, when the metadata is missing or has at most
    		// two characters.
    		long timeInmillisec = 100000;
            if(time != null && time.length() > 2){
            	timeInmillisec = Long.parseLong( time );
            }
            
    		
    		// For example, 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as
    		// 01:02:05; under an hour only mm:ss is shown.
    		long duration = timeInmillisec / 1000;
            long hours = duration / 3600;
            long minutes = (duration - hours * 3600) / 60;
            long seconds = duration - (hours * 3600 + minutes * 60);
            
            if(hours > 0){
            	this.duration[i] =
            			   String.format("%02d:%02d:%02d", hours, 
            					    minutes, seconds);
            }else{
            	this.duration[i] =
            			   String.format("%02d:%02d", minutes, 
            					    seconds);
            }
    	}
    	
    }
    public int getCount() {
    	if(filepath != null) return filepath.length;
    	else return 0;
    }

    /**
     * Returns the position itself rather than a data object.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.video_grid_item, null);
        ImageView image = vi.findViewById(R.id.image);
        TextView tvDuration = vi.findViewById(R.id.tv_duration);
        tvDuration.setText(duration[position]);
        
        image.setImageBitmap(thumbs[position]);

        
        return vi;
    }
}
