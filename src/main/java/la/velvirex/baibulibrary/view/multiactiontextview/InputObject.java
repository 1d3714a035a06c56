/*
 * Holds one clickable range: the SpannableStringBuilder it lives in, its start and end offsets, an
 * operation type and a click listener. MultiActionTextView reads the builder and offsets when it
 * attaches the span, and reads the listener again on every click, so a listener set later still
 * takes effect. The whole object is passed to the listener, which can use operationType to tell
 * ranges apart.
 */
package la.velvirex.baibulibrary.view.multiactiontextview;

import android.text.SpannableStringBuilder;

/**
 * 一段可点击文字的描述：所在的文字、起止位置、操作类型和点击监听
 */
public class InputObject {

    private SpannableStringBuilder stringBuilder;
    /**
     * Used as setSpan's start and end, so they must satisfy 0 <= start <= end <= text length, or
     * setSpan throws.
     */
    private int startSpan;
    private int endSpan;
    private int operationType;
    private MultiActionTextviewClickListener multiActionTextviewClickListener;

    public SpannableStringBuilder getStringBuilder() {
        return stringBuilder;
    }

    public void setStringBuilder(SpannableStringBuilder stringBuilder) {
        this.stringBuilder = stringBuilder;
    }

    public int getStartSpan() {
        return startSpan;
    }

    public void setStartSpan(int startSpan) {
        this.startSpan = startSpan;
    }

    public int getEndSpan() {
        return endSpan;
    }

    public void setEndSpan(int endSpan) {
        this.endSpan = endSpan;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public MultiActionTextviewClickListener getMultiActionTextviewClickListener() {
        return multiActionTextviewClickListener;
    }

    public void setMultiActionTextviewClickListener(MultiActionTextviewClickListener listener) {
        this.multiActionTextviewClickListener = listener;
    }
}
