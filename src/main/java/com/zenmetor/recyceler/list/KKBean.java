/*
 * Base for list data beans that resolves, during construction, the fully qualified class name of
 * the KKView that shows the bean. AutoItem.INSTANT.inject may supply that name. Otherwise the
 * simple class name, which must end in ItemBean, has ItemBean removed and ItemView appended, with
 * Config's location and a dot in front. KKRecyclerAdapter uses the resolved name both as the hash
 * for the view type and to create the view by reflection.
 */
package com.zenmetor.recyceler.list;

import android.text.TextUtils;

import com.zenmetor.recyceler.Config;
import com.zenmetor.recyceler.utils.AutoItem;

/**
 * 功 能：数据实体基类 对应KKView 实现指定的数据绑定和功能区域
 * 备 注：实体类要和KKView 实现类有同样的类名 必须以ItemBean 结尾 才会解析
 */
public abstract class KKBean {

    public final static String tagBean = "ItemBean";
    public final String tagCls = getClass().getName();
    public String twinsViewClsName;

    public KKBean() {
        String tagViewClsName = AutoItem.INSTANT.inject(this);
        if (!TextUtils.isEmpty(tagViewClsName)) {
            twinsViewClsName=tagViewClsName;
        }
        checkTwinsClsName();
    }

    public String getViewClsName() {
        return twinsViewClsName;
    }

    private String twinsClsName(){
        return isEmpty(twinsViewClsName)?buildViewClsName():twinsViewClsName;
    }
    private String buildViewClsName() {
        String clsSplice = getClsSplice();
        return isEmpty(clsSplice) ? null : getTwinsViewLocation() + "." + clsSplice + "ItemView";
    }

    private String getTwinsViewLocation() {
        // isEmpty("") is always true, so this always returns Config.getLocation().
        return isEmpty("")? Config.getLocation() :"";
    }

    private void checkTwinsClsName() {
        if(TextUtils.isEmpty(twinsViewClsName)){
            // For FooItemBean with location com.app.views, this resolves
            // com.app.views.FooItemView.
            if (tagCls.contains(tagBean) && tagCls.endsWith(tagBean)) {
                twinsViewClsName=twinsClsName();
            } else {
                throw new IllegalArgumentException("KKBean must be  end with ItemBean");
            }
        }
        if(TextUtils.isEmpty(twinsViewClsName)){
            throw new NullPointerException("recycler itemView belong to"+getClass().getName()+"is null make sure you have create kkView for this bean");
        }
    }

    private String getClsSplice() {
        String clsName = tagCls;
        if (isEmpty(clsName)) {
            return null;
        }
        int lastP = clsName.lastIndexOf(".");
        clsName = clsName.substring(lastP + 1);
        // A class named just ItemBean leaves an empty splice, so no name is built and the
        // constructor throws NullPointerException.
        clsName = clsName.replace(tagBean, "");
        return isEmpty(clsName)||clsName.contains(".") ? null : clsName;
    }

    public boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

}
