/*
 * Title bar that inflates a layout with a main icon, a second icon, left and center titles, an
 * operate text and icon, and a second operate icon, sets their initial content from NavigateBar
 * XML attributes, and routes taps on four containers to optional listeners. The constructor
 * registers itself as the click listener of every container and onClick dispatches by view id. A
 * tap on the main icon container finishes the hosting Activity when no icon listener is set and
 * return is enabled. The center title and main icon setters keep a pending value when their view
 * is null, which onAttachedToWindow applies.
 */
package com.zenmetor.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmetor.ui.R;

public class NavigateBar extends LinearLayout implements View.OnClickListener {
    public ImageView iconView;
    public ImageView iconsView;
    public TextView leftTitleView;
    public TextView centerTitleView;
    public TextView operateTitleView;
    public ImageView operateIconView;
    public ImageView operateIconSecondView;

    public FrameLayout iconContainer;
    public FrameLayout iconsContainer;
    public FrameLayout operateContainer;
    public FrameLayout operateSecondContainer;

    public OnOperateClickListener operateClickListener;
    public OnOperateClickListenerSecond operateClickListenerSecond;
    public OnIconClickListener iconClickListener;
    public OnIconClickListeners iconsClickListeners;


    /**
     * Pending values are applied and cleared in onAttachedToWindow; the title only when non-empty,
     * the icon only when its id is positive.
     */
    public String pendingCenterTitle;
    public int pendingIconResId;

    /**
     * Read from navigate_return_enable with default true; only consulted when the main icon is
     * tapped and no icon listener is set.
     */
    public boolean returnEnabled;

    public NavigateBar(Context context) {
        this(context, null);
    }

    public NavigateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null root discards the layout root's own XML params, so these
        // MATCH_PARENT width and WRAP_CONTENT height are applied instead.
        addView(LayoutInflater.from(context).inflate(R.layout.view_navigate_bar, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iconView = findViewById(R.id.ivIcon);
        iconsView = findViewById(R.id.ivIcons);
        leftTitleView = findViewById(R.id.tvLeftTitle);
        centerTitleView = findViewById(R.id.tvCenterTitle);
        operateTitleView = findViewById(R.id.tvOperate);
        operateIconView = findViewById(R.id.ivOperate);
        operateIconSecondView = findViewById(R.id.ivOperate_second);

        iconContainer = findViewById(R.id.vIcon);
        iconsContainer = findViewById(R.id.vIcons);
        operateContainer = findViewById(R.id.vOperate);
        iconContainer.setOnClickListener(this);

        iconsContainer.setOnClickListener(this);
        operateContainer.setOnClickListener(this);

        operateSecondContainer = findViewById(R.id.vOperate_second);
        operateSecondContainer.setOnClickListener(this);

        // attrs is null when built through the one-argument constructor; the defaults below then
        // apply: resource id 0, null strings, return enabled.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigateBar);
        returnEnabled = typedArray.getBoolean(R.styleable.NavigateBar_navigate_return_enable, true);
        setIcon(typedArray.getResourceId(R.styleable.NavigateBar_navigate_bar_icon, 0));
        setIcons(typedArray.getResourceId(R.styleable.NavigateBar_navigate_bar_icons, 0));
        setLeftTitle(typedArray.getString(R.styleable.NavigateBar_navigate_bar_left_title));
        setCenterTitle(typedArray.getString(R.styleable.NavigateBar_navigate_bar_center_title));
        setOperateTitle(typedArray.getString(R.styleable.NavigateBar_navigate_bar_operate_title));
        // The -1 default is not positive, so setOperateTitleColor falls back to R.color.font_tip.
        setOperateTitleColor(typedArray.getResourceId(R.styleable.NavigateBar_navigate_bar_operate_title_color, -1));
        setOperateIcon(typedArray.getResourceId(R.styleable.NavigateBar_navigate_bar_operate_icon, 0));
        setOperateIconSecond(typedArray.getResourceId(R.styleable.NavigateBar_navigate_bar_operate_icon_second, 0));
        // Fake bold thickens the stroke of the current font instead of switching to a bold
        // typeface.
        boldCenterTitle();
        typedArray.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!TextUtils.isEmpty(pendingCenterTitle) && centerTitleView != null) {
            centerTitleView.setText(pendingCenterTitle);
            pendingCenterTitle = null;
        }
        if (pendingIconResId > 0 && iconView != null) {
            iconView.setImageResource(pendingIconResId);
            pendingIconResId = 0;
        }
    }

