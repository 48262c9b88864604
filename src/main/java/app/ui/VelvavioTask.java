/*
 * Runs Velvavio account and scene calls off the click thread for VelvavioClickListener. Every
 * exception is printed and swallowed, so callers see no failure.
 */
package app.ui;

import com.quadalor.remotecontrol.VelvavioActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

/**
 * Background job for Velvavio: mode 0 starts QR-code login, and any other mode runs every scene named
 * "开灯".
 */
public final class VelvavioTask implements Runnable {
    public final int mode;
    public final VelvavioActivity activity;

    public VelvavioTask(VelvavioActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    activity.velvavioHelper.QRlogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                try{
                    // The cast to ArrayList fails with a ClassCastException inside the try if
                    // getSceneList returns another list type.
                    ArrayList<Map<String, Object>> sceneList = (ArrayList<Map<String, Object>>) activity.velvavioHelper.getSceneList();
                    for (Map<String, Object> sceneInfo: sceneList){
                        // Every scene with that exact name runs; one failure stops the remaining
                        // scenes because the try wraps the whole loop.
                        if (sceneInfo.get("name")!=null && Objects.equals(sceneInfo.get("name"), "开灯")){
                            // scene_id and home_id are cast to String, and a missing entry gives
                            // null, which is passed as is to runScene.
                            String scene_id = (String)sceneInfo.get("scene_id");
                            String home_id = (String)sceneInfo.get("home_id");
                            activity.velvavioHelper.runScene(scene_id,home_id);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }
}
