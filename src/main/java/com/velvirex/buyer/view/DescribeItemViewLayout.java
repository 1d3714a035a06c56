/*
 * A labeled text-input row that inflates describe_item_view into itself. It sets the title, hint,
 * length limit, line count, enabled state and text colour from XML attributes. When editable, it
 * listens to its own field's text and focus, so a clear button shows only while the field is
 * focused and non-empty. The clear button empties the field, refocuses it and opens the keyboard.
 * The row saves and restores its text itself in a Bundle.
 */
package com.velvirex.buyer.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;

import la.velvirex.baibulibrary.util.SystemUtil;

public class DescribeItemViewLayout extends LinearLayout implements TextWatcher, View.OnFocusChangeListener {

    private TextView titleTv;
    private EditText contentEt;

    private Context mContext;
    /**
     * The defaults here are kept when the matching XML attribute is absent; contentLength is the
     * maximum number of characters, enforced by a LengthFilter.
     */
    private int lineNumber = 1;
    private int contentLength = 100;
    private boolean isEditable = true;
    private String titleValue;
    private String contentValueHint;
    /**
     * setAttributes overwrites this with getColorStateList, which yields null when the attribute
     * is absent; initialize then falls back to black.
     */
    private ColorStateList contentValueColor = ColorStateList.valueOf(Color.BLACK);
    private ImageView delEtBtn;
    /**
     * Gates afterTextChanged so that text set from code while the field is unfocused leaves the
     * clear button hidden.
     */
    private boolean hasFoucs = false;

    /**
     * Built in code this way, nothing is inflated and the view fields stay null; setText and
     * getText check for that.
     */
    public DescribeItemViewLayout(Context context) {
        super(context);
    }

    public DescribeItemViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setAttributes(attrs);
        initialize();
    }

    private void setAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DescribeItemView);
        try {
            titleValue = typedArray.getString(R.styleable.DescribeItemView_titleValue);
            contentValueHint = typedArray.getString(R.styleable.DescribeItemView_contentValueHint);
            lineNumber = typedArray.getInt(R.styleable.DescribeItemView_lineNumber, 1);
            contentLength = typedArray.getInt(R.styleable.DescribeItemView_contentLength, 100);
            isEditable = typedArray.getBoolean(R.styleable.DescribeItemView_isEditable, true);
            contentValueColor = typedArray.getColorStateList(R.styleable.DescribeItemView_contentValueColor);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            typedArray.recycle();
        }

    }

    private void initialize() {
        // In the layout-editor preview nothing is inflated, so the child view fields stay null.
        if(isInEditMode()) return;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View describeItemView = inflater.inflate(R.layout.describe_item_view, this);

        titleTv = (TextView) describeItemView.findViewById(R.id.titleName);
        contentEt = (EditText) describeItemView.findViewById(R.id.valueEt);
        delEtBtn = (ImageView) describeItemView.findViewById(R.id.et_icon_delete);

        titleTv.setText(titleValue);
        contentEt.setHint(contentValueHint);


        // This replaces any filters set in the layout with just the length limit.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(contentLength);
        contentEt.setFilters(filterArray);

        // A lineNumber of 1 makes the field single-line; any other value, for example 3, caps its
        // height at that many lines.
        if (1 == lineNumber) {
            contentEt.setSingleLine(true);
        } else {
            contentEt.setMaxLines(lineNumber);
        }
        setIsEditable(isEditable);
        contentEt.setTextColor(contentValueColor != null ? contentValueColor : ColorStateList.valueOf(Color.BLACK));
        // Listeners are attached only if the row is editable at inflation; a later
        // setIsEditable(true) does not add them.
        if (isEditable) {
            contentEt.addTextChangedListener(this);
            contentEt.setOnFocusChangeListener(this);
            delEtBtn.setOnClickListener(new DelBtnClickListener());
        }
    }

    public void setText(String value) {
        if (contentEt != null)
            contentEt.setText(value);
    }

    public String getText() {
        // Returns null before inflation, and "" for an empty field.
        String contentValue = null;
        if (contentEt != null) {
            contentValue = contentEt.getText().toString();
        }
        return contentValue;
    }

    /**
     * Every row's field is valueEt: its text is saved and restored under this row's own id, so
     * after a rotation or a restore each row shows its own text.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The keys "super" and "text" must match those read in onRestoreInstanceState.
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putString("text", getText());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(((Bundle) state).getParcelable("super"));
        // Restoring goes through setText, so afterTextChanged runs with the restored text.
        setText(((Bundle) state).getString("text"));
    }

    public EditText getEditText() {
        return contentEt;
    }

    public void setIsEditable(boolean status){
        contentEt.setEnabled(status);
    }

    public void setDelVisibleStatus(boolean status){
        // The status argument is not used; visibility follows whether the field holds any text.
        boolean delIconStatus = contentEt.getText().length() > 0;
        setDisplayDelBtnStatus(delIconStatus);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (hasFoucs){
            boolean delIconStatus = s.length() > 0;
            setDisplayDelBtnStatus(delIconStatus);
        }
    }

    public void setDisplayDelBtnStatus(boolean status){
        if (status){
            delEtBtn.setVisibility(VISIBLE);
        }else {
            delEtBtn.setVisibility(GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hasFoucs = hasFocus;
        if (hasFoucs){
            boolean delIconStatus = contentEt.getText().length() > 0;
            setDisplayDelBtnStatus(delIconStatus);
        }else{
            // Losing focus always hides the clear button, whatever the text.
            setDisplayDelBtnStatus(false);
        }
    }

    public class EditTextLongClick implements OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {
            // Copies the whole field text; returning false lets the default long-press handling
            // still run.
            String editTextContent = contentEt.getText().toString();
            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(editTextContent);
            return false;
        }
    }

    public class DelBtnClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            contentEt.setText(null);
            // move cursor to focus position
            contentEt.setFocusable(true);
            // In touch mode, requestFocus succeeds only on a view that is focusable in touch mode,
            // so this is set first. The keyboard call below casts the context, so the row must
            // live in an Activity.
            contentEt.setFocusableInTouchMode(true);
            contentEt.requestFocus();
            contentEt.findFocus();
            //open the keyboard
            SystemUtil.KeyBoardOpen((Activity) getContext(),contentEt);
        }
    }
}
