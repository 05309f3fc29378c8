package com.zenmetor.ui.widgets.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * @Description: 弹框的基类
 */

public abstract class BaseDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * onActivityCreated re-applies both flags through setCancelFlags.
     */
    public boolean cancelOnOutsideTouch = true;//是否点击外面取消
    public boolean cancelOnBack = true;//点击返回键取消

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setOnKeyListener(this);
        setCancelFlags(cancelOnOutsideTouch, cancelOnBack);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //如果不requestWindowFeature(Window.FEATURE_NO_TITLE)方法 弹框上面会有一个titleBar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        //设置背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Subclasses change size or position by overriding applyWindowParams. The result is
        // written back with setAttributes.
        WindowManager.LayoutParams attributes = window.getAttributes();
        applyWindowParams(attributes);
        window.setAttributes(attributes);
    }

    /**
     * 应用窗口参数
     */
    public void applyWindowParams(WindowManager.LayoutParams attributes) {
        // Centered with half-strength dim. NetWaitDialog calls this first, then sets width and
        // height.
        attributes.gravity = Gravity.CENTER;
        attributes.x = 0;
        attributes.y = 0;
        attributes.dimAmount = 0.5f;
    }

    //实现DialogInterface.OnKeyListener 点击back键
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every key event is consumed, so with cancelOnBack false the back key does nothing. With
        // it true, onBackPressed runs before dismiss().
        if (keyCode == KeyEvent.KEYCODE_BACK && cancelOnBack) {
            //back按钮回调
            onBackPressed();
            dismiss();
        }
        return true;
    }

    public void onBackPressed() {

    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
    }

    /**
     * 设置取消标志
     *
     * @param outCancleFlag 点击外面取消标志
     * @param backCancleFlag 点击back取消标志
     */
    public void setCancelFlags(Boolean outCancleFlag, Boolean backCancleFlag) {
        // A null argument leaves that flag unchanged. The outside-touch flag reaches getDialog() only
        // when getDialog() is non-null. The back flag is only read in onKey.
        if (outCancleFlag != null) {
            cancelOnOutsideTouch = outCancleFlag;
            if (getDialog() != null) {
                getDialog().setCanceledOnTouchOutside(outCancleFlag);
            }
        }
        if (backCancleFlag != null) {
            cancelOnBack = backCancleFlag;
        }
    }

    @Override
    public void onClick(View v) {

    }
}
