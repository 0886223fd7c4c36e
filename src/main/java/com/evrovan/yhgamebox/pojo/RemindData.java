package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * One recurring in-game event of a game: weekday text, time text and what happens.
 */
public class RemindData implements Serializable {
    private String remindWeek;
    private String remindTime;
    private String description;

    public String getRemindWeek() {
        return remindWeek;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getDescription() {
        return description;
    }
}
