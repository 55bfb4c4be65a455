/*
 * Shows the service phone number from string resources with two buttons: one closes the dialog,
 * the other dials that number through Utils.dialPhone and then closes it. onCreate inflates the
 * layout, looks up the views, then fills in the text and attaches one shared listener that
 * branches on the clicked view's id.
 */
package com.dorratro.tianxingjian.views.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.utils.Utils;

/**
 * @Description:(找回密码对话框)
 */
public class FindPasswordDialog extends Dialog {

    private TextView textServiceTel;
    private Button buttonHook;
    private Button buttonDial;
    /**
     * Filled from resources in initDataAndEvent. dialServiceTel reads it, so dialling relies on
     * that step having run.
     */
    private String telNumber = "";

    public FindPasswordDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_find_password);
        // The views must be found first, because initDataAndEvent writes their text and attaches
        // their listeners.
        initComponent();
        initDataAndEvent();
    }

    private void initComponent() {
        textServiceTel = (TextView) findViewById(R.id.text_service_tel);
        buttonHook = (Button) findViewById(R.id.button_hook);
        buttonDial = (Button) findViewById(R.id.button_dial);
    }

    private void initDataAndEvent() {
        // A touch outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
        telNumber = getContext().getResources().getString(R.string.service_tel);
        String format = getContext().getResources().getString(
                R.string.service_tel_format);
        // The format resource receives the number as its only argument.
        String telText = String.format(format, telNumber);
        textServiceTel.setText(telText);
        buttonHook.setOnClickListener(onClickListener);
        buttonDial.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_hook:
                    dismissDialog();
                    break;
                case R.id.button_dial:
                    dialServiceTel();
                    break;

                default:
                    break;
            }
        }
    };

    private void dismissDialog() {
        dismiss();
    }

    private void dialServiceTel() {
        Utils.dialPhone(getContext(), telNumber);
        // The dialog closes right after the dial request is handed to Utils.
        dismiss();
    }

}
