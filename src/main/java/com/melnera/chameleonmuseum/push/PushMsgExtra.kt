package com.melnera.chameleonmuseum.push

public class PushMsgExtra {
    /**
     * Both values are nullable but start at 0, not null.
     */
    public val firstValue: Int? = 0
    public val secondValue: Int? = 0
}
