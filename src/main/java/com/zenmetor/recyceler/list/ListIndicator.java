/*
 * Page counter for paged lists that starts at 1; reset, increment and the two reads each lock on
 * the instance.
 */
package com.zenmetor.recyceler.list;

/**
 * 列表页码访问器
 */
public class ListIndicator {

    /**
     * Because the counter starts at 1, the first page asked for is page 1.
     */
    public int value = 1;

    public static ListIndicator create() {
        return new ListIndicator();
    }

    public void reset() {
        synchronized (this) {
            value = 1;
        }
    }

    public void increment() {
        synchronized (this) {
            value = value + 1;
        }
    }

    public int getValue() {
        synchronized (this) {
            return value;
        }
    }

    /**
     * 返回字符串形式
     */
    public String asString() {
        synchronized (this) {
            return value + "";
        }
    }

}
