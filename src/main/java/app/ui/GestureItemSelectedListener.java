/*
 * Turns a spinner choice into a gesture mapping: it writes the chosen label, then a command and
 * control type taken from the activity's current control type. Branch 1 maps gesture labels such
 * as taps and swipes and sets MOBILE. Branch 2 looks the label up among the scenes held by the
 * gesture manager and copies its IDs. Branch 3 maps remote-control labels and sets TV. Changes go
 * straight into the shared GestureMapping object, which the activity later saves.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.quadalor.gesture.ControlType;
import com.quadalor.gesture.GestureMapping;
import com.quadalor.gesture.MiHomeScene;
import com.quadalor.remotecontrol.GestureMappingActivity;

import java.util.Iterator;
import java.util.List;

public final class GestureItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final GestureMappingActivity activity;
    public final GestureMapping mapping;

    public GestureItemSelectedListener(GestureMappingActivity activity, GestureMapping mapping) {
        this.activity = activity;
        this.mapping = mapping;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Ignores positions outside the adapter, and any item that is not a String.
        if (position < 0 || position >= parent.getCount()) {
            return;
        }
        Object selectedItem = parent.getItemAtPosition(position);
        if (!(selectedItem instanceof String)) {
            return;
        }
        String selectedValue = (String) selectedItem;
        GestureMappingActivity activity = this.activity;
        activity.getClass();
        GestureMapping mapping = this.mapping;
        if (selectedValue == null) selectedValue = "无操作";
        // The label is stored before any branch runs, even when the branch then finds no command
        // for it.
        mapping.commandLabel = selectedValue;
        ControlType ctType = activity.controlType;
        // Sets a default type first; each branch below can overwrite it, and other ordinals keep
        // it.
        mapping.controlType = ctType != null ? ctType : ControlType.NONE;

        switch (ctType.ordinal()) {
            case 1: {
                String cmd = "none";
                // Two wordings can share one command, e.g. "单击" and "屏幕中间单击" both give
                // "single_tap"; any label not listed gives "none".
                switch (selectedValue) {
                    case "屏幕中间单击":
                    case "单击":
                        cmd = "single_tap";
                        break;
                    case "屏幕中间双击":
                    case "双击":
                        cmd = "double_tap";
                        break;
                    case "后退":
                    case "侧滑返回":
                        cmd = "backward";
                        break;
                    case "向上滑动":
                    case "屏幕上滑":
                        cmd = "slide_up";
                        break;
                    case "向下滑动":
                    case "屏幕下滑":
                        cmd = "slide_down";
                        break;
                    case "向右滑动":
                    case "屏幕右滑":
                        cmd = "slide_right";
                        break;
                    case "向左滑动":
                    case "屏幕左滑":
                        cmd = "slide_left";
                        break;
                }
                mapping.controlCommand = cmd;
                // An unmatched label leaves the mapping with command "none" and type NONE.
                mapping.controlType = cmd.equals("none") ? ControlType.NONE : ControlType.MOBILE;
                break;
            }
            case 2: {
                // The placeholder entry clears both IDs and sets NONE, but leaves controlCommand
                // as it was.
                if (selectedValue.equals("选择场景")) {
                    mapping.sceneId = "";
                    mapping.homeId = "";
                    mapping.controlType = ControlType.NONE;
                } else {
                    MiHomeScene matchedScene = null;
                    List availableScenes = activity.gestureManager.miHomeScenes;
                    if (availableScenes != null) {
                        // Linear search by scene name, where the first match wins, so a duplicate
                        // name always resolves to the earlier scene.
                        Iterator iterator = availableScenes.iterator();
                        while (iterator.hasNext()) {
                            MiHomeScene scene = (MiHomeScene) iterator.next();
                            if (selectedValue.equals(scene.name)) {
                                matchedScene = scene;
                                break;
                            }
                        }
                    }
                    // With no match, the mapping keeps its earlier scene IDs and command and the
                    // type set above.
                    if (matchedScene != null) {
                        String sceneId = matchedScene.sceneId;
                        // Null IDs are stored as empty strings.
                        mapping.sceneId = sceneId != null ? sceneId : "";
                        String homeId = matchedScene.homeId;
                        mapping.homeId = homeId != null ? homeId : "";
                        mapping.controlCommand = "execute_scene";
                        mapping.controlType = ControlType.MI_HOME;
                    }
                }
                break;
            }
            case 3: {
                String cmd = "none";
                // For example, "音量加" gives "volumeup" with type TV, while an unlisted label gives
                // "none" with type NONE.
                switch (selectedValue) {
                    case "上键":
                    case "向上":
                        cmd = "up";
                        break;
                    case "下键":
                    case "向下":
                        cmd = "down";
                        break;
                    case "主页":
                        cmd = "home";
                        break;
                    case "向右":
                    case "右键":
                        cmd = "right";
                        break;
                    case "向左":
                    case "左键":
                        cmd = "left";
                        break;
                    case "确定":
                        cmd = "enter";
                        break;
                    case "菜单":
                        cmd = "menu";
                        break;
                    case "返回":
                        cmd = "back";
                        break;
                    case "关电视":
                        cmd = "turn_off";
                        break;
                    case "开电视":
                        cmd = "turn_on";
                        break;
                    case "音量减":
                        cmd = "volumedown";
                        break;
                    case "音量加":
                        cmd = "volumeup";
                        break;
                }
                mapping.controlCommand = cmd;
                mapping.controlType = cmd.equals("none") ? ControlType.NONE : ControlType.TV;
                break;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
