/*
 * Result of one initializer, built by three factories: data only, data with a message, or a
 * message without data. hasParams and hasMessage test the two fields independently, so a partial
 * result answers true to both and an exclusion answers false, then true.
 */
package kd.wtc.wtes.business.core.init;

import kd.wtc.wtes.business.core.TieMessage;

/**
 * 一个参数初始化器的结果: 加载的数据, 或者带消息的排除
 */
public class InitParamResult {
    private final Object initData;
    private final TieMessage message;

    /**
     * Private constructor, so only the three factories create instances.
     */
    private InitParamResult(Object initData, TieMessage message) {
        this.initData = initData;
        this.message = message;
    }

    public static InitParamResult success(Object initData) {
        return new InitParamResult(initData, null);
    }

    /** 部分加载: 有数据, 同时带一条消息 */
    public static InitParamResult partial(Object initData, TieMessage message) {
        return new InitParamResult(initData, message);
    }

    public static InitParamResult exclusion(TieMessage message) {
        // No data, so hasParams is false. TieParamInitExecutor builds this with a WARNING message
        // when an initializer throws TieParamInitException.
        return new InitParamResult(null, message);
    }

    public Object getInitData() {
        return initData;
    }

    public boolean hasParams() {
        return initData != null;
    }

    public boolean hasMessage() {
        return message != null;
    }

    public TieMessage getMessage() {
        return message;
    }
}
