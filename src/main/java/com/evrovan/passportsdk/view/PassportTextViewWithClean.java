/*
 * A compound input field: a horizontal LinearLayout that inflates an EditText with a clear icon
 * and a show-password icon, configured from the view's tag. init runs initChildViews, which
 * inflates the layout and applies the tag, and then bindEvents. bindEvents reads the show-password
 * icon's visibility as set by the tag, so the tag decides which of the two icons gets its
 * behaviour wired. The accessors pass through to the inner EditText and clear icon.
 */
package com.evrovan.passportsdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrovan.passportsdk.util.ResourceUtil;

/**
 * tag解释 ：hint文案_操作（psw,phone,none（默认））
 * psw有明文显示功能，phone和none有清空功能
 *
 */
public class PassportTextViewWithClean extends LinearLayout {

    private EditText et = null;
    private ImageView iv = null; // 清空
    private ImageView showPw = null; // 明文显示
    private Context context;
    private int hideIdPsw;
    private int showIdPsw;
    /**
     * True while the password is shown as plain text; it starts false, matching the masked state
     * set for "psw" tags.
     */
    private boolean visable;

    /**
     * 初始化完成后回调
     */
    private void onViewReady() {

    }

    public PassportTextViewWithClean(Context context) {
        super(context);
        init(context, null);
    }

    public PassportTextViewWithClean(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context, attrs);
    }

    public PassportTextViewWithClean(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 初始化全局界面和控件
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        initChildViews(attrs);
        bindEvents();
    }

    /**
     * 初始化子控件
     *
     * @param attrs
     */
    private void initChildViews(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added below with full width and content height.
        View myContents = inflater.inflate(ResourceUtil.getLayoutId(context, "passport_view_cleantextview"), null, false);
        et = (EditText) myContents.findViewById(ResourceUtil.getId(context, "passport_view_cleantextview_et"));
        iv = (ImageView) myContents.findViewById(ResourceUtil.getId(context, "passport_view_cleantextview_iv"));
        showPw = (ImageView) myContents.findViewById(ResourceUtil.getId(context, "passport_view_show_psw"));
        hideIdPsw = ResourceUtil.getDrawableId(context, "passport_icon_psw_hide");
        showIdPsw = ResourceUtil.getDrawableId(context, "passport_icon_psw_show");
        visable = false;
        this.addView(myContents, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        applyTagConfig(attrs);
        onViewReady();
    }

    /**
     * 绑定事件
     */
    private void bindEvents() {
        // Each tap flips the state: from masked, it shows the "show" icon and plain text; tapping
        // again restores the "hide" icon and masking.
        showPw.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (visable) {
                    showPw.setImageResource(hideIdPsw);
                    visable = false;
                } else {
                    showPw.setImageResource(showIdPsw);
                    visable = true;
                }
                setEditTextInputType(visable);
            }
        });
        // Only fields whose show-password icon is not visible get the clear behaviour; after
        // applyTagConfig, that covers "phone" tags and other tags that are not "psw".
        if (showPw.getVisibility() != View.VISIBLE) {
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    et.setText("");
                }
            });
            et.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon is shown only while there is text; INVISIBLE keeps its space
                    // so the field's width does not shift.
                    if (s.length() > 0) {
                        iv.setVisibility(VISIBLE);
                    } else {
                        iv.setVisibility(INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 根据view的tag进行控件的相应配置
     *
     * @param attrs
     */
    private void applyTagConfig(AttributeSet attrs) {
        // The tag comes from layout attributes handled by the superclass constructor; the
        // one-argument constructor has none, so nothing is configured.
        String tag = getTag() == null ? null : getTag().toString();
        if (tag == null)
            return;
        // For example, "Password_psw" gives hint "Password" with masked input and a toggle,
        // "Phone_phone" gives a phone keypad, and "Name" only sets the hint; parts after the
        // second are ignored.
        String[] data = tag.split("_");
        if (data == null)
            return;
        if (data.length > 0) {
            et.setHint(data[0]);
        }

        if (data.length > 1) {
            if ("psw".equals(data[1])) {
                // The input type is set before the transformation because setting a password input
                // type can itself change the transformation; the explicit call fixes the starting
                // state as masked.
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                setEditTextInputType(false);
                showPw.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
            } else if ("phone".equals(data[1])) {
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                showPw.setVisibility(View.GONE);
            } else {

                showPw.setVisibility(View.GONE);
            }
        }

    }

    private void setEditTextInputType(boolean showPwd) {
        if (showPwd) {
            // 显示密码
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // 隐藏密码
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        if (et == null) {
            return;
        }
        et.addTextChangedListener(watcher);
    }

    /**
     * Returns null only if the EditText was not found; otherwise an empty field gives "".
     */
    public String getEditString() {
        if (et == null) {
            return null;
        }
        return et.getText().toString();
    }

    public EditText getEditText(){
        return et;
    }

    public ImageView getImageView(){
        return iv;
    }

    public void setEditString(String text) {
        if (et == null) {
            return;
        }
        et.setText(text);
    }

}