    public void setIcon(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        } else {
            pendingIconResId = resId;
        }
    }

    /**
     * Changes only the second icon container; the main icon container keeps its visibility.
     */
    public void setIconVisible(int visible) {
        iconsContainer.setVisibility(visible);
    }
    public void setAllIconVisible(int visible) {
        iconContainer.setVisibility(visible);
        iconsContainer.setVisibility(visible);
        // The cast requires leftTitleView's parent to give it margin params, or it throws
        // ClassCastException. The 16dp left margin is set whatever visibility is passed.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) leftTitleView.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dp2px(this.getContext(), 16.0F);
        leftTitleView.setLayoutParams(layoutParams);
    }
    public void setIcons(int resId) {
            iconsView.setImageResource(resId);
    }

    public void setLeftTitle(String title) {
        // Null is shown as empty text rather than passed to setText.
        leftTitleView.setText(title == null ? "" : title);
    }

    public void setCenterTitle(String title) {
        if (centerTitleView != null) {
            centerTitleView.setText(title == null ? "" : title);
        } else {
            pendingCenterTitle = title;
        }
    }

    public void boldCenterTitle(){
        TextPaint paint = centerTitleView.getPaint();
        paint.setFakeBoldText(true);
    }

    public void setOperateTitle(String title) {
        operateTitleView.setText(title == null ? "" : title);
    }

    /**
     * Takes a color resource id, not a color value. A positive id is resolved through
     * centerTitleView's resources; 0 or the -1 attribute default uses R.color.font_tip. A failed
     * lookup yields 0, which renders fully transparent text.
     */
    private void setOperateTitleColor(int color) {
        if (color > 0) {
            operateTitleView.setTextColor(resolveColor(centerTitleView, color));
        } else {
            operateTitleView.setTextColor(resolveColor(centerTitleView, R.color.font_tip));
        }
    }

    public void setOperateIcon(int resId) {
        operateIconView.setImageResource(resId);
    }

    public void setOperateIconSecond(int resId) {
        operateIconSecondView.setImageResource(resId);
    }

    /**
     * Only the main icon has a default action; taps on the other three containers do nothing
     * without a listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vIcon) {
            if (iconClickListener != null) {
                iconClickListener.onIconClick(v);
            } else if (returnEnabled && getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                activity.finish();
            }
        } else if (v.getId() == R.id.vOperate) {
            if (operateClickListener != null) {
                operateClickListener.onOperateClick(v);
            }
        } else if (v.getId() == R.id.vIcons) {
            if (iconsClickListeners != null) {
                iconsClickListeners.onIconsClick(v);
            }
        } else if (v.getId() == R.id.vOperate_second) {
            if (operateClickListenerSecond != null) {
                operateClickListenerSecond.onOperateSecondClick(v);
            }
        }

    }

    public void setIvOperateIconSecondVisible(boolean visible) {
        if (visible) {
            operateSecondContainer.setVisibility(VISIBLE);
        } else {
            operateSecondContainer.setVisibility(GONE);
        }
    }

    public void setOperateIconVisible(boolean visible) {
        if (visible) {
            operateContainer.setVisibility(VISIBLE);
        } else {
            operateContainer.setVisibility(GONE);
        }
    }

    public void setOnOperateClickListener(OnOperateClickListener listener) {
        this.operateClickListener = listener;
    }

    public void setOnOperateClickListenerSecond(OnOperateClickListenerSecond listener) {
        this.operateClickListenerSecond = listener;
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        this.iconClickListener = listener;
    }
    public void setOnIconClickListeners(OnIconClickListeners listener) {
        this.iconsClickListeners = listener;
    }

    public interface OnOperateClickListener {
        void onOperateClick(View v);
    }

    public interface OnOperateClickListenerSecond {
        void onOperateSecondClick(View v);
    }

    public interface OnIconClickListener {
        void onIconClick(View v);
    }

    public interface OnIconClickListeners {
        void onIconsClick(View v);
    }
    /**
     * Returns 0 for a null view, a non-positive id or any lookup exception, so callers cannot tell
     * a failed lookup from a color whose value is 0.
     */
    public int resolveColor(View target, int colorId) {
        if (target == null || colorId <= 0) {
            return 0;
        }
        try {
            return target.getResources().getColor(colorId);
        } catch (Exception e) {
            return 0;
        }
    }
}
