/*
 * Routes callbacks from menus, RxJava operators, OkHttp cookie handling, window insets, app-update
 * downloads, version checks and order verification to the single target object, cast at each call
 * to the type that role expects. The int mode picks the branch in the methods that serve several
 * roles: apply(Object), accept and the download listener methods (22 versus any other value). The
 * other methods ignore mode and assume target's type. The update flow starts in onSuccess, which
 * may create a mode-22 instance as download listener, and that instance's download methods then
 * report to the update activity.
 */
package app.listeners;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import strings.MessageUtils;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.auth.ApiClient;
import app.auth.DownloadListener;
import app.auth.FileDownloadCallback;
import app.auth.JsonCallback;
import app.velvavio.auth.VelvavioAuthClient;
import app.tasks.SwitchRunnable;
import app.ui.AccelChartClickListener;
import app.ui.UpdateProgressTask;
import app.ui.AppInstallGuideTask;
import app.ui.shared.ActionClickListener;
import appmanagement.AppManagementViewModel;
import appmanagement.BtDevice;
import app.rpk.AuthKeyHelper;

import app.tasks.DeferredUiAction;
import actions.ProgressUpdate;

import com.quadalor.BandManager.api.ResponseParser;
import com.quadalor.BandManager.api.VerifyOrderResponse;
import com.quadalor.BandManager.device.DeviceType;
import com.quadalor.common.PrefsHelper;
import com.quadalor.remotecontrol.AppUpdateActivity;
import com.quadalor.remotecontrol.BandAppLegacyActivity;
import com.quadalor.remotecontrol.MainEntryActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.gson.JsonObject;
import com.xiaomi.xms.wearable.tasks.OnFailureListener;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.operators.observable.ObserverResourceWrapper;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.Timed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import androidx.core.util.ObjectsCompat;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// One shared implementation of many callbacks; mode selects which role an instance serves.
public final class CallbackAdapter implements MenuPresenter.Callback, Consumer, Function, CookieJar, BiFunction, OnApplyWindowInsetsListener, OnFailureListener, JsonCallback, DownloadListener, Callback {

    /**
     * Values used in this class are 9, 10, 11, 12, 13 and 22; each method that branches on it
     * sends any unmatched value to its default branch.
     */
    public final int mode;
    /**
     * Its runtime type must fit the role the instance serves, or the casts in the called method
     * throw ClassCastException.
     */
    public final Object target;
    /**
     * Set by the TimeUnit constructor; the mode-13 branch of apply(Object) reads it to timestamp
     * values, and other constructors leave it null.
     */
    public Scheduler clock;

    /**
     * Stores target and mode as given; clock stays null here.
     */
    public CallbackAdapter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Generator step: hands state and emitter to the target BiConsumer and returns the same state
     * object, so the next step sees it unchanged.
     */
    @Override
    public Object apply(Object state, Object emitter) throws Throwable {
        ((BiConsumer) target).accept(state, (Emitter) emitter);
        return state;
    }

    /**
     * Runs when registering the receiver listener fails: the node listener is removed through the
     * target's activity before the exception is logged.
     */
    @Override
    public void onFailure(Exception exc) {
        ((AccelChartClickListener) target).activity.removeNodeListener();
        Log.e("MessageAPI", "Failed to register receiver listener.", exc);
    }

    /**
     * Mode 9 instance whose target is an empty LinkedHashMap with access order on (third argument
     * true), so each get moves that entry to the end of iteration order.
     */
    public CallbackAdapter() {
        this.mode = 9;
        this.target = new LinkedHashMap(0, 0.75f, true);
    }

