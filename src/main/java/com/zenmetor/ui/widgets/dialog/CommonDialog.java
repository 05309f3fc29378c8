/*
 * Configurable confirm dialog. Callers fill the public text, listener and style fields before it
 * is shown, and onViewCreated reads them once to set up the inflated layout. Both buttons route to
 * this class's onClick, which forwards the click by view id to the matching listener; the dialog
 * is not dismissed there. Activity results reaching this fragment are passed on to
 * activityResultListener.
 */
package com.zenmetor.ui.widgets.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenmetor.ui.R;

/**
 * @Description: 通用弹框
 */

public class CommonDialog extends BaseDialog implements View.OnClickListener{

    public String titleText;
    public String okText;
    public String cancelText;
    public String contentText;
    /**
     * Click handlers for the OK and cancel buttons, called from onClick; when one is null a click
     * on that button does nothing.
     */
    public View.OnClickListener okClickListener;
    public View.OnClickListener cancelClickListener;
    /**
     * When set, the close button is made visible and gets this listener directly; when null, its
     * visibility stays as the layout defines it.
     */
    public View.OnClickListener closeClickListener;
    public OnActivityResultListener activityResultListener;
    public boolean singleButton = false;//是否只有一个按钮
    /**
     * For textColor, backgroundColor and the two background resources, 0 keeps the layout's
     * default. Non-zero colors go through getResources().getColor.
     */
    public int textColor;
    public int backgroundColor;
    public int okBackgroundRes;
    public int cancelBackgroundRes;
    /**
     * Passed straight to setGravity when non-zero, for example Gravity.CENTER.
     */
    public int contentGravity;//对齐方式


    //控件
    public TextView titleView;
    public TextView contentView;
    public Button okButton;
    public Button cancelButton;
    public ImageButton closeButton;
    public View middleLine;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_custom_define,null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = getView().findViewById(R.id.tvTitle);
        contentView = getView().findViewById(R.id.tvContent);
        okButton = getView().findViewById(R.id.btnOK);
        cancelButton = getView().findViewById(R.id.btnCancle);
        closeButton = getView().findViewById(R.id.ibClose);
        middleLine = getView().findViewById(R.id.middleLine);
        // One-button mode hides the cancel button and the divider between the two buttons.
        if(singleButton){
            middleLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }else{
            titleView.setVisibility(View.GONE);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        if (closeClickListener != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(closeClickListener);
        }
        contentView.setText(contentText);
        // Measures the content with no size limit and pins that height as its minimum, so the view
        // cannot shrink below the text's unconstrained height.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        contentView.setMinHeight(contentView.getMeasuredHeight());
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // An empty or null okText or cancelText keeps the layout's own button label.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if(textColor!=0){
            okButton.setTextColor(getResources().getColor(textColor));
            cancelButton.setTextColor(getResources().getColor(textColor));
        }
        if(backgroundColor!=0){
            okButton.setBackgroundColor(getResources().getColor(backgroundColor));
            cancelButton.setBackgroundColor(getResources().getColor(backgroundColor));
        }
        if(okBackgroundRes!=0){
            okButton.setBackgroundResource(okBackgroundRes);
        }
        if(cancelBackgroundRes!=0){
            cancelButton.setBackgroundResource(cancelBackgroundRes);
        }
        if(contentGravity!=0){
            contentView.setGravity(contentGravity);
        }
        // Applies the cancel flags once the views exist. BaseDialog.onActivityCreated, which runs
        // later, applies them again.
        setCancelFlags(cancelOnOutsideTouch,cancelOnBack);
    }

    @Override
    public void setCancelFlags(Boolean outCancelFlag, Boolean backCancelFlag) {
        // The base call stores any non-null flag and pushes the outside-touch flag to the dialog.
        // The two assignments after it then store both values again.
        super.setCancelFlags(outCancelFlag, backCancelFlag);
        cancelOnOutsideTouch = outCancelFlag;
        cancelOnBack = backCancelFlag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids other than the OK and cancel buttons fall through without effect.
        if (id == R.id.btnOK) {
            if (okClickListener != null) {
                okClickListener.onClick(v);
            }
        } else if (id == R.id.btnCancle) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }
        }
    }

    /**
     * After the base handling, forwards every result delivered to this fragment to
     * activityResultListener when one is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            activityResultListener.onDialogResult(requestCode, resultCode, data);
        }
    }

    public interface OnActivityResultListener {
        void onDialogResult(int requestCode, int resultCode, Intent data);
    }
}
