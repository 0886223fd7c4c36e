/*
 * Settings row with an icon, title, optional sub text, description and tip badge, plus a
 * right-side slot showing an arrow, a switch image or info text. During inflation the XML
 * attributes are read by index to fill these views and pick the right-side mode. The switch state
 * lives in switchOn. Tapping the switch flips the value and passes it to setSwitchState, which
 * notifies the listener and swaps the image.
 */
package com.evrovan.yhgamebox.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;

public class SettingItemView extends LinearLayout {
    OnSwitchChangeListener switchListener;
    private ImageView iconView;
    private TextView titleView;
    private TextView subTextView;
    private TextView descriptionView;
    private ImageView switchView;
    private ImageView enterMoreView;
    private TextView infoView;
    private ImageView tipView;

    /**
     * Starts false; only setSwitchState and the switch tap change it.
     */
    boolean switchOn;


    public SettingItemView(Context context) {
        super(context);
        init(null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setOnSwitchChange(OnSwitchChangeListener listener) {
        this.switchListener = listener;

    }

    /**
     * Notifies the listener on every call, programmatic ones and unchanged values included, before
     * the image is updated.
     */
    public void setSwitchState(boolean isOn) {
        this.switchOn = isOn;
        if (switchListener != null) {
            this.switchListener.onSwitchChanged(isOn);
        }

        if (isOn) {
            switchView.setImageResource(R.drawable.switch_on);
        } else {
            switchView.setImageResource(R.drawable.switch_off);
        }
    }

    private void init(AttributeSet attributeSet) {
        // Without a context nothing is inflated and every view field stays null.
        if (getContext() == null) {
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.setting_item_view, this, true);

        iconView = (ImageView) findViewById(R.id.item_icon);
        titleView = (TextView) findViewById(R.id.item_text);
        subTextView = (TextView) findViewById(R.id.item_sub_text);
        descriptionView = (TextView) findViewById(R.id.item_description);
        enterMoreView = (ImageView) findViewById(R.id.enter_more);
        switchView = (ImageView) findViewById(R.id.setting_switch);
        tipView = (ImageView) findViewById(R.id.iv_tip);

        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the field first, then passes the new value so the listener sees the state
                // after the tap.
                SettingItemView.this.switchOn = !switchOn;
                setSwitchState(switchOn);
            }
        });

        infoView = (TextView) findViewById(R.id.item_info);

        if (attributeSet != null) {

            Context context = getContext();
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SettingItemView);

            if (typedArray != null) {
                // Styleable indexes: 0 icon, 1 title, 2 sub text, 3 description, 4 description
                // color, 5 info text, 6 description visibility, 7 description gravity, 8
                // right-side mode.
                Drawable drawable = typedArray.getDrawable(0);
                iconView.setImageDrawable(drawable);

                CharSequence text = typedArray.getText(1);
                setText(text);

                text = typedArray.getText(3);
                setDescriptionText(text);

                text = typedArray.getText(4);
                if (!TextUtils.isEmpty(text)) {
                    // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException on text it cannot parse.
                    setDescriptionTextColor(text.toString());
                }

                text = typedArray.getText(5);
                setInfoText(text);

                // Defaults to visible; false uses INVISIBLE, so the description still keeps its
                // space.
                boolean visibleAble = typedArray.getBoolean(6, true);

                if (visibleAble) {
                    descriptionView.setVisibility(VISIBLE);
                } else {
                    descriptionView.setVisibility(INVISIBLE);
                }

                // 0 or a missing value aligns right; any other value aligns left.
                int gravity = typedArray.getInt(7, 0);
                if (gravity == 0) {
                    descriptionView.setGravity(Gravity.RIGHT);
                } else {
                    descriptionView.setGravity(Gravity.LEFT);
                }

                setSubText(typedArray.getText(2));

                // A missing value gives mode 0, the arrow.
                int type = typedArray.getInt(8, 0);
                setRightMode(type);
                typedArray.recycle();
            }
        }
    }

    /**
     * 0 arrow, 1 switch, 2 info text, 3 arrow with the description made invisible. Other values
     * leave visibility unchanged.
     */
    public void setRightMode(int mode) {
        switch (mode) {
            case 0:
                enterMoreView.setVisibility(VISIBLE);
                switchView.setVisibility(GONE);
                infoView.setVisibility(GONE);
                break;
            case 1:
                enterMoreView.setVisibility(GONE);
                switchView.setVisibility(VISIBLE);
                infoView.setVisibility(GONE);
                break;
            case 2:
                enterMoreView.setVisibility(GONE);
                switchView.setVisibility(GONE);
                infoView.setVisibility(VISIBLE);
                break;
            case 3:
                enterMoreView.setVisibility(VISIBLE);
                switchView.setVisibility(GONE);
                descriptionView.setVisibility(INVISIBLE);
                infoView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Null or empty text is ignored, so the previous title stays.
     */
    public void setText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Only shows the sub text; nothing here hides it again.
     */
    public void setSubText(CharSequence subText) {
        if (!TextUtils.isEmpty(subText)) {
            subTextView.setText(subText);
            subTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Null or empty text is ignored and the previous description stays.
     */
    public void setDescriptionText(CharSequence subText) {
        if (!TextUtils.isEmpty(subText)) {
            descriptionView.setText(subText);
        }
    }

    public void setDescriptionTextColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            descriptionView.setTextColor(Color.parseColor(color));
        }
    }

    public void setInfoText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            infoView.setText(text);
        }
    }

    public void setTipVisible(boolean isVisible) {
        if (isVisible) {
            tipView.setVisibility(VISIBLE);
        } else {
            tipView.setVisibility(GONE);
        }
    }

    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    /**
     * Switches only between the arrow and the switch; the info text is left as it is.
     */
    public void setEnterMoreOrSwitch(boolean enterMore) {
        if (enterMore) {
            enterMoreView.setVisibility(VISIBLE);
            switchView.setVisibility(GONE);
        } else {
            switchView.setVisibility(VISIBLE);
            enterMoreView.setVisibility(GONE);
        }
    }

    public void setEnterMoreIcon(int res) {
        if (enterMoreView != null) {
            enterMoreView.setImageResource(res);
        }
    }

    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean isOn);
    }
}
