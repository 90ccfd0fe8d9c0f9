/*
 * Builder-configured analytics recorder in which every method body is empty. Each Builder setter
 * discards its argument and returns the same Builder for chaining, and build returns a new
 * instance each time. Playback calls such as start, pause, seek and setCurrentTime have no effect,
 * so callers may make them in any order.
 */
package com.lanberio.analysis;

/**
 * The class's analytics record (course, room, user, time played). No analytics sink exists here,
 * so it records and sends nothing.
 */
public class AnalysisCollectUtils {

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void collectCodeStatusInfo(int code, String msg) {
    }

    public void setCurrentTime(long time) {
    }

    public void seek(long from, long to) {
    }

    public static class Builder {
        public Builder setCourseStartTime(long t) {
            return this;
        }

        public Builder setSysId(String id) {
            return this;
        }

        public Builder setRoomId(String id) {
            return this;
        }

        public Builder setRole(int role) {
            return this;
        }

        public Builder setLive(boolean live) {
            return this;
        }

        public Builder setCourseType(String type) {
            return this;
        }

        public Builder setApiId(String id) {
            return this;
        }

        public AnalysisCollectUtils build() {
            return new AnalysisCollectUtils();
        }
    }
}
