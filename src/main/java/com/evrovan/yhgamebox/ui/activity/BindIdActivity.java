/*
 * Screen for entering an ID card number. A text watcher toggles the clear icon and the button's
 * look. The OK button checks the number's format and, on success, shows a toast and closes. Both
 * the close icon and the back key ask through a dialog before leaving.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.utils.ToastUtils;

/**
 * 绑定身份证信息页面
 */
public class BindIdActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private static final String TAG = BindIdActivity.class.getSimpleName();

    private ImageView ivClose;
    private ImageView ivInputClear;
    private EditText etInput;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_id);

        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivInputClear = (ImageView) findViewById(R.id.iv_input_clear);
        etInput = (EditText) findViewById(R.id.et_input);
        btnOk = (Button) findViewById(R.id.btn_ok);

        ivInputClear.setVisibility(View.GONE);
        ivClose.setOnClickListener(this);
        ivInputClear.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        // The activity itself is the watcher, so afterTextChanged runs on every edit, including
        // the clear from iv_input_clear.
        etInput.addTextChangedListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                showExitDialog();
                break;
            case R.id.iv_input_clear:
                etInput.getText().clear();
                break;
            case R.id.btn_ok:
                boolean result = checkIdNumber(etInput.getText().toString());
                // On failure nothing more happens here; checkIdNumber has already shown its toast
                // for non-empty input.
                if (result) onBindSuccess();
                break;

        }
    }

    /**
     * 验证输入的身份证信息是否正确
     *
     * @param idNumber 需要验证的身份证号码
     * @return 验证结果
     */
    private boolean checkIdNumber(String idNumber) {
        // Empty input fails silently; only malformed non-empty input shows the toast below.
        if (TextUtils.isEmpty(idNumber)) {
            return false;
        }
        //is Id Card number
        if (idNumber.matches("(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)")) {
            return true;
        } else {
            Toast.makeText(this, "身份证号不合法！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 显示退出的dialog
     */
    private void showExitDialog() {
        // The dialog's btn_ok view, labelled bind_goon, only dismisses and keeps the user on the
        // page; btn_cancel, labelled bind_no, finishes the activity.
        View view = View.inflate(this, R.layout.logout_dialog, null);
        TextView btnConfirm = (TextView) view.findViewById(R.id.btn_ok);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_msg);

        tvTitle.setText(getString(R.string.bind_out));
        btnConfirm.setText(getString(R.string.bind_goon));
        btnCancel.setText(getString(R.string.bind_no));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindIdActivity.this.finish();
                dialog.dismiss();
            }
        });
    }

    /**
     * 绑定成功
     */
    private void onBindSuccess() {
        ToastUtils.showIconToast(this, "绑定成功", 1);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Overrides the base behaviour, so a registered BackHandledFragment is never asked and
        // back always shows the exit dialog.
        showExitDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The OK button stays clickable when the field is empty; only its background changes, and
        // checkIdNumber rejects empty text.
        if (s.length() > 0) {
            ivInputClear.setVisibility(View.VISIBLE);
            btnOk.setBackgroundResource(R.drawable.bind_btn_blue_yuan);
        } else {
            ivInputClear.setVisibility(View.GONE);
            btnOk.setBackgroundResource(R.drawable.bind_btn_gray_yuan);
        }
    }
}
