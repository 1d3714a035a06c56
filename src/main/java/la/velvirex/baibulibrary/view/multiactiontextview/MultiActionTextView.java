/*
 * Makes ranges of text clickable in two steps: addActionOnTextViewWithoutLink attaches a
 * ClickableSpan for each InputObject, and setSpannableText shows the builder with
 * LinkMovementMethod installed. Without the movement method, taps never reach the spans.
 */
package la.velvirex.baibulibrary.view.multiactiontextview;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 给 TextView 的一段段文字加上各自的点击动作
 */
public class MultiActionTextView {

    /**
     * 在 inputObject 的文字上，从 startSpan 到 endSpan 加一个点击片段，点击时回调其监听
     */
    public static void addActionOnTextViewWithoutLink(final InputObject inputObject) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener is looked up at click time; if it is null the tap is ignored.
                MultiActionTextviewClickListener listener = inputObject.getMultiActionTextviewClickListener();
                if (listener != null) {
                    listener.onTextClick(inputObject);
                }
            }
        };
        // Exclusive at both ends, so text later inserted at either boundary is not part of the
        // clickable range.
        inputObject.getStringBuilder().setSpan(clickableSpan, inputObject.getStartSpan(),
                inputObject.getEndSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 显示带点击片段的文字；片段以 linkColor 显示，并能响应点击
     */
    public static void setSpannableText(TextView textView, SpannableStringBuilder stringBuilder, int linkColor) {
        textView.setText(stringBuilder);
        // ClickableSpan draws its text in the view's link colour, so this sets the colour of every
        // clickable range.
        textView.setLinkTextColor(linkColor);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
