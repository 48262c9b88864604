package menu;

import android.view.View;
import android.widget.AdapterView;

import com.quadalor.remotecontrol.FragmentEventType;
import com.quadalor.ui.settings.SettingsFragment;

/**
 * Raises the event of the settings row that was tapped; rows follow SettingsFragment.menuItems.
 */
public final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Reordering the menu rows without this array sends taps to the wrong event; position n raises
     * ROW_EVENTS[n].
     */
    public static final FragmentEventType[] ROW_EVENTS = {
            FragmentEventType.SETTINGS_USAGE_QRCODE,
            FragmentEventType.SETTINGS_ORDER_VERIFY,
            FragmentEventType.SETTINGS_TV_SETTING,
            FragmentEventType.APP_MANAGEMENT_NEW_START,
            FragmentEventType.APP_MANAGEMENT_START,
            FragmentEventType.SETTINGS_ACCESS_PERM_GUIDE,
            FragmentEventType.SETTINGS_REQUEST_BK_PERM,
            FragmentEventType.SETTINGS_RESTART_GESTURE_SERVICE,
            FragmentEventType.SETTINGS_GESTURE_TRAINING,
            FragmentEventType.SETTINGS_GESTURE_CUSTOMIZE,
            FragmentEventType.SETTINGS_BUTTONS_MAPPING,
            FragmentEventType.SETTINGS_APP_UPDATE,
            FragmentEventType.SETTINGS_PRIVACY_POLICY,
            FragmentEventType.SETTINGS_FAQ,
            FragmentEventType.SETTINGS_OTHER_PERMISSIONS
    };

    public final SettingsFragment fragment;
    public final int kind;

    public SettingsItemClickListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while no listener is attached, and for rows past the end of the array.
        if (fragment.listener != null && position < ROW_EVENTS.length) {
            fragment.listener.onFragmentEvent(ROW_EVENTS[position]);
        }
    }
}
