/*
 * Non-cancelable wait dialog for network requests. show turns off both cancel flags and attaches
 * it through a fragment transaction, and applyWindowParams makes its window square. The static
 * helpers dismiss a dialog without throwing and swap an old dialog for a new one.
 */
package com.zenmetor.ui.widgets.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenmetor.ui.R;
import com.zenmetor.ui.base.DensityUtils;

/**
 * @Description: 网络请求等待弹框
 */

public class NetWaitDialog extends BaseDialog {

    public int sizeDp = 70;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_net_wait,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void applyWindowParams(WindowManager.LayoutParams attributes) {
        // Keeps the base centering and 0.5 dim, then sets width and height to sizeDp converted by
        // DensityUtils.dp2px.
        super.applyWindowParams(attributes);
        attributes.width = DensityUtils.dp2px(getContext(), sizeDp);
        attributes.height = DensityUtils.dp2px(getContext(), sizeDp);
    }

    public void show(FragmentActivity activity){
        // On a new instance getDialog() is still null here, so only the fields change;
        // BaseDialog.onActivityCreated applies them to the dialog later.
        setCancelFlags(false,false);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, null);
        // commit() throws IllegalStateException once the activity has saved its state, so show
        // must run before that.
        ft.commit();
    }

    public static void dismissSafely(NetWaitDialog dialog){
        // Null, or isRemoving() true, skips the call. Any exception from dismissAllowingStateLoss() is swallowed, so this never
        // throws.
        if((dialog != null)
                && !dialog.isRemoving()){
            try{
                dialog.dismissAllowingStateLoss();
            }catch (Exception e){}
        }
    }

    /**
     * 请求框替换
     *
     * @param old  旧的对话框
     * @param activity 上下文对象
     * @return 新的对话框
     */
    public static NetWaitDialog replaceAndShow(NetWaitDialog old, FragmentActivity activity){
        if(old != null){
            dismissSafely(old);
        }

        // setCancelable(false) also blocks cancelling at the DialogFragment level. Keep the
        // returned dialog and pass it as old on the next call.
        NetWaitDialog dialog = new NetWaitDialog();
        dialog.setCancelable(false);
        dialog.show(activity);
        return dialog;
    }
}
