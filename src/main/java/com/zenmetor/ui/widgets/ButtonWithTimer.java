package com.zenmetor.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenmetor.ui.R;

/**
 * @Description: 带有倒计时的按钮
 */

public class ButtonWithTimer extends AppCompatTextView implements Handler.Callback {

    //输入参数
    public int totalSeconds;//总计时时间(秒)
    public String timerFormat;//倒计时的格式

    //控制状态
    public String idleText;//按钮闲置的文字
    /**
     * Created on the constructing thread's looper. Each message's what carries the seconds left to
     * show.
     */
    public Handler handler;
    public int remainingSeconds;//剩余秒数
    
    public OnTimerListener listener;

    public ButtonWithTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithTimer);
        totalSeconds = a.getInteger(R.styleable.ButtonWithTimer_ButtonWithTimer_time, 60);
        timerFormat = a.getString(R.styleable.ButtonWithTimer_ButtonWithTimer_show_timer_str_format);
        // The format must take one integer argument, which receives the seconds left.
        timerFormat = (null == timerFormat) ? "重试(%02d秒)" : timerFormat;
        // Only the text present at construction is restored when the countdown ends.
        idleText = getText().toString();
        a.recycle();
        handler = new Handler(this);
    }

    public void setListener(OnTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Disabling starts the countdown. With the default 60 the text runs 60, 59 … 1, one
            // second apart, then the idle text returns and the button is enabled again.
            // A countdown already running is dropped first, so only one counts.
            handler.removeCallbacksAndMessages(null);
            remainingSeconds = totalSeconds;
            handler.sendEmptyMessage(remainingSeconds);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Zero ends the countdown. The setEnabled(true) below sends no further message.
        if (msg.what <= 0) {
            setText(idleText);
            setEnabled(true);
            if (listener != null) {
                listener.onTimerFinished();
            }
        } else {
            // Shows the current count, then posts the decremented value: it shows 60 and posts 59.
            setText(String.format(timerFormat, remainingSeconds--));
            handler.sendEmptyMessageDelayed(remainingSeconds, 1000);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A closed screen gets no more ticks.
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnTimerListener {
        void onTimerFinished();
    }
}
