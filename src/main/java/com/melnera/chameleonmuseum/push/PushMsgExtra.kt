/*
 * Holds two nullable integers that both start at 0.
 */
package com.melnera.chameleonmuseum.push

public class PushMsgExtra {
    public var firstValue: Int? = 0
    public var secondValue: Int? = 0
}
