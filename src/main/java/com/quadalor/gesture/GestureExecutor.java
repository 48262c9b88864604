package com.quadalor.gesture;

/**
 * Implementations are selected by the mapping's control type.
 */
public interface GestureExecutor {
    /** 执行手势映射的命令，返回 true 表示已处理，false 表示执行失败 */
    boolean execute(GestureMapping mapping);
}
