/*
 * A one-line text row with an optional upper separator. It inflates view_property and reads the
 * OptionButton attributes for the initial text and separator visibility; setText renders HTML
 * markup.
 */
package com.velvirex.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;

public class PropertyView extends LinearLayout {
    private View sepDown;
    TextView tv;
    private View sepUpper;

    public PropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_property, this, true);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptionButton);

        tv = (TextView) findViewById(R.id.tv);
        sepUpper = findViewById(R.id.sepUpper);
        sepDown = findViewById(R.id.sepDown);

        final String text = a.getString(R.styleable.OptionButton_optionText);
        if (null != text) {
            tv.setText(text);
        }

        // Because the default is true, the upper separator stays hidden unless
        // optionUpperInvisible is set to false.
        boolean upperInvisible = a.getBoolean(R.styleable.OptionButton_optionUpperInvisible, true);
        sepUpper.setVisibility(upperInvisible ? GONE : VISIBLE);
    }

    public void setText(String formatAmount) {
        // Tags are interpreted, so "<b>12.00</b>" shows bold; the attribute text set in the
        // constructor is shown as plain text.
        tv.setText(Html.fromHtml(formatAmount));
    }
}
