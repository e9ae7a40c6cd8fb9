/*
 * Outcome of one quota parameter initializer: the loaded data, or an exclusion with a message.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.quota.std.QuotaMessageStd;

/**
 * The three factories give three states: success holds data only, partial holds data and a
 * message, exclusion holds a message only; QuotaInitParamLoader stores data when hasParams and
 * collects the message when hasMessage, so partial does both.
 */
public class QuotaInitParamResult {
    private final Object initData;
    private final QuotaMessageStd message;

    private QuotaInitParamResult(Object initData, QuotaMessageStd message) {
        this.initData = initData;
        this.message = message;
    }

    public static QuotaInitParamResult success(Object initData) {
        return new QuotaInitParamResult(initData, null);
    }

    /** 部分加载: 有数据, 同时带一条消息 */
    public static QuotaInitParamResult partial(Object initData, QuotaMessageStd message) {
        return new QuotaInitParamResult(initData, message);
    }

    public static QuotaInitParamResult exclusion(QuotaMessageStd message) {
        return new QuotaInitParamResult(null, message);
    }

    public Object getInitData() {
        return initData;
    }

    /**
     * A success with null data counts as having no params, so the loader stores nothing under that
     * category.
     */
    public boolean hasParams() {
        return initData != null;
    }

    public boolean hasMessage() {
        return message != null;
    }

    public QuotaMessageStd getMessage() {
        return message;
    }
}
