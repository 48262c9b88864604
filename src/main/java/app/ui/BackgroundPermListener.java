package app.ui;

import android.view.View;

import com.quadalor.remotecontrol.BackgroundPermSettingActivity;

import java.util.ArrayList;

import W.I_2;

public class BackgroundPermListener implements I_2 {
    public final BackgroundPermSettingActivity activity;
    public BackgroundPermListener(BackgroundPermSettingActivity activity){
        this.activity = activity;
    }

    /**
     * Runs when the back stack changes; once no fragments remain, the main content is shown again
     * and the fragment container hidden.
     */
    @Override
    public void b() {
	   // 详情页返回时，如果已无 Fragment，切回内容页
	   ArrayList backStack = activity.C().d;
	   // A null list is counted as empty, so the content page is restored in that case too.
	   int count = backStack != null ? backStack.size() : 0;
	   if (count == 0) {
		  activity.mainContent.setVisibility(View.VISIBLE);
		  activity.fragmentContainer.setVisibility(View.GONE);
	   }
    }
}
