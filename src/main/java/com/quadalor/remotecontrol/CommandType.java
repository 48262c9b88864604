/*
 * Lists three control targets as plain constants, without fields or behavior.
 */
package com.quadalor.remotecontrol;

public enum CommandType {
    MOBILE_CONTROL,
    TV_CONTROL,
    VELVAVIO_CONTROL,
}
