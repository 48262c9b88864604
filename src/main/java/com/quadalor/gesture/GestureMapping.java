/*
 * One binding of a gesture ID and name to a mode, a command and a label, plus the scene and home
 * IDs that the MI_HOME branch of MultiControlExecutor passes on.
 */
package com.quadalor.gesture;

import java.io.Serializable;

public class GestureMapping implements Serializable {
    public int gestureId;
    public String gestureName;
    public ControlType controlType;
    public String controlCommand;
    public String commandLabel;
    public String sceneId;  // 用于存储米家场景ID
    public String homeId;   // 用于存储米家家庭ID

    // 构造函数
    public GestureMapping(int gestureId, String gestureName, ControlType controlType,
                          String controlCommand, String commandLabel) {
        this.gestureId = gestureId;
        this.gestureName = gestureName != null ? gestureName : "";
        this.controlType = controlType != null ? controlType : ControlType.NONE;
        this.controlCommand = controlCommand;
        this.commandLabel = commandLabel;
        this.sceneId = "";
        this.homeId = "";
    }

    // 数据有效性检查
    public final boolean isValid() {
        // Only the ID and name are checked; a null or empty command still passes.
        return gestureId > 0 && gestureName != null && !gestureName.isEmpty();
    }

    @Override
    public final String toString() {
        return "GestureMapping{" +
                "gestureId=" + gestureId +
                ", gestureName='" + gestureName + '\'' +
                ", controlType=" + controlType +
                ", controlCommand='" + controlCommand + '\'' +
                '}';
    }

    /**
     * Leaves the ID at 0 and every string null, so the mapping fails isValid until an ID and a
     * name are set.
     */
    public GestureMapping() {}
}
