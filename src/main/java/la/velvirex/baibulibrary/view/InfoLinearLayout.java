/*
 * Compound labelled input row that inflates a title TextView, an EditText and a clear button,
 * configured from XML attributes. The two-argument constructor first reads the attributes into
 * fields and then builds the views from them, so setAttributes must run before initialize. Focus
 * and text-change callbacks share the hasFoucs flag to decide when the clear button shows. Saved
 * state is kept per instance in a Bundle holding the text rather than through the child views.
 */
package la.velvirex.baibulibrary.view;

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

import la.velvirex.baibulibrary.R;
import la.velvirex.baibulibrary.util.SystemUtil;
import la.velvirex.baibulibrary.util.ToastUtil;

/**
 * @Description 自定义信息展示组件，一些基本信息用于展示
 */
public class InfoLinearLayout extends LinearLayout implements TextWatcher, View.OnFocusChangeListener{
    //用于展示标题
    private TextView titleTv;
    //用于展示可编辑的内容
    private EditText contentEt;
    //内容可编辑时展示删除内容的按钮
    private ImageView delEtBtn;
    //标题显示值
    private String titleValue;
    //显示值提示信息
    private String contentValueHint;
    //显示值行数
    private int lineNumber = 1;
    //显示值最大长度
    private int contentLength = 100;
    //该组件是否可以编辑
    private boolean isEditable = true;
    //显示值颜色
    private ColorStateList contentValueColor = ColorStateList.valueOf(Color.BLACK);

    /**
     * Mirrors the EditText focus so afterTextChanged only toggles the clear button while the field
     * is focused.
     */
    private boolean hasFoucs = false;

    //上下文
    private Context mContext;

    /**
     * This constructor only calls super, so the child views stay null; getText then returns null,
     * and the methods that use contentEt or delEtBtn directly would throw.
     */
    public InfoLinearLayout(Context context) {
        super(context);
    }

