/*
 * Loader for one kind of parameter: a category key plus an init method that may fail with the
 * checked exception.
 */
package kd.wtc.wtes.business.core.init;

/**
 * 加载一类初始化参数
 */
public interface TieParamInitializer {
    /** 参数类别, 即参数在初始化参数中的key */
    String category();

    InitParamResult init(InitParam initRequest) throws TieParamInitException;
}
