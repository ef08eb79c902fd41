package com.lanvivio.yixueyingxiang.app.framework.core.net;

/**
 * Description: 过滤器基类
 *
 */
public abstract class BaseFilter<T> {

    /**
     * 用来处理具体的过滤逻辑
     *
     * @return true--->不过滤 返回false--->过滤
     */
    protected abstract boolean filter();
}
