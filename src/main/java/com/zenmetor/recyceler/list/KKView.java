/*
 * Base item view that a subclass fills from its layout resource and binds to a KKBean. It also
 * keeps the UiOperate that the adapter hands over, and setUiAction forwards to it an Operate
 * carrying a bind type, a target object and a token. Only the single-Context constructor, which
 * KKRecyclerAdapter calls, inflates the layout into this FrameLayout; the attribute constructor
 * does not.
 */
package com.zenmetor.recyceler.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenmetor.recyceler.uiinter.UiOperate;

/**
 *@function: KK List Item's View
 */

public abstract class KKView extends FrameLayout {

    public Context mContext;
    public UiOperate mOperateInterface;

    public KKView(Context context){
        this(context, null);
        mContext = context;
        getView(this);
    }

    public KKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public View getView(View v){
        // getLayoutId runs from the superclass constructor, so a subclass's field initializers
        // have not yet run when it is called.
        return LayoutInflater.from(mContext).inflate(getLayoutId(), this);
    }

    public abstract void dataBind(KKBean bean);

    public abstract KKBean getBean();

    public abstract int getLayoutId();

    public Context context(){
        return mContext;
    }

    public void bindObj(UiOperate listener){
        mOperateInterface=listener;
    }

    public UiOperate getUiListener(){
        return mOperateInterface;
    }

    public enum ViewBindObjType {LISTENER_CONTROL,LISTENER_FRAGMENT,POSITION,BEAN,OTHER }

    public void setUiAction(@NonNull ViewBindObjType type,@Nullable Object obj, UiOperate.Token token){
        if(getUiListener()==null){
            return;
        }

        UiOperate.Operate operate = new UiOperate.Operate();

        operate.setBindType(type);
        operate.setTarget(obj);
        getUiListener().operate(token,operate);

    }

}
