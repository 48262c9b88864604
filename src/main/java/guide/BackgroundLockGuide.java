package guide;

import android.os.Bundle;
import android.view.View;

import com.quadalor.remotecontrol.BackgroundPermSettingActivity;

import app.ui.DrawableRes;
import app.ui.IdRes;

public class BackgroundLockGuide extends BaseGuideFragment {

    public BackgroundLockGuide() {
        super("后台进程锁定", "从屏幕底部向上滑动（有导航栏的点击多任务按钮） - " +
                "进入多任务页面 - 找到万能遥控器 - 长按万能遥控器 - 点击锁定 - 右上角出现锁定标志表示锁定成功。\n\n由于不同机型的差异，其设置名称和路径可能存在差异，建议您可以搜索手机厂商提供的具体指导进行设置。",
                DrawableRes.backgroud_lock, DrawableRes.setting_bk_lock);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class binds all views first, so hiding the button afterwards wins.
        super.onViewCreated(view, savedInstanceState);

        View btn = view.findViewById(IdRes.btn_action);
        // With the action button gone, openSettings is reachable only by a direct call.
        btn.setVisibility(View.GONE);
    }

    @Override
    public final void openSettings() {
        GuideHost host = this.host;
        // Does nothing when detached; the host must be a BackgroundPermSettingActivity.
        if (host != null) ((BackgroundPermSettingActivity) host).openPermissionSettings(3);
    }
}
