package app.ui;

import android.view.View;

import com.quadalor.remotecontrol.BackgroundPermSettingActivity;

import guide.AutoStartGuide;
import guide.BackgroundLockGuide;
import guide.BatteryOptimiseGuide;

/**
 * Click handler for the background permission screen; actions 0 to 2 open the matching detail
 * fragment, any other action closes the activity.
 */
public class BackgroundPermClickListener implements View.OnClickListener{
	public final BackgroundPermSettingActivity activity;
	public final int action;
	public BackgroundPermClickListener(BackgroundPermSettingActivity activity,int action){
	   this.action = action;
	   this.activity = activity;
	}

    @Override
    public void onClick(View v) {
	   switch(action){
			 case 0:
				activity.showDetailFragment(new BatteryOptimiseGuide());
				break;
			 case 1:
				activity.showDetailFragment(new AutoStartGuide());
				break;
			 case 2:
				activity.showDetailFragment(new BackgroundLockGuide());
				break;
			 default:
				activity.finish();
				break;
	   }
    }
}
