/*
 * A plain mutable bean for one notification: every field has a getter and a setter, no setter
 * checks what it is given, and a field that was never set reads as null, 0 or false. The weekday
 * and time-of-day fields are kept apart from year, month and date, and nothing here checks that
 * the two groups describe the same moment.
 */
package model;

/**
 * One stored local notification: its text, its time fields and whether it repeats weekly. Month is
 * zero-based, as in Calendar.
 */
public class LocalNotification {
    private String title;
    private String message;
    /**
     * Weekday and time of day; the class keeps no rule tying these to year, month and date below.
     */
    private int dayOfWeek;
    private int hour;
    private int minutes;
    private int second;
    private String soundName;
    private String attachmentName;
    /**
     * One String; nothing in this class parses or builds it.
     */
    private String userInfo;
    /**
     * A plain int with no reserved value here; an unset field also reads 0, so 0 cannot be told
     * apart from "never set".
     */
    private int summaryNotificationId;
    private int year;
    /**
     * Zero-based, so 0 is January and 11 is December; date is stored as given.
     */
    private int month;
    private int date;
    private boolean repeat;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public int getSummaryNotificationId() {
        return summaryNotificationId;
    }

    public void setSummaryNotificationId(int summaryNotificationId) {
        this.summaryNotificationId = summaryNotificationId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    /**
     * The boolean getter takes the "is" form, so it is isRepeat and not getRepeat.
     */
    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
