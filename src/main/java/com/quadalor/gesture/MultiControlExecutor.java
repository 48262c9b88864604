/*
 * Executes a mapping in one of two ways, chosen by kind. Kind 0 runs the mapping's scene through a
 * VelvavioAuthClient target; any other value turns the command into a touch action on an
 * AppControlService target. Outcomes are reported through the callback, which is cast to
 * GestureService. Code 601 reports success, and 701 reports a MI_HOME failure when checkAuthData
 * is false. The target's runtime class must match kind, or the casts throw ClassCastException.
 */
package com.quadalor.gesture;

import android.util.DisplayMetrics;
import android.util.Log;

import app.velvavio.auth.VelvavioAuthClient;
import com.quadalor.remotecontrol.AppControlService;
import com.quadalor.remotecontrol.GestureService;

public final class MultiControlExecutor implements GestureExecutor {
    public final int kind;  // 0: 米家, 其他: 手机
    public final Object target;  // 目标对象（VelvavioAuthClient 或 AppControlService）
    /**
     * Must be a GestureService at runtime, since each use casts it. While it is null, results go
     * only to logcat.
     */
    public GestureReporter callback;

    public MultiControlExecutor(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean execute(GestureMapping mapping) {
        switch (kind) {
            case 0: // 米家
                VelvavioAuthClient miOs = (VelvavioAuthClient) target;
                // Missing scene or home IDs are passed on as empty strings rather than null.
                String sceneId = mapping.sceneId != null ? mapping.sceneId : "";
                String homeId = mapping.homeId != null ? mapping.homeId : "";
                // The label only names the scene in the 601 report; a null or empty label shows as
                // "已配置".
                String targetName = mapping.commandLabel != null && !mapping.commandLabel.isEmpty()
                        ? mapping.commandLabel : "已配置";

                try {
                    // 执行米家手动控制
                    miOs.runScene(sceneId, homeId);
                } catch (Exception e) {
                    Log.e("MIHOME_CONTROL", "执行米家手动控制失败");
                    // Code 701 is sent only when checkAuthData returns false. Other failures go to
                    // logcat alone, and the method still returns false.
                    if (!miOs.checkAuthData()){
                        if (callback != null) {
                            ((GestureService) callback).sendLog(701, "米家手动控制失败");
                        }
                    }
                    return false;
                }
                if (callback != null) {
                    ((GestureService) callback).sendLog(601, "米家手动控制: " + targetName);  // 日志上传，使用targetName
                }
                return true;

            default: // 手机
                // Unknown commands, including "none" and "", call nothing but are still logged and
                // return true. Only the seven listed commands reach performMobileCommand.
                String command = mapping.controlCommand != null ? mapping.controlCommand : "";

                if (command.equals("slide_up")) {
                    performMobileCommand("slide_up");
                } else if (command.equals("slide_down")) {
                    performMobileCommand("slide_down");
                } else if (command.equals("slide_left")) {
                    performMobileCommand("slide_left");
                } else if (command.equals("slide_right")) {
                    performMobileCommand("slide_right");
                } else if (command.equals("backward")) {
                    performMobileCommand("backward");
                } else if (command.equals("single_tap")) {
                    performMobileCommand("single_tap");
                } else if (command.equals("double_tap")) {
                    performMobileCommand("double_tap");
                } 
                Log.d("MOBILE_CONTROL", "执行手机控制: " + command);
                return true;
        }
    }

    // 手机控制
    public void performMobileCommand(String command) {
        AppControlService service = (AppControlService) target;
        // With no service, neither a gesture nor a 601 report is sent.
        if (service == null){
            return; // 服务未初始化或已销毁，直接返回
        }

        DisplayMetrics dm = AppControlService.displayMetrics;

        // 手机控制：命令映射（调用AppControlService方法）
        switch (command) {
            case "single_tap":// 屏幕中间单击（ID: 7, 8）
                service.dispatchTapCenter();
                break;
            case "double_tap":// 屏幕中间双击
                service.dispatchDoubleTapCenter();
                break;
            case "backward":// 侧滑返回（ID: 5-6）
                service.performBackward();
                break;
            case "slide_up":// 屏幕上滑（ID: 1）
                service.swipeUp();
                break;
            case "slide_down":// 屏幕下滑（ID: 2）
                service.swipeDown();
                break;
            case "slide_left":// 屏幕左滑（ID: 3）
                // Horizontal swipes run along the vertical middle, between one and two thirds of
                // the width. Example: on a 1080 by 2400 screen, a left swipe goes from (720, 1200)
                // to (360, 1200), a right swipe goes the reverse way, and both pass 150 as the
                // final argument.
                service.dispatchSwipe(
                        dm.widthPixels / 3f * 2f, dm.heightPixels / 2f,
                        dm.widthPixels / 3f, dm.heightPixels / 2f, 150
                );
                break;
            case "slide_right":// 屏幕右滑（ID: 4）
                service.dispatchSwipe(
                        dm.widthPixels / 3f, dm.heightPixels / 2f,
                        dm.widthPixels / 3f * 2f, dm.heightPixels / 2f, 150
                );
                break;
        }
        
        Log.d("GESTURE RECOG", "Mobile command： " + command + "is executed!");
        // Reported after every dispatch, using the same 601 code that the MI_HOME branch uses for
        // success.
        GestureService callback_real = (GestureService) callback;
        if (callback_real != null) {
            callback_real.sendLog(601, "执行手机控制命令: " + command);  // log_code=601
        }
    }
}
