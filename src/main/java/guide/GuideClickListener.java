package guide;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import fragment.FragmentStateOwner;
import fragment.PopBackStackOp;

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
                FragmentStateOwner fragment = this.fragment;
                ArrayList backStack = fragment.getParentFragmentManager().mBackStack;
                // A missing back stack counts as empty, so the activity handles back.
                if ((backStack != null ? backStack.size() : 0) > 0) {
                    FragmentManager fm = fragment.getParentFragmentManager();
                    // The pop is queued rather than immediate and removes only the top entry.
                    fm.enqueueAction(new PopBackStackOp(fm, (String) null, -1, 0), false);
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
