package com.evdanix.video.download.rx;

/**
 * A file download's progress on the RxBus, as FileDownloadCallback.register receives it.
 */
public class ProgressEvent {
    private final long progress;
    private final long total;

    public ProgressEvent(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }
}
