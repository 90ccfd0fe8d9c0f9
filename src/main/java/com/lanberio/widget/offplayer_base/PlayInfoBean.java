package com.lanberio.widget.offplayer_base;

/** What the offline player knows of the class it plays: from the package's info.json. */
public class PlayInfoBean {
    private long duration;
    private String title;
    private final PPTBean pptBean = new PPTBean();

    public long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public PPTBean getPPTBean() {
        return pptBean;
    }

    /** The slide deck shown now: its slides are in the package under ppt/&lt;uuid&gt;/. */
    public static class PPTBean {
        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
