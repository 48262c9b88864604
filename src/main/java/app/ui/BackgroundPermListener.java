package app.ui;

import android.view.View;

import com.quadalor.remotecontrol.BackgroundPermSettingActivity;

import androidx.fragment.app.FragmentManager;

public class BackgroundPermListener implements FragmentManager.OnBackStackChangedListener {
    public final BackgroundPermSettingActivity activity;
    public BackgroundPermListener(BackgroundPermSettingActivity activity){
        this.activity = activity;
    }

    /**
     * Runs when the back stack changes; once no fragments remain, the main content is shown again
     * and the fragment container hidden.
     */
    @Override
    public void onBackStackChanged() {
	   // 详情页返回时，如果已无 Fragment，切回内容页
	   int count = activity.getSupportFragmentManager().getBackStackEntryCount();
	   if (count == 0) {
		  activity.mainContent.setVisibility(View.VISIBLE);
		  activity.fragmentContainer.setVisibility(View.GONE);
	   }
    }
}
