package guide;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.Fragment;

/**
 * Action 0 navigates back; every other value opens the guide's settings.
 */
public final class GuideClickListener implements View.OnClickListener {

    public final int action;
    public final BaseGuideFragment fragment;

    public GuideClickListener(BaseGuideFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                // back: pop the back stack if it has entries, otherwise leave the activity
                Fragment fragment = this.fragment;
                // An empty back stack leaves back to the activity.
                if (fragment.getParentFragmentManager().getBackStackEntryCount() > 0) {
                    FragmentManager fm = fragment.getParentFragmentManager();
                    // The pop is queued rather than immediate and removes only the top entry.
                    fm.popBackStack();
                } else
                    fragment.requireActivity().onBackPressed();
                break;
            }
            default:
                this.fragment.openSettings();
                break;
        }
    }
}
