/*
 * Shows every phone number of a service station as a tappable row that dials that number and
 * closes the dialog, plus a cancel button. The window is anchored to the bottom of the screen at
 * full width. The station-taking constructor stores the station, context and inflater that
 * onCreate needs. onCreate inflates the layout, finds the views, builds the rows, then sizes and
 * positions the window. Rows appear in order: service numbers, mobile numbers, then the director's
 * mobile.
 */
package com.dorratro.tianxingjian.views.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.utils.Utils;
import com.dorratro.tianxingjian.views.model.ServiceStation;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:(拨打电话的对话框)
 */
public class PhoneDialog extends Dialog implements View.OnClickListener {

    private LinearLayout phone_layout;
    private List<String> phoneList;
    private Button buttonCancel;
    private ServiceStation station;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Use this constructor. Built through the theme constructor alone, the dialog leaves station,
     * context and inflater null, and onCreate needs all three.
     */
    public PhoneDialog(Context context, ServiceStation station) {
        this(context, R.style.dialog);
        this.station = station;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public PhoneDialog(Context context, int theme) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone);
        initComponent();
        initDataAndEvent();
        getWindow().setGravity(Gravity.BOTTOM);
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The cast requires the context passed in to be an Activity.
        lp.width = Utils.getScreenWidth((Activity) context);
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.dialog_animation);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initComponent() {
        phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
        buttonCancel = (Button) findViewById(R.id.button_cancel);
    }

    private void initDataAndEvent() {
        setCancelable(true);
        // Both the back key and an outside touch close the dialog.
        setCanceledOnTouchOutside(true);
        buttonCancel.setOnClickListener(this);
        initPhones();
    }

    private void initPhones() {
        phoneList = new ArrayList<String>();
        // Either array may be null and is then skipped. Numbers are not deduplicated, so a number
        // that appears in both arrays gets two rows.
        if (station.getServiceTels() != null) {
            for (int i = 0; i < station.getServiceTels().length; i++) {
                phoneList.add(station.getServiceTels()[i]);
            }
        }
        if (station.getMobiles() != null) {
            for (int i = 0; i < station.getMobiles().length; i++) {
                phoneList.add(station.getMobiles()[i]);
            }
        }

        // The director's mobile is appended on every call, so the list always has at least one
        // row.
        phoneList.add(station.getDirectorMobile());
        for (int i = 0; i < phoneList.size(); i++) {
            TextView textView = (TextView)inflater.inflate(R.layout.listview_phone_item, null);
            textView.setText(phoneList.get(i));
            // Each number gets a 53 dp row followed by a 1 px divider. TableRow.LayoutParams is a
            // subclass of LinearLayout.LayoutParams, which is why this assignment compiles.
            LinearLayout.LayoutParams p = new TableRow.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 53));
            LinearLayout.LayoutParams pline = new TableRow.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            phone_layout.addView(textView, p);
            View line = new View(context);
            line.setBackgroundResource(R.drawable.drawable_line);
            phone_layout.addView(line, pline);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    // The row's own text is what gets dialled, so the number shown is the number
                    // called.
                    Utils.dialPhone(context, (String) tv.getText());
                    dismiss();
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();

    }

}