    /**
     * Mode 11 unpacks a two-element array into the target BiFunction; 12 sorts the list with the
     * target Comparator; 13 wraps the value in a Timed stamped from clock in the target TimeUnit;
     * any other mode passes the value to the target Function inside a one-element array.
     */
    @Override
    public Object apply(Object obj) throws Throwable {
        Object result;
        int i = this.mode;
        if (i == 11) {
            Object[] pair = (Object[]) obj;
            int length = pair.length;
            // Any other length, for example 3, throws before target is called, so the BiFunction
            // only ever sees exactly two arguments.
            if (length != 2) {
                throw new IllegalArgumentException("Array of size 2 expected but got " + length);
            }
            Object first = pair[0];
            Object second = pair[1];
            result = ((BiFunction) target).apply(first, second);
        } else if (i != 12) {
            if (i != 13) {
                // requireNonNull turns a null result from the Function into a NullPointerException
                // carrying the given message.
                Object[] wrapped = {obj};
                return Objects.requireNonNull(((Function) target).apply(wrapped), "The combiner returned a null value");
            }
            // The timestamp is read when the value arrives, in the unit held by target; with
            // SECONDS it is whole seconds.
            return new Timed(obj, clock.now((TimeUnit) target), (TimeUnit) target);
        } else {
            List list = (List) obj;
            // Collections.sort reorders the list passed in, so the caller's own list is returned,
            // not a copy.
            Collections.sort(list, (Comparator) target);
            result = list;
        }
        return result;
    }

    /**
     * A network failure of the verification call is only logged; no status is stored and nothing
     * is shown.
     */
    @Override
    public void onFailure(Call call, Throwable th) {
        Log.e("VerifyOrderActivity", "Error verifying order", th);
    }

    /**
     * Mode 13 instance: target holds the TimeUnit and clock supplies the time for apply(Object).
     */
    public CallbackAdapter(TimeUnit timeUnit, Scheduler clock) {
        this.mode = 13;
        this.target = timeUnit;
        this.clock = clock;
    }

    private  void ignoreIndex(int i) {
    }

    private  void ignoreAll() {
    }

