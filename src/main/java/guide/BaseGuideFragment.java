package guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.content.Context;

import app.ui.IdRes;
import app.ui.LayoutResources;

import androidx.fragment.app.Fragment;

/**
 * Shared guide screen: icon, title, instruction text, optional image, a back control and a
 * settings button.
 */
public abstract class BaseGuideFragment extends Fragment {

    public GuideHost host;
    public final int iconRes;
    public final String title;
    public final String instruction;
    public final int imageRes;

    public BaseGuideFragment(String title, String instruction, int iconRes, int imageRes) {
        this.iconRes = iconRes;
        this.title = title;
        this.instruction = instruction;
        this.imageRes = imageRes;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView icon = view.findViewById(IdRes.iv_icon);
        TextView title = view.findViewById(IdRes.tv_title);
        TextView instruction = view.findViewById(IdRes.tv_instruction_text);
        int imageRes = this.imageRes;
        // A zero image resource leaves the layout's default image in place.
        if (imageRes != 0) {
            ImageView img = view.findViewById(IdRes.iv_instructions_image);
            img.setImageResource(imageRes);
        }
        Button action = view.findViewById(IdRes.btn_action);
        icon.setImageResource(iconRes);
        title.setText(this.title);
        instruction.setText(this.instruction);
        View back = view.findViewById(IdRes.iv_back);
        // Action 0 on the back control and 1 on the button select GuideClickListener's branch.
        back.setOnClickListener(new GuideClickListener(this, 0));
        action.setOnClickListener(new GuideClickListener(this, 1));
    }

    public abstract void openSettings();

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host stays null unless the activity implements GuideHost, so subclasses must check
        // it.
        if (context instanceof GuideHost) this.host = (GuideHost) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment framework attaches it.
        return inflater.inflate(LayoutResources.setting_guide_detail, container, false);
    }
}