    public InfoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setAttributes(attrs);
        initialize();
    }

    private void setAttributes(AttributeSet attrs) {
        TypedArray attributesArray = getContext().obtainStyledAttributes(attrs, R.styleable.InfoLinearLayout);
        try {
            titleValue = attributesArray.getString(R.styleable.InfoLinearLayout_titleValue);
            contentValueHint = attributesArray.getString(R.styleable.InfoLinearLayout_contentValueHint);
            lineNumber = attributesArray.getInt(R.styleable.InfoLinearLayout_lineNumber, 1);
            contentLength = attributesArray.getInt(R.styleable.InfoLinearLayout_contentLength, 100);
            isEditable = attributesArray.getBoolean(R.styleable.InfoLinearLayout_isEditable, true);
            // Returns null when the attribute is absent; initialize then falls back to black.
            contentValueColor = attributesArray.getColorStateList(R.styleable.InfoLinearLayout_contentValueColor);
        } finally {
            // The TypedArray must be recycled even if a read throws, hence the finally block.
            attributesArray.recycle();
        }
    }

    private void initialize() {
        // In the layout editor the inflation is skipped, so all view fields stay null there.
        if (!isInEditMode()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.info_linearlayout, this);
            //实例化标题和内容显示值组件
            titleTv = (TextView) view.findViewById(R.id.titleName);
            contentEt = (EditText) view.findViewById(R.id.valueEt);
            delEtBtn = (ImageView) view.findViewById(R.id.et_icon_delete);
            //初始化组件值
            titleTv.setText(titleValue);
            contentEt.setHint(contentValueHint);
            // Caps input at contentLength characters, 100 by default.
            contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(contentLength)});
            // A value of 1 forces single-line input; any other value only limits the visible
            // lines.
            if (1 == lineNumber) {
                contentEt.setSingleLine(true);
            } else {
                contentEt.setMaxLines(lineNumber);
            }
            //设置该组件是否可以编辑状态
            setIsEditable(isEditable);
            //字体颜色
            contentEt.setTextColor(contentValueColor != null ? contentValueColor : ColorStateList.valueOf(Color.BLACK));
            // Read-only rows never register the listeners, so their clear button is never shown by
            // this class.
            if (isEditable) {
                contentEt.addTextChangedListener(this);
                contentEt.setOnFocusChangeListener(this);
                delEtBtn.setOnClickListener(new DelBtnClickListener());
            }
        }
    }

    /**
     * 设置组件值
     * @param text
     */
    public void setText(String text) {
        if (null != contentEt) {
            contentEt.setText(text);
        }
    }

    /**
     * 获取组件值
     * @return
     */
    public String getText() {
        String result = null;
        if (null != contentEt) {
            result = contentEt.getText().toString();
        }

        return result;
    }

    /**
     * 每个组件的输入框都是 valueEt：输入值随本组件的 id 保存和恢复，旋转或恢复后各组件显示自己的值
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Children's own state is not dispatched, so the text travels only through the Bundle
        // built in onSaveInstanceState.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The parent state is nested under "super" so onRestoreInstanceState can pass it back
        // unchanged.
        state.putParcelable("super", super.onSaveInstanceState());
        state.putString("text", getText());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having come from onSaveInstanceState above.
        super.onRestoreInstanceState(((Bundle) state).getParcelable("super"));
        // Restoring calls setText, which fires afterTextChanged; the clear button changes only if
        // the field is focused at that moment.
        setText(((Bundle) state).getString("text"));
    }

    public EditText getEditText(){
        return contentEt;
    }

    /**
     * 设置内容是否可编辑
     * @param status
     */
    public void setIsEditable(boolean status) {

        // Calls contentEt directly, so it needs initialize to have run first.
        contentEt.setEnabled(status);
    }

    /**
     * 根据显示值是否有数据设置删除按钮是否显示，参数不参与判断
     */
    public void setDelVisibleStatus(boolean status) {
        //如果显示值有数据，即显示出清空按钮
        setDisplayDelBtnStatus(contentEt.getText().length() > 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        //如果显示值有数据，即显示出清空按钮
        if(hasFoucs) {
            // Shows the button when text is present and hides it when the field becomes empty,
            // e.g. after the clear button empties it.
            if (editable.length() > 0) {
                setDisplayDelBtnStatus(true);
            } else {
                setDisplayDelBtnStatus(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }
    /**
     * 设置删除按钮是否显示
     * @param status
     */
    public void setDisplayDelBtnStatus(boolean status) {
        if (status) {
            delEtBtn.setVisibility(View.VISIBLE);
        } else {
            delEtBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
            // On gaining focus the button follows the current text length, so a prefilled value
            // shows it at once.
            this.hasFoucs = hasFocus;
            if (this.hasFoucs) {
                setDisplayDelBtnStatus(contentEt.getText().length() > 0 ? true : false);
            } else {//失去焦点，所有情况，不让＂清空＂按钮展示
                setDisplayDelBtnStatus(false);
            }
    }

    /**
     * 删除输入框内容按钮监听
     */
    public class DelBtnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            //设置显示值为空
            contentEt.setText(null);
            contentEt.setFocusable(true);
            contentEt.setFocusableInTouchMode(true);
            contentEt.requestFocus();
            contentEt.findFocus();
            // The cast requires the view's context to be an Activity; any other context type
            // throws ClassCastException.
            SystemUtil.KeyBoardOpen((Activity)getContext(), contentEt);
        }
    }

    /**
     * Copies the whole field text to the clipboard and shows a confirmation toast.
     */
    public class EditTextLongClick implements OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {
            String editTextContent = contentEt.getText().toString();
            ClipboardManager copy = (ClipboardManager) getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            copy.setText(editTextContent);
            ToastUtil.showToastShort(getContext(),"已复制到剪贴板");
            // Returning false leaves the long click unconsumed, so other long-press handling on
            // the view still runs.
            return false;
        }
    }
}
