/*
 * Turns activity lifecycle calls and app events into EventWrapper records. Session start and end
 * records go to sessionSender, while page views, page stays, hourly event counts, active times and
 * custom events go to eventSender. Session bookkeeping lives in shared preferences
 * (session_start_time, last_resume_time, last_pause_time, version_code, session_activities), so
 * sessions span activities and process restarts. handlePause schedules pauseTimeoutTask on a
 * background handler thread after pauseTimeout ms; a resume inside that window removes it, while a
 * later resume either continues the session or closes it and opens a new one. Event counts and
 * active times are grouped by clock hour through nextHour.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.EventWrapper;
import com.evrovan.plus.model.data.ActiveTimeData;
import com.evrovan.plus.model.data.ActivityData2;
import com.evrovan.plus.model.data.CustomEventData;
import com.evrovan.plus.model.data.EventCountData;
import com.evrovan.plus.model.data.PageViewData;
import com.evrovan.plus.model.data.SessionData;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.PrefUtil;
import com.evrovan.plus.util.TaskRunner;
import com.evrovan.plus.util.VersionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeReporter {
    private static final String logTag = RealTimeReporter.class.getCanonicalName();
    /**
     * End of the current event-count hour; 0 until the first resume or flush sets it.
     */
    private static long eventCountEndTime;
    private static long lastActiveTime;
    /**
     * End of the hour in which the last active timestamp was recorded; onActive records a new
     * timestamp only once this is passed.
     */
    private static long activeWindowEnd;
    private static RealTimeReporter instance;
    /**
     * Milliseconds a pause waits before flushing; a resume sooner than this cancels the flush.
     */
    private static long pauseTimeout = 3000;
    /**
     * Guarded by synchronized(this) and swapped out whole on flush, so counting can go on while a
     * full map is reported.
     */
    private Map<String, Integer> eventCounts = new HashMap();
    /**
     * Null until loadState restores it from preferences.
     */
    private List<Long> activeTimes = null;
    /**
     * When true, each activity's duration is appended to session_activities and attached to the
     * session-end record.
     */
    private boolean recordActivities = false;
    private final Map<String, Long> resumeTimes = new HashMap();
    private Handler handler = null;
    /**
     * Runs on the RTReportTimer thread once a pause has lasted pauseTimeout without a resume,
     * closing the open count hour and pushing queued events.
     */
    private TaskRunner.Task pauseTimeoutTask = new TaskRunner.Task() {
        @Override
        public void execute() {
            long now = System.currentTimeMillis();
            flushEventCounts(now);
            RealTimeReporter.this.eventSender.sendEvents();
        }
    };
    private DeviceIdProvider sessionSender;
    private DeviceIdProvider eventSender;
    private String appVersion;

    private RealTimeReporter(Context context) {
        this.appVersion = DeviceHelper.getInfo(context).getAppVer();
        this.sessionSender = DeviceIdProvider.getInstance(context);
        this.eventSender = EventStore.getStore(context);
        HandlerThread handlerThread = new HandlerThread("RTReportTimer");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Truncates to the hour and adds one, using the Calendar MINUTE, SECOND, MILLISECOND and
     * HOUR_OF_DAY fields; for example 10:25:30.500 becomes 11:00:00.000, and 23:40 rolls over to
     * 00:00 of the next day.
     */
    static long nextHour(long timeStamp) {
        long result;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        cal.clear(12);
        cal.clear(13);
        cal.clear(14);
        cal.add(11, 1);
        result = cal.getTimeInMillis();
        return result;
    }

    /**
     * Only the first caller's context is used to build the single instance.
     */
    public static synchronized RealTimeReporter getInstance(Context context) {
        if (instance == null) {
            instance = new RealTimeReporter(context);
        }
        return instance;
    }

    private void reportPageView(String page, long resumeTime, long pauseTime) {
        PageViewData data = new PageViewData();
        data.start = resumeTime;
        // Gap since the previous pause, or 0 when none is stored; resume at 10000 after a pause at
        // 7000 gives 3000.
        data.interval = pauseTime > 0 ? resumeTime - pauseTime : 0;
        data.page = page;
        this.eventSender.addEvent(new EventWrapper(2, resumeTime, this.appVersion, data));
        this.eventSender.sendEvents();
    }

    private void initEventCountEnd(long now) {
        if (eventCountEndTime == 0) {
            eventCountEndTime = nextHour(now);
        }
    }

    /**
     * Restores each value only while it is still unset. With no stored active time, the window end
     * becomes an hour in 1970, so the first onActive always records.
     */
    private void loadState(Context context) {
        if (lastActiveTime == 0) {
            lastActiveTime = PrefUtil.getLong(context, "last_active_time", 0);
        }
        if (activeWindowEnd == 0) {
            activeWindowEnd = nextHour(lastActiveTime);
        }
        if (this.activeTimes == null) {
            String active = PrefUtil.getString(context, "active_time", null);
            if (active != null) {
                this.activeTimes = (List) JsonUtil.fromJson(active, new TypeToken<ArrayList<Long>>() {
                }.getType());
            }
            if (this.activeTimes == null) {
                this.activeTimes = new ArrayList();
            }
        }
    }

    private void reportPageStay(String page, long resumeTime, long pauseTime) {
        PageViewData data = new PageViewData();
        data.start = pauseTime;
        // handlePause passes its pause time as resumeTime and the stored last resume as pauseTime,
        // so start is the last resume and duration is the time spent on the page; resumed at 5000
        // and paused at 9000 gives start 5000, duration 4000.
        data.duration = resumeTime - pauseTime;
        data.page = page;
        this.eventSender.addEvent(new EventWrapper(3, resumeTime, this.appVersion, data));
        this.eventSender.sendEvents();
    }

    /**
     * Does not send the batch; callers such as pauseTimeoutTask call sendEvents afterwards.
     */
    private void flushEventCounts(long now) {
        Map<String, Integer> eventsToReport = null;
        synchronized (this) {
            if (this.eventCounts.size() > 0) {
                eventsToReport = this.eventCounts;
                this.eventCounts = new HashMap();
            }
        }
        if (eventsToReport != null) {
            EventCountData data = new EventCountData();
            data.counts = eventsToReport;
            // Marks the batch as the hour ending at the old bucket end, 3600000 ms earlier.
            data.start = eventCountEndTime - 3600000;
            this.eventSender.addEvent(new EventWrapper(5, now, this.appVersion, data));
        }
        eventCountEndTime = nextHour(now);
        Logger2.debug(logTag, new StringBuilder("endEventCounts at: ").append(now).toString());
    }

    private void handleResume(Context context, long timeStamp) {
        initEventCountEnd(timeStamp);
        String pageName = context.getClass().getName();
        android.content.SharedPreferences.Editor editor;
        SharedPreferences pref = PrefUtil.getPreferences(context);
        if (pref == null) {
            throw new RuntimeException(new StringBuilder("pref == null in ").append(pageName).append(" at ").append(timeStamp).toString());
        }
        this.resumeTimes.put(pageName, Long.valueOf(timeStamp));
        Logger2.debug(logTag, "onResume for " + pageName);
        editor = pref.edit();
        if (pref.getLong("activate_time", 0) == 0) {
            editor.putLong("activate_time", timeStamp);
        }
        int prevVersion = pref.getInt("version_code", 0);
        int currentVersion = VersionUtil.getVersionCode(context);
        // After an upgrade the session keys are removed and committed, so the reads below see 0
        // and a new session starts without an end record for the old one.
        if (prevVersion != 0 && currentVersion != prevVersion) {
            Logger2.info(logTag, "restart session after upgrade in " + pageName);
            editor.putInt("version_code", currentVersion);
            editor.remove("session_start_time");
            editor.remove("last_resume_time");
            editor.remove("last_pause_time");
            if (this.recordActivities) {
                editor.remove("session_activities");
            }
            editor.commit();
        }
        long sessionStart = pref.getLong("session_start_time", 0);
        long lastPause = pref.getLong("last_pause_time", 0);
        reportPageView(pageName, timeStamp, lastPause);
        // Resume within pauseTimeout of the last pause cancels the pending flush and keeps the
        // session; a gap between that and the session timeout just continues it; a longer gap
        // closes the old session and opens a new one.
        if (lastPause + pauseTimeout > timeStamp) {
            handler.removeCallbacks(this.pauseTimeoutTask);
        } else if (lastPause + SogouPlus.getSessionTimeout() < timeStamp) {
            if (lastPause > 0) {
                // The closed session is measured to its last pause, not to this resume.
                long sessionTime = lastPause - sessionStart;
                Logger2.debug(logTag, new StringBuilder("End last session in ").append(pageName).append(". last session time: ").append(sessionTime / 1000).append("s").toString());
                SessionData data = new SessionData();
                data.start = sessionStart;
                data.duration = sessionTime;
                if (this.recordActivities) {
                    data.activities = new ArrayList();
                    String activitiesStr = pref.getString("session_activities", "");
                    if (!TextUtils.isEmpty(activitiesStr)) {
                        editor.remove("session_activities");
                        // Activities are stored as comma-joined JSON objects, so brackets are
                        // added to parse them as a list.
                        data.activities = (List) JsonUtil.fromJson(new StringBuilder("[").append(activitiesStr).append("]").toString(), new TypeToken<List<ActivityData2>>() {
                        }.getType());
                    }
                }
                this.sessionSender.addEvent(new EventWrapper(1, timeStamp, this.appVersion, data));
            }
            Logger2.debug(logTag, new StringBuilder("Start new session in ").append(pageName).append(". start at: ").append(timeStamp / 1000).append("s").toString());
            editor.putLong("session_start_time", timeStamp);
            SessionData sessionData = new SessionData();
            sessionData.start = timeStamp;
            sessionData.interval = lastPause > 0 ? timeStamp - lastPause : 0;
            this.sessionSender.addEvent(new EventWrapper(0, timeStamp, this.appVersion, sessionData));
        } else {
            Logger2.debug(logTag, new StringBuilder("Continue last session in ").append(pageName).append(", start from ").append(sessionStart).toString());
        }
        if (prevVersion == 0) {
            editor.putInt("version_code", currentVersion);
        }
        editor.putLong("last_resume_time", timeStamp);
        // Writing the resume time as last pause too means a later resume measures its gap from
        // here even if no pause is ever recorded.
        editor.putLong("last_pause_time", timeStamp);
        editor.commit();
        this.sessionSender.onResume(timeStamp);
    }

    private void handlePause(Context context, long timeStamp) {
        // Scheduled before anything else; the next resume removes it if it comes within
        // pauseTimeout.
        handler.postDelayed(this.pauseTimeoutTask, pauseTimeout);
        String pageName = context.getClass().getName();
        android.content.SharedPreferences.Editor editor;
        SharedPreferences pref = PrefUtil.getPreferences(context);
        if (pref == null) {
            throw new RuntimeException(new StringBuilder("pref == null in ").append(pageName).append(" at ").append(timeStamp).toString());
        }
        // With no stored resume the default equals timeStamp, giving a stay of 0.
        reportPageStay(pageName, timeStamp, pref.getLong("last_resume_time", timeStamp));
        editor = pref.edit();
        editor.putLong("last_resume_time", timeStamp);
        editor.putLong("last_pause_time", timeStamp);
        editor.commit();
        // Keyed by activity class name; a pause without a matching resume in this process logs and
        // stops here.
        Long st = this.resumeTimes.remove(pageName);
        if (st == null) {
            Logger2.error(logTag, "activity start time not set in " + pageName);
            return;
        }
        long activityTime = timeStamp - st.longValue();
        Logger2.debug(logTag, "onPause for " + pageName + ", duration:" + (activityTime / 1000));
        if (this.recordActivities) {
            ActivityData2 activity = new ActivityData2(pageName, activityTime);
            String oldActivities = pref.getString("session_activities", "");
            if (!TextUtils.isEmpty(oldActivities)) {
                // Keeps the stored string a comma-separated run of JSON objects, the form
                // handleResume wraps in brackets.
                oldActivities = new StringBuilder(oldActivities).append(",").toString();
            }
            String activities = new StringBuilder(oldActivities).append(JsonUtil.toJson(activity)).toString();
            editor.remove("session_activities");
            editor.putString("session_activities", activities);
            editor.commit();
        }
    }

    /**
     * Swaps the list under its own lock and drops the stored copy, then always asks eventSender to
     * send, even with nothing new.
     */
    private void flushActiveTimes(Context context, long now) {
        List<Long> times = null;
        synchronized (this.activeTimes) {
            if (this.activeTimes.size() > 0) {
                times = this.activeTimes;
                this.activeTimes = new ArrayList();
                PrefUtil.remove(context, "active_time");
            }
        }
        if (times != null) {
            ActiveTimeData data = new ActiveTimeData();
            data.active = times;
            this.eventSender.addEvent(new EventWrapper(9, now, this.appVersion, data));
        }
        this.eventSender.sendEvents();
    }

    public void reportLog(Context page, int level, String tag, String msg, long now) {
        Map<String, String> attribs = new HashMap();
        attribs.put("level", String.valueOf(level));
        attribs.put("tag", tag);
        attribs.put("msg", msg);
        // Log lines travel as custom events named pluslog with level, tag and msg attributes.
        reportEvent(page, "pluslog", attribs, now);
    }

    public void onResume(Context page, long now) {
        handleResume(page, now);
    }

    public void countEvent(Context page, String eventName, long now) {
        String pageName = page.getClass().getName();
        Logger2.debug(logTag, "onEvent with " + eventName + " in " + pageName + ". at: " + (now / 1000) + "s");
        // The hour rolls over lazily: the first event after the bucket end flushes the old counts
        // before this one is added.
        if (now >= eventCountEndTime) {
            flushEventCounts(now);
        }
        synchronized (this) {
            Integer times = this.eventCounts.get(eventName);
            this.eventCounts.put(eventName, times == null ? Integer.valueOf(1) : Integer.valueOf(times.intValue() + 1));
        }
    }

    public void reportEvent(Context page, String eventName, Map<String, String> attribs, long now) {
        String pageName = page.getClass().getName();
        Logger2.debug(logTag, "onEvent with " + eventName + " in " + pageName + ". at: " + (now / 1000) + "s");
        CustomEventData data = new CustomEventData();
        data.id = eventName;
        data.attribs = attribs;
        this.eventSender.addEvent(new EventWrapper(10, now, this.appVersion, data));
        this.eventSender.sendEvents();
    }

    public void onPause(Context page, long now) {
        handlePause(page, now);
    }

    public void onActive(Context page, long timeStamp) {
        String pageName = page.getClass().getName();
        Logger2.debug(logTag, "onActive in " + pageName + ". at: " + (timeStamp / 1000) + "s");
        loadState(page);
        // A timestamp is recorded once per hour, or when the clock moved backwards; active at
        // 10:05 is recorded with a window end of 11:00, 10:40 is not, and 11:02 is.
        if (timeStamp >= activeWindowEnd || timeStamp < lastActiveTime) {
            activeWindowEnd = nextHour(timeStamp);
            this.activeTimes.add(Long.valueOf(timeStamp));
            PrefUtil.putString(page, "active_time", JsonUtil.toJson(this.activeTimes));
        }
        lastActiveTime = timeStamp;
        PrefUtil.putLong(page, "last_active_time", lastActiveTime);
        // Flushes on every call, so recorded timestamps are sent straight away rather than
        // collected.
        flushActiveTimes(page, timeStamp);
    }
}
