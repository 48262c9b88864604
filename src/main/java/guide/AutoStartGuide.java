package guide;

import com.quadalor.remotecontrol.BackgroundPermSettingActivity;

import app.ui.DrawableRes;

/**
 * Guide screen whose settings action is handled by the hosting activity.
 */
public class AutoStartGuide extends BaseGuideFragment {

    public AutoStartGuide() {
        super("应用自启动设置", "点击页面最下方的【去设置】，" +
                "进入应用信息页面，打开【自启动】开关。\n\n由于不同机型的差异，其设置名称和路径可能存在差异，建议您可以搜索手机厂商提供的具体指导进行设置。",
                DrawableRes.auto_start, DrawableRes.setting_auto_start);
    }

    @Override
    public final void openSettings() {
        // Does nothing when detached; the host must be a BackgroundPermSettingActivity.
        GuideHost host = this.host;
        if (host != null) ((BackgroundPermSettingActivity) host).openPermissionSettings(2);
    }
}
