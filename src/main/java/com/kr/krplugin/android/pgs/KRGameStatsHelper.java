/*
 * Sorts event property values into type buckets and checks recordEvent input before a Play Games
 * event is built. classify decides the bucket from the runtime Java type and range of a single
 * value. validateEvent runs classify over every non-null property, then adds the progressUpdate
 * rule, and returns null when the input is accepted or an error text otherwise. The class holds no
 * mutable state, so both methods can be called from anywhere.
 */
package com.kr.krplugin.android.pgs;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 事件参数类型映射 + 入参校验。
 * bool→Property(bool) / int→Property(long) / double→Property(double) / string→Property(String)；其余类型视为不支持。
 */
public final class KRGameStatsHelper {

    private KRGameStatsHelper() {}

    /** 类型桶。 */
    public enum PropType { BOOL, LONG, DOUBLE, STRING, UNSUPPORTED }

    /**
     * Bounds that classify uses to accept a BigInteger only if it fits in a long; for example 2^63
     * is one above Long.MAX_VALUE, so it falls into UNSUPPORTED.
     */
    private static final BigInteger BIG_LONG_MIN = BigInteger.valueOf(Long.MIN_VALUE);
    private static final BigInteger BIG_LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);

    /** 将单个属性值分类到 PropType；超出 long 范围的整数与非有限浮点数视为不支持。 */
    public static PropType classify(Object value) {
        if (value instanceof Boolean) {
            return PropType.BOOL;
        }
        // All four boxed integral types widen to long without loss, so they share one bucket.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return PropType.LONG;
        }
        if (value instanceof BigInteger) {
            BigInteger bi = (BigInteger) value;
            return (bi.compareTo(BIG_LONG_MIN) >= 0 && bi.compareTo(BIG_LONG_MAX) <= 0)
                    ? PropType.LONG : PropType.UNSUPPORTED;
        }
        if (value instanceof Float || value instanceof Double) {
            // NaN and the infinities are rejected; any finite Float widens to double exactly.
            return Double.isFinite(((Number) value).doubleValue()) ? PropType.DOUBLE : PropType.UNSUPPORTED;
        }
        if (value instanceof BigDecimal) {
            // A BigDecimal beyond double's range converts to an infinity and is rejected; one
            // within range is accepted even if the conversion rounds it.
            return Double.isFinite(((BigDecimal) value).doubleValue()) ? PropType.DOUBLE : PropType.UNSUPPORTED;
        }
        if (value instanceof String) {
            return PropType.STRING;
        }
        // Null, nested objects, arrays and any other type end here.
        return PropType.UNSUPPORTED;
    }

    public static final String EVENT_PROGRESS_UPDATE = "progressUpdate";
    public static final String KEY_CURRENT_PROGRESS = "currentProgress";

    /**
     * 校验 recordEvent 入参，返回 null=通过；否则返回错误描述。
     * 规则：eventName 为非空字符串；properties 内出现不支持类型 → 报错；
     * progressUpdate 必须含 currentProgress 且为 int 或 string（调用方切勿传 double）。
     */
    public static String validateEvent(Object eventName, JSONObject properties) {
        if (!(eventName instanceof String)) {
            return "eventName must be a string";
        }
        String name = (String) eventName;
        // A whitespace-only name such as "  " is rejected, but an accepted name is passed on
        // untrimmed.
        if (name.trim().isEmpty()) {
            return "eventName is empty";
        }
        if (properties != null) {
            for (String key : properties.keySet()) {
                Object value = properties.get(key);
                // Null property values are skipped rather than reported; applyProperties skips
                // them the same way.
                if (value == null) continue;
                if (classify(value) == PropType.UNSUPPORTED) {
                    // Stops at the first bad key in keySet iteration order, so only one offending
                    // key is ever named.
                    return "property '" + key + "' has unsupported type (only string/int/double/bool are allowed)";
                }
            }
        }
        // This check runs after the generic loop, so a bad type on another key is reported first.
        // A currentProgress of 3.5 classifies as DOUBLE and fails here, while 7, "7" or a
        // BigInteger within long range pass.
        if (EVENT_PROGRESS_UPDATE.equals(name)) {
            if (properties == null || !properties.containsKey(KEY_CURRENT_PROGRESS)) {
                return "progressUpdate event must contain currentProgress";
            }
            Object progress = properties.get(KEY_CURRENT_PROGRESS);
            if (progress == null) {
                return "progressUpdate currentProgress is null";
            }
            PropType progressType = classify(progress);
            if (progressType != PropType.LONG && progressType != PropType.STRING) {
                return "progressUpdate currentProgress must be int or string";
            }
        }
        return null;
    }
}
