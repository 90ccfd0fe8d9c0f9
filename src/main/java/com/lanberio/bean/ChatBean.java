package com.lanberio.bean;

/**
 * One chat line. Two lines are equal when name, role and text match: the own line the player
 * shows at once and the same line coming back from the room count as one in the chat list.
 */
public class ChatBean {
    private String uid;
    private final String username;
    private final int role;
    private final String message;
    private final long time;
    private final boolean myself;

    public ChatBean(String username, int role, String message, long time, boolean myself) {
        this.username = username;
        this.role = role;
        this.message = message;
        this.time = time;
        this.myself = myself;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    /** 1 teacher, 2 student, 4 assistant. */
    public int getRole() {
        return role;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public boolean isMyself() {
        return myself;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatBean)) return false;
        ChatBean b = (ChatBean) o;
        return role == b.role && String.valueOf(username).equals(String.valueOf(b.username))
                && String.valueOf(message).equals(String.valueOf(b.message));
    }

    @Override
    public int hashCode() {
        return (String.valueOf(username) + '\n' + message).hashCode() * 31 + role;
    }
}
