package app.ui;

/**
 * 设备选择回调接口。
 * 当用户选择设备连接时通知宿主。
 */
public interface ActionTarget {
}
