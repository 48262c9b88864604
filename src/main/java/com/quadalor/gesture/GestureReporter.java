package com.quadalor.gesture;

/**
 * 手势执行结果回调接口
 */
public interface GestureReporter {
}
