package com.quavodor.school.modules.dashboard;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.dashboard.model.data.ServerTimeData;
import com.quavodor.school.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;

import org.json.JSONException;

/**
 * The server's clock, kept as an offset from the device clock. The first getInstance() asks the
 * server for its time; until the answer arrives (or when it fails) the device clock is used.
 * stopTimer() ends the session: the next getInstance() syncs again.
 */
public class ServerTimerHelper implements OnAPIResponseListener {

    private static final String TAG = "ServerTimerHelper";
    private static final String SYNC_TAG = "server_timer_sync";
    private static ServerTimerHelper instance;
    private long offsetMillis;
    private DashboardManager manager;

    private ServerTimerHelper() {
        try {
            manager = new DashboardManager(new DashboardParser(), this);
            manager.getCurrentTimeFromServer(SYNC_TAG);
        } catch (Exception e) {
            MLog.e(TAG, "server time not requested: " + e);
        }
    }

    public static synchronized ServerTimerHelper getInstance() {
        if (instance == null) {
            instance = new ServerTimerHelper();
        }
        return instance;
    }

    /** Now, by the server's clock, in milliseconds since the epoch. */
    public long getCurrentTimeInMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }

    public void stopTimer() {
        synchronized (ServerTimerHelper.class) {
            if (manager != null) {
                manager.cancelRequestByTag(SYNC_TAG);
            }
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        if (data != null && data.isSucceeded() && data.getData() instanceof ServerTimeData) {
            offsetMillis = ((ServerTimeData) data.getData()).getTimeInseconds() * 1000L - System.currentTimeMillis();
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        MLog.e(TAG, "server time unreadable: " + e.getMessage());
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        MLog.e(TAG, "server time failed: " + message);
    }
}
