package com.lanberio.analysis;

/** Media load analytics (load failures, first-frame times). No analytics sink exists here: it sends nothing. */
public class AvDownAnalysis {
    private static final AvDownAnalysis INSTANCE = new AvDownAnalysis();

    public static AvDownAnalysis getInstance() {
        return INSTANCE;
    }

    public void setAnalysisCollectUtils(AnalysisCollectUtils utils) {
    }

    public void sendMediaLoadFailed(String url, int failCount) {
    }

    public void setmediaLoadTimeTemp(boolean isAudio, String uid, int handle) {
    }

    public void sendMediaTime(boolean isAudio, String url, int handle) {
    }

    public void release() {
    }
}
