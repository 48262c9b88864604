package guide;

import com.quadalor.remotecontrol.BackgroundPermSettingActivity;

import app.ui.DrawableRes;

/**
 * Guide screen whose settings action is handled by the hosting activity.
 */
public class BatteryOptimiseGuide extends BaseGuideFragment {

    public BatteryOptimiseGuide() {
        super("忽略电池优化设置", "点击页面最下方的【去设置】，跳转到应用信息页面，点选【省电策略】，在后续页面选择【无限制】，以保证应用可以及时接收手环的控制信号。\n\n由于不同机型的差异，其设置名称和路径可能存在差异，建议您可以搜索手机厂商提供的具体指导进行设置。",
                DrawableRes.batteray_save, DrawableRes.setting_battery_optimise);
    }

    @Override
    public final void openSettings() {
        // Does nothing when detached; the host must be a BackgroundPermSettingActivity.
        GuideHost host = this.host;
        if (host != null) ((BackgroundPermSettingActivity) host).openPermissionSettings(1);
    }
}
