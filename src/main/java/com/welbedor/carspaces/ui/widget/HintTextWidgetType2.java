/*
 * Builds a horizontal row in code with a fixed label on the left, followed by a vertical divider
 * drawable, and then a single-line value field with an arrow drawable that fills the remaining
 * width. Callers fill the row through setData and setInputText and read it back through
 * getInputText. After setTelType has been called, the value is formatted as a phone number as it
 * changes and is read back as digits only.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class HintTextWidgetType2 extends LinearLayout {
    /**
     * etInput is a plain TextView, so it shows text set by code and does not take keyboard edits
     * on its own.
     */
    private TextView txtHint,etInput;
    /**
     * Only setTelType sets this, and nothing clears it; it makes getInputText strip out every
     * non-digit.
     */
    private boolean isTelType = false;
    public HintTextWidgetType2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public HintTextWidgetType2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HintTextWidgetType2(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        txtHint = new TextView(getContext());
        txtHint.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        txtHint.setPadding(UITools.XW(22),UITools.XW(22),UITools.XW(30),UITools.XW(22));
        Drawable draw = getResources().getDrawable(R.drawable.input_v_line);
        // setCompoundDrawables draws the drawable at the bounds it already has, so without this
        // setBounds call the divider would have zero size.
        draw.setBounds(0,0,UITools.XW(2),UITools.XH(40));
        draw.getBounds().offset(UITools.XW(15),0);
        txtHint.setCompoundDrawables(null,null,draw,null);
        addView(txtHint);

        // WRAP_CONTENT width with weight 1 lets the value field take whatever width the label
        // leaves.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        etInput = new TextView(getContext());
        etInput.setSingleLine();
        etInput.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        etInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,UITools.XH(31));
        etInput.setPadding(0,0,UITools.XW(30),0);
        Drawable arrow =getResources().getDrawable(R.drawable.btn_more_select);
        arrow.setBounds(0,0,UITools.XW(15),UITools.XW(15));
        arrow.getBounds().offset(UITools.XW(15),UITools.XH(10));
        etInput.setCompoundDrawables(null,null,arrow,null);
        addView(etInput,lp);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    public void setInputType(int inputType){
        this.etInput.setInputType(inputType);
    }

    public void setTelType(){
        isTelType = true;
        this.etInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    /**
     * Setting the minimum and maximum to the same count fixes the field at exactly that many
     * lines.
     */
    public void setMinLines(int minLines){
        this.etInput.setMinLines(minLines);
        this.etInput.setMaxLines(minLines);
    }
    public void setData(String key,String hint){
        txtHint.setText(key);
        etInput.setHint(hint);
    }

    public TextView getEditText(){
        return etInput;
    }
    public void setInputText(String text){
        this.etInput.setText(text);
    }

    public String getInputText(){
        // Removes the separators added by the phone formatting watcher; for example, the text
        // "12-34 5" is returned as "12345".
        if(isTelType){
            return this.etInput.getText().toString().replaceAll("[^0-9]", "");
        }
        return this.etInput.getText().toString();
    }
}
