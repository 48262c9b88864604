/*
 * Sends a TV command for each recognised mapping command by submitting a DeferredUiAction to a
 * thread pool, so execute returns true before anything is sent. Commands pass through under the
 * same name, except turn_on and turn_off, which become power_on and power_off.
 */
package com.quadalor.gesture;

import app.tasks.DeferredUiAction;

import android.util.Log;

import com.quadalor.common.TvConfig;
import com.quadalor.remotecontrol.GestureService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TvGestureExecutor implements GestureExecutor {
    // 静态共享的线程池
    public static final ExecutorService executor = Executors.newFixedThreadPool(5);
    public final TvConfig tvConfig;
    public GestureService service;

    public TvGestureExecutor(TvConfig tvConfig) {
        this.tvConfig = tvConfig;
    }

    @Override
    public boolean execute(GestureMapping mapping) {
        // A null command is treated as empty and so matches nothing.
        String command = mapping.controlCommand != null ? mapping.controlCommand : "";

        if (command.equals("up")) {
            sendTvCommand("up");
        } else if (command.equals("down")) {
            sendTvCommand("down");
        } else if (command.equals("left")) {
            sendTvCommand("left");
        } else if (command.equals("right")) {
            sendTvCommand("right");
        } else if (command.equals("volumedown")) {
            sendTvCommand("volumedown");
        } else if (command.equals("volumeup")) {
            sendTvCommand("volumeup");
        } else if (command.equals("enter")) {
            sendTvCommand("enter");
        } else if (command.equals("back")) {
            sendTvCommand("back");
        } else if (command.equals("home")) {
            sendTvCommand("home");
        } else if (command.equals("menu")) {
            sendTvCommand("menu");
        } else if (command.equals("turn_on")) {
            sendTvCommand("power_on");
        } else if (command.equals("turn_off")) {
            sendTvCommand("power_off");
        }
        // Unmatched commands, such as "none" from the defaults, submit nothing but are still
        // logged and return true.
        Log.d("TV_CONTROL", "执行电视控制命令: " + command);
        return true;
    }

    /**
     * 发送指令到电视设备
     * @param com 指令类型（如 "up"）
     */
    public final void sendTvCommand(String com) {
        // 提交到线程池异步发送
        executor.submit(new DeferredUiAction(1, this, com));
    }
}
