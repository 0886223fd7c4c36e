package com.evrovan.yhgamebox.stat;

import java.util.Date;

/**
 * A pingback kept for a later upload (PING_BACK_EVENT via PingBackEventDao): content is the
 * event's parameter map as ApkInstaller.mapToString writes it, timestamp when it was stored.
 */
public class PingBackEvent {
    private Long id;
    private String event_id;
    private String content;
    private Date timestamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
