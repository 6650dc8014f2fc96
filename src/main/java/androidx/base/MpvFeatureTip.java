/*
 * Plain holder of the six texts one feature-tip dialog shows; the note label and note may be null,
 * as they are in PIN_TIP.
 */
package androidx.base;

/** The text of one mpv feature tip (MpvFeatureTipDialog). */
public class MpvFeatureTip {
    public String title, summary, detailLabel, detail, noteLabel, note;

    public MpvFeatureTip(String title, String summary, String detailLabel, String detail, String noteLabel, String note) {
        this.title = title;
        this.summary = summary;
        this.detailLabel = detailLabel;
        this.detail = detail;
        this.noteLabel = noteLabel;
        this.note = note;
    }
}
