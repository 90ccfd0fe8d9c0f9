/*
 * Gson fills the fields by name from the server's JSON, and only response has a setter, so
 * AuthInfo and Course are read-only once parsed. Any field the answer lacks keeps its default:
 * null, 0 for status, false for roomVideo.
 */
package com.weldero.bean;

/**
 * A room's auth info as the auth server answers it (parsed with Gson), with the raw answer kept in
 * response for the player, which joins the room with it.
 */
public class AuthInfoBean {
    /**
     * Kept as the text the server sent, not as a boolean.
     */
    private String success;
    private String courseType;
    private int status;
    private AuthInfo authInfo;
    private Course course;
    /**
     * Gson skips transient fields both ways, so this stays null after parsing until setResponse
     * stores the raw body.
     */
    private transient String response;

    public String getSuccess() {
        return success;
    }

    public String getCourseType() {
        return courseType;
    }

    public int getStatus() {
        return status;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public Course getCourse() {
        return course;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public static class AuthInfo {
        private String userRole;
        private boolean roomVideo;
        private String roomId;
        private String userId;

        public String getUserRole() {
            return userRole;
        }

        public boolean isRoomVideo() {
            return roomVideo;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class Course {
        private String courseStartTime;
        private String courseEndTime;
        private String courseTitle;
        private String merchantName;

        public String getCourseStartTime() {
            return courseStartTime;
        }

        public String getCourseEndTime() {
            return courseEndTime;
        }

        public String getCourseTitle() {
            return courseTitle;
        }

        public String getMerchantName() {
            return merchantName;
        }
    }
}
