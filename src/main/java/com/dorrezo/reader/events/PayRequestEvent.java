/*
 * Mutable holder of a pay type code and string request parameters.
 */
package com.dorrezo.reader.events;

import java.util.Map;

public class PayRequestEvent {
    /** 1 Alipay, 2 WeChat. */
    public int payType;
    public Map<String, String> params;
}
