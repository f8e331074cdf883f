/*
 * Mutable record of one download. DownManager's worker thread fills in its size, status and
 * progress while the Downloads list reads them on the UI thread.
 */
package io.dravilia.hdvideodownloader;

/**
 * One download. Status: 0 queued, 1 in progress with a percent, 2 complete, 3 downloading while the
 * length is unknown. The size is in bytes and the progress in percent.
 */
public class DownItem {

    private String name;
    private String url;
    private int status;
    /**
     * Zero until the transfer starts. When the server gives no length it grows with each chunk,
     * and at the end it is set to the bytes actually read.
     */
    private long size;
    private int progress;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getURL() { return url; }
    public void setURL(String url) { this.url = url; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
}
