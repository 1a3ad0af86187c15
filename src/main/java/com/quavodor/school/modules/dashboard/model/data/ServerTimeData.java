package com.quavodor.school.modules.dashboard.model.data;

/**
 * The server's current time, in seconds since the epoch.
 */
public class ServerTimeData {

    private final long timeInseconds;

    public ServerTimeData(long timeInseconds) {
        this.timeInseconds = timeInseconds;
    }

    public long getTimeInseconds() {
        return timeInseconds;
    }
}