    /**
     * Closing a submenu also closes its root menu (passing false); the event is then forwarded to
     * the presenter's own callback.
     */
    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).getRootMenu().close(false);
        }
        // getCallback can return null when no callback is set on the presenter, hence the check
        // before forwarding.
        MenuPresenter.Callback menuCallback = ((BaseMenuPresenter) target).getCallback();
        if (menuCallback != null) {
            menuCallback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    /**
     * Mode 10 runs the target Action and ignores the argument; every other mode installs the
     * argument as a Disposable into the target wrapper through DisposableHelper.set, which
     * disposes any Disposable it replaces.
     */
    @Override
    public void accept(Object obj) throws Throwable {
        if (this.mode != 10) {
            DisposableHelper.set((ObserverResourceWrapper) target, (Disposable) obj);
            return;
        }
        ((Action) target).run();
    }

    /**
     * Does nothing when the insets equal the layout's last ones; the original insets object is
     * returned in both cases, not what the behaviors produced.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int i = 0;
        if (!ObjectsCompat.equals(((CoordinatorLayout) target).getLastWindowInsets(), windowInsetsCompat)) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;
            // A positive top inset means a status-bar area to paint; setWillNotDraw(false) is
            // needed when that or a background exists, otherwise onDraw is skipped.
            boolean drawStatusBarBackground = windowInsetsCompat.getSystemWindowInsetTop() > 0;
            coordinatorLayout.setWillNotDraw(!drawStatusBarBackground && ((CoordinatorLayout) target).getBackground() == null);
            WindowInsetsCompat windowInsetsImpl = windowInsetsCompat;
            if (!windowInsetsImpl.isConsumed()) {
                int childCount = ((CoordinatorLayout) target).getChildCount();
                while (true) {
                    if (i >= childCount) {
                        break;
                    }
                    View childAt = ((CoordinatorLayout) target).getChildAt(i);
                    // Children not yet laid out are skipped, so their behaviors never see these
                    // insets.
                    if (ViewCompat.isLaidOut(childAt)) {
                        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) childAt.getLayoutParams()).getBehavior();
                        // Each behavior gets the insets returned by the one before; once consumed
                        // the loop stops, so with three children where the second consumes, the
                        // third is never offered them.
                        if (behavior != null && (windowInsetsImpl = behavior.onApplyWindowInsets((CoordinatorLayout) target, childAt, windowInsetsImpl)).isConsumed()) {
                            break;
                        }
                    }
                    i++;
                }
            }
            ((CoordinatorLayout) target).requestLayout();
        }
        return windowInsetsCompat;
    }

    /**
     * Mode 22 posts the finish task, clears isDownloading and installs the file, rethrowing
     * install failures unchecked; any other mode treats target as the legacy band activity and
     * refreshes the auth key choices for the selected device.
     */
    @Override
    public void onDownloaded(File file) {
        switch (this.mode) {
            case 22:  {
                ((AppUpdateActivity) target).runOnUiThread(new UpdateProgressTask(this, 1));
                ((AppUpdateActivity) target).isDownloading = false;
                try {
                    ((AppUpdateActivity) target).installApk(file);
                } catch (Exception e2) {
                    throw new RuntimeException(e2);
                }
                return;
            }
            default:
                ((BandAppLegacyActivity) target).bandViewModel.setNeedsLatestApp(false);
                // Without a selected device nothing more happens and no message is shown.
                if (((BandAppLegacyActivity) target).bandViewModel.selectedDevice.getValue() != null) {
                    String name = ((BtDevice) ((BandAppLegacyActivity) target).bandViewModel.selectedDevice.getValue()).name;
                    // A null or empty name skips the key lookup, but the message below is still
                    // shown.
                    if (name != null && ! name.isEmpty()) {
                        // Parses the rpk files via the app context and keeps the versions for the
                        // model of the device type detected from the name.
                        List<String> authKeys = AuthKeyHelper.getVersionsByModel(AuthKeyHelper.parseRpkFiles(((BandAppLegacyActivity) target).getApplicationContext()), DeviceType.detectType(name).getCoordinator().getModel());
                        AppManagementViewModel appManagementViewModel = ((BandAppLegacyActivity) target).bandViewModel;
                        // postValue allows calling off the main thread; the first key becomes the
                        // selection only when the list is non-empty, otherwise the earlier
                        // selection stays.
                        appManagementViewModel.authKeyOptions.postValue(authKeys);
                        if (! authKeys.isEmpty()) {
                            appManagementViewModel.selectedAuthKey.postValue(authKeys.get(0));
                        }
                    }
                    ((BandAppLegacyActivity) target).showMessage("已下载最新版本");
                }
        }
    }

    /**
     * Handles the latest-release reply: when release_number is newer than the update activity's
     * versionName, downloads the APK into the app's Downloads folder or installs a copy already
     * there; otherwise shows the up-to-date message. A null reply or empty version does nothing.
     */
    @Override
    public void onSuccess(JsonObject jsonObject) {
        if (jsonObject != null) {
            String latestVersion = jsonObject.get("release_number").getAsString();
            if (latestVersion != null && ! latestVersion.isEmpty()) {
                // target is an ActionClickListener whose own target is the update activity.
                String currentVersion = ((AppUpdateActivity) ((ActionClickListener) target).target).versionName;
                String[] latestParts = latestVersion.split("\\.");
                String[] currentParts = currentVersion.split("\\.");
                // Example: latest 1.10 against current 1.9.2 gives max 3; part 0 is 1 against 1,
                // part 1 is 10 against 9, so comparison is 1 and part 2 is never read; numeric
                // parts make 1.10 newer than 1.9.
                int max = Math.max(latestParts.length, currentParts.length);
                int comparison = 0;
                int index = 0;
                // compare the dotted version numbers part by part; missing parts count as 0
                while (true) {
                    if (index < max) {
                        // A missing part counts as 0, so 1.2 against 1.2.0 compares equal and
                        // nothing is downloaded.
                        int latestPart = index < latestParts.length ? Integer.parseInt(latestParts[index]) : 0;
                        int currentPart = index < currentParts.length ? Integer.parseInt(currentParts[index]) : 0;
                        if (latestPart != currentPart) {
                            comparison = Integer.compare(latestPart, currentPart);
                            break;
                        }
                        index++;
                    } else {
                        break;
                    }
                }
                // Only a strictly newer release starts a download or install; equal or older falls
                // through to the up-to-date message.
                if (comparison > 0) {
                    // The version is part of the file name, so an existing file means this release
                    // is already stored.
                    String apkName = MessageUtils.buildName("smartcontrol-", latestVersion, ".apk");
                    ((AppUpdateActivity) ((ActionClickListener) target).target).fileName = apkName;
                    if (! new File(((AppUpdateActivity) ((ActionClickListener) target).target).getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName).exists()) {
                        ((AppUpdateActivity) ((ActionClickListener) target).target).runOnUiThread(new DeferredUiAction(8, ((AppUpdateActivity) ((ActionClickListener) target).target), "开始下载最新版本: V" + latestVersion));
                        final String fileName = ((AppUpdateActivity) ((ActionClickListener) target).target).fileName;
                        final Context applicationContext = ((AppUpdateActivity) ((ActionClickListener) target).target).getApplicationContext();
                        // A fresh mode-22 instance targeting the activity, so the download events
                        // take the mode-22 branches.
                        final CallbackAdapter downloadListener = new CallbackAdapter(((ActionClickListener) target).target, 22);
                        // enqueue returns at once; the download runs asynchronously and reports
                        // through the listener handed to the callback.
                        ApiClient.createService(30, 300).downloadApp(latestVersion).enqueue(new FileDownloadCallback(downloadListener, applicationContext, fileName));
                        return;
                    }
                    ((AppUpdateActivity) ((ActionClickListener) target).target).runOnUiThread(new AppInstallGuideTask((AppUpdateActivity) ((ActionClickListener) target).target, 1));
                    final File file = new File(((AppUpdateActivity) ((ActionClickListener) target).target).getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ((AppUpdateActivity) ((ActionClickListener) target).target).fileName);
                    try {
                        ((AppUpdateActivity) ((ActionClickListener) target).target).installApk(file);
                        return;
                    } catch (Exception e2) {
                        ((AppUpdateActivity) ((ActionClickListener) target).target).runOnUiThread(new DeferredUiAction(8, ((AppUpdateActivity) ((ActionClickListener) target).target), "安装失败，请重试"));
                        return;
                    }
                }
                ((AppUpdateActivity) ((ActionClickListener) target).target).runOnUiThread(new DeferredUiAction(8, ((AppUpdateActivity) ((ActionClickListener) target).target), "当前已是最新版本"));
            }
        }
    }

    /**
     * Only SubMenuBuilder menus are forwarded; any other menu, or a missing presenter callback,
     * returns false.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        if (!(subMenu instanceof SubMenuBuilder)) {
            return false;
        }
        MenuPresenter.Callback menuCallback = ((BaseMenuPresenter) target).getCallback();
        return menuCallback != null && menuCallback.onOpenSubMenu(subMenu);
    }

    /**
     * Mode 22 posts a task carrying this adapter and the error to the UI thread; other modes clear
     * the needs-latest-app flag and show the error text on the legacy activity.
     */
    @Override
    public void onDownloadError(Throwable error) {
        switch (this.mode) {
            case 22:  {
                ((AppUpdateActivity) target).runOnUiThread(new DeferredUiAction(9, this, error));
                return;
            }
            default:
                ((BandAppLegacyActivity) target).bandViewModel.setNeedsLatestApp(false);
                ((BandAppLegacyActivity) target).showMessage("下载失败: " + error.getMessage());
        }
    }

    /**
     * Reads the expanded offset of the target side sheet behavior; usable only when target is a
     * SideSheetBehavior.
     */
    public int getSideSheetGap() {
        return ((SideSheetBehavior) target).getExpandedOffset();
    }

    /**
     * Only mode 22 reacts, passing progress to a UI-thread task; other modes drop it.
     */
    @Override
    public void onProgress(int progress) {
        switch (this.mode) {
            case 22:  {
                ((AppUpdateActivity) target).runOnUiThread(new ProgressUpdate(this, progress, 2));
            }
        }
    }

    /**
     * Builds a new list per request with the stored cookies that are unexpired and match the URL;
     * expired cookies stay in the store but are not sent.
     */
    @Override
    public List loadForRequest(HttpUrl httpUrl) {
        ArrayList<Cookie> cookies = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        for (Cookie cookie : ((VelvavioAuthClient) target).cookieStore) {
            // expiresAt is in epoch milliseconds like currentTimeMillis; a cookie expiring exactly
            // now is not sent.
            if (cookie.expiresAt() > currentTimeMillis && cookie.matches(httpUrl)) {
                cookies.add(cookie);
            }
        }
        if (!cookies.isEmpty()) {
            System.out.println("加载Cookies: " + httpUrl.host() + " -> " + cookies.size() + "个");
        }
        return cookies;
    }

    @Override
    public void onError(Throwable error) {
        ((AppUpdateActivity) ((ActionClickListener) target).target).runOnUiThread(new DeferredUiAction(8, ((AppUpdateActivity) ((ActionClickListener) target).target), "获取版本信息失败: " + error.getMessage()));
        ((AppUpdateActivity) ((ActionClickListener) target).target).runOnUiThread(new AppInstallGuideTask((AppUpdateActivity) ((ActionClickListener) target).target, 1));
    }

    /**
     * Ignores replies after the activity is finishing or destroyed. A body with status verified
     * stores verify status 2 and stops; a body with another status, or an error status of
     * order_not_exist or duplicate_verify, posts the switch task. Null bodies, unknown errors and
     * read failures are only logged.
     */
    @Override
    public void onResponse(Call call, Response response) {
        if (! ((MainEntryActivity) target).isFinishing() && ! ((MainEntryActivity) target).isDestroyed()) {
            String str = "verified";
            if (response.isSuccessful()) {
                VerifyOrderResponse VerifyOrderResponse = (VerifyOrderResponse) response.body();
                if (VerifyOrderResponse == null) {
                    Log.e("VerifyOrderActivity", "Error getting empty body");
                    return;
                } else if (str.equals(VerifyOrderResponse.getStatus())) {
                    PrefsHelper.setVerifyStatus(((MainEntryActivity) target), 2);
                    return;
                }
            } else {
                try {
                    if (response.errorBody() == null) {
                        return;
                    }
                    // Any exception from reading or parsing the error body lands in the catch
                    // below and ends the call.
                    String Status2 = ResponseParser.parseStatus(response.errorBody().string());
                    if (! "order_not_exist".equals(Status2) && ! "duplicate_verify".equals(Status2)) {
                        Log.e("VerifyOrderActivity", "Error getting unknown error");
                        return;
                    }
                } catch (Exception e2) {
                    Log.e("VerifyOrderActivity", "Error getting error body", e2);
                    return;
                }
            }
            ((MainEntryActivity) target).runOnUiThread(new SwitchRunnable(this, 26));
        }
    }

    /**
     * Stores the response cookies in the auth client's cookieStore and copies selected cookie
     * values into its authData by name.
     */
    @Override
    public void saveFromResponse(HttpUrl httpUrl, List list) {
        VelvavioAuthClient client = (VelvavioAuthClient) target;
        // A cookie set again replaces the one of the same name, domain and path.
        for (Cookie fresh : (List<Cookie>) list) {
            client.cookieStore.removeIf(old -> old.name().equals(fresh.name()) && old.domain().equals(fresh.domain()) && old.path().equals(fresh.path()));
        }
        // Every incoming cookie is appended after the removal pass; expired ones are filtered
        // later by loadForRequest, not here.
        client.cookieStore.addAll(list);
        System.out.println("保存Cookies: " + httpUrl.host() + " -> " + list.size() + "个");
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Cookie cookie = (Cookie) it.next();
            // Only the name is printed; the value is kept out of the output.
            System.out.println("  Cookie: " + cookie.name() + "=...");
            // Only these five names are copied into authData; other cookies live only in
            // cookieStore.
            if ("serviceToken".equals(cookie.name()) || "yetAnotherServiceToken".equals(cookie.name()) || "passToken".equals(cookie.name()) || "cUserId".equals(cookie.name()) || "userId".equals(cookie.name())) {
                client.authData.put(cookie.name(), cookie.value());
                System.out.println("  ★ 已同步到authData: " + cookie.name());
            }
        }
    }

    /**
     * Only mode 22 reacts: posts the start task and sets isDownloading, which onDownloaded clears.
     */
    @Override
    public void onDownloadStart() {
        switch (this.mode) {
            case 22:  {
                ((AppUpdateActivity) target).runOnUiThread(new UpdateProgressTask(this, 0));
                ((AppUpdateActivity) target).isDownloading = true;
            }
        }
    }
}
