/*
 * Declares a callback that receives a Token naming a UI area and an Operate carrying a target
 * object held only weakly, so the holder does not keep that object from being garbage collected.
 */
package com.zenmetor.recyceler.uiinter;

import com.zenmetor.recyceler.list.KKView;

import java.lang.ref.WeakReference;

public interface UiOperate {
    void operate(Token token, Operate operate);


    class Operate {
        public WeakReference<Object> target;

        /**
         * Returns null both when no target was ever set and when the weakly held object has
         * already been collected.
         */
        public Object getTarget() {
            if (target == null) {
                return null;
            }
            return target.get();
        }

        public void setTarget(Object obj) {
            target = new WeakReference<>(obj);
        }

        public void setBindType(KKView.ViewBindObjType bindType) {

        }
    }

    enum Token {
        DIALOG,
        LIST,
        RUN_STATUS
    }
}
