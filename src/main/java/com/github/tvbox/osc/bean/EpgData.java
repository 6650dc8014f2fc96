/*
 * Holds one programme entry: a title and start and end clock strings from JSON, plus epoch-ms
 * times and a selected flag. Epg.bindTimes fills the times by prefixing its date to each clock
 * string and parsing the result. isInRange, isFuture and Epg's lookups then compare those times
 * with now. Equality ignores the times and the flag, which lets Epg drop duplicate entries.
 */
package com.github.tvbox.osc.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class EpgData {

    @SerializedName("title")
    private String title;
    @SerializedName("start")
    private String start;
    @SerializedName("end")
    private String end;

    /**
     * These are epoch ms set by bindTimes or the setters; they stay 0 until bound or when parsing
     * fails.
     */
    private long startTime;
    private long endTime;
    private boolean selected;

    /**
     * "yyyy-MM-dd HH:mm" is 16 characters, so a longer value tries the pattern with seconds first
     * and then the minute pattern. Parsing uses the default time zone, and any failure gives 0.
     */
    private static long parseDateTime(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        String[] patterns = value.length() > 16
                ? new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}
                : new String[]{"yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                format.setTimeZone(TimeZone.getDefault());
                Date date = format.parse(value);
                if (date != null) return date.getTime();
            } catch (Throwable ignore) {
            }
        }
        return 0;
    }

    /**
     * An end earlier than start means the programme crosses midnight, so one day of 86,400,000 ms
     * is added. Start 23:30 and end 00:30 parse 23 hours apart the wrong way; after the shift, end
     * is 1 hour after start.
     */
    public void bindTimes(String date) {
        startTime = parseDateTime(date + " " + getStart());
        endTime = parseDateTime(date + " " + getEnd());
        if (endTime > 0 && startTime > 0 && endTime < startTime) endTime += 86400000L;
    }

    /**
     * Both ends are inclusive. An unbound entry never matches, because an end of 0 is always
     * before now.
     */
    public boolean isInRange() {
        long now = System.currentTimeMillis();
        return startTime <= now && now <= endTime;
    }

    /**
     * This returns "" without a title, the title alone when there are no times, and otherwise
     * "start ~ end  title" with two spaces.
     */
    public String format() {
        if (getTitle().isEmpty()) return "";
        if (getStart().isEmpty() && getEnd().isEmpty()) return getTitle();
        return getStart() + " ~ " + getEnd() + "  " + getTitle();
    }

    /**
     * Only title, start and end are compared, so the same programme with different bound times or
     * selection counts as equal; Epg.bindTimes relies on this to drop duplicates.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof EpgData)) return false;
        EpgData other = (EpgData) obj;
        return Objects.equals(getTitle(), other.getTitle())
                && Objects.equals(getStart(), other.getStart())
                && Objects.equals(getEnd(), other.getEnd());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTitle(), getStart(), getEnd());
    }

    /**
     * An unbound start of 0 is never in the future.
     */
    public boolean isFuture() {
        return startTime > System.currentTimeMillis();
    }

    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public String getStart() {
        return TextUtils.isEmpty(start) ? "" : start;
    }

    public String getEnd() {
        return TextUtils.isEmpty(end) ? "" : end;
    }

    /**
     * This returns "" only when both start and end are empty; a single missing side still yields
     * text like "20:00 ~ ".
     */
    public String getTime() {
        if (getStart().isEmpty() && getEnd().isEmpty()) return "";
        return getStart() + " ~ " + getEnd();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
