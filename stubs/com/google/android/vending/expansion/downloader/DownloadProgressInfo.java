package com.google.android.vending.expansion.downloader;

import android.os.Bundle;

/** Stand-in for the expansion downloader library's progress report. */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putLong("total", mOverallTotal);
        b.putLong("progress", mOverallProgress);
        b.putLong("remaining", mTimeRemaining);
        b.putFloat("speed", mCurrentSpeed);
        return b;
    }

    public static DownloadProgressInfo fromBundle(Bundle b) {
        return new DownloadProgressInfo(b.getLong("total"), b.getLong("progress"), b.getLong("remaining"), b.getFloat("speed"));
    }
}
