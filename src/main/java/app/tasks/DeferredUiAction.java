package app.tasks;

/**
 * Runnable whose work is chosen by mode; each caller posts it with its target and one argument.
 */
public final class DeferredUiAction implements Runnable {
    public final int mode;
    public final Object target;
    public final Object arg;

    public DeferredUiAction(int mode, Object target, Object arg) {
        this.mode = mode;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1:
                // The TV executor shares the service's tvConfig, so the key goes out like a watch key command.
                new app.ui.TvCommandTask(((com.quadalor.gesture.TvGestureExecutor) target).service, (String) arg, 1).run();
                break;
            case 7:
                ((com.quadalor.remotecontrol.AppControlService) target).processTouchEvent((app.ui.GestureEvent) arg);
                break;
            case 6:
                ((app.velvavio.auth.QrLoginCallback) arg).onLoginSuccess();
                break;
            case 9: {
                com.quadalor.remotecontrol.AppUpdateActivity activity = (com.quadalor.remotecontrol.AppUpdateActivity) ((app.listeners.CallbackAdapter) target).target;
                activity.progressBar.setVisibility(android.view.View.GONE);
                activity.checkUpdateButton.setEnabled(true);
                android.widget.Toast.makeText(activity, "下载失败: " + ((Throwable) arg).getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                break;
            }
            case 8:
            case 12:
            case 19:
                android.widget.Toast.makeText((android.content.Context) target, (String) arg, android.widget.Toast.LENGTH_SHORT).show();
                break;
            case 13: {
                com.quadalor.remotecontrol.BandAppNewActivity activity = (com.quadalor.remotecontrol.BandAppNewActivity) target;
                activity.viewModel.connectingData.setValue(false);
                activity.viewBinding.downloadLatestText.setEnabled(true);
                android.widget.Toast.makeText(activity, "下载失败: " + ((Throwable) arg).getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                break;
            }
            case 14:
                ((app.ui.MiLoginResultCallback) target).loginDialog.showStatus((String) arg, true);
                break;
            case 15:
                ((app.ui.LoginResultHandler) target).parent.loginHost.showStatus((String) arg, true);
                break;
            case 16:
                android.widget.Toast.makeText((android.content.Context) target, "场景同步失败: " + ((Exception) arg).getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                break;
            case 17:
                android.widget.Toast.makeText((android.content.Context) target, "成功同步 " + ((java.util.List) arg).size() + " 个场景", android.widget.Toast.LENGTH_SHORT).show();
                ((com.quadalor.remotecontrol.GestureMappingActivity) target).refreshMappingRows();
                break;
            case 18:
                android.widget.Toast.makeText((android.content.Context) target, "米家接口错误: " + ((com.quadalor.velvavio.APIErrorV2) arg).code + " - " + ((Exception) arg).getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
