package com.lanberio.bean;

import java.util.List;

/** One record of the player's call log: its kind, the method and its arguments. */
public class MessageBean {
    private String logType;
    private String methodName;
    private List<String> argv;

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setArgv(List<String> argv) {
        this.argv = argv;
    }

    @Override
    public String toString() {
        return logType + " " + methodName + " " + argv;
    }
}
