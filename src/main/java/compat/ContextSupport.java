package compat;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.content.res.ColorStateListInflaterCompat;
import androidx.core.os.BuildCompat;
import androidx.core.util.ObjectsCompat;

import res.ColorStateListCache;
import res.ColorStateListCacheEntry;
import res.ColorStateListCacheKey;

public abstract class ContextSupport {
	public static final Object LOCK = null;

	/**
	 * Returns whether you hold the given permission. Before Android 13 the notification
	 * permission is reported from whether notifications are enabled.
	 */
	public static int checkSelfPermission(final Context context, String permission) {
		// A null permission fails fast instead of reaching the framework check.
		if (permission == null) {
			throw new NullPointerException("permission must be non-null");
		}
		// Before Android 13, POST_NOTIFICATIONS maps to whether notifications are enabled instead
		// of the permission check.
		if (BuildCompat.isAtLeastT() || !TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {
			return context.checkPermission(permission, Process.myPid(), Process.myUid());
		}
		NotificationManagerCompat compat = NotificationManagerCompat.from(context);
		return compat.areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
	}

	/**
	 * Returns whether you hold the given permission, also checking its {@code app ops} mode.
	 * Returns -2 when the permission is granted but denied by app ops.
	 */
	public static int checkOpPermission(final Context context, String permission) {

		// Results: PERMISSION_DENIED if not granted, -2 if app ops refuse it, otherwise
		// PERMISSION_GRANTED.
		int pid = Process.myPid();
		int uid = Process.myUid();
		String packageName = context.getPackageName();

		int permMode = PackageManager.PERMISSION_DENIED;

		if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED)
			return permMode;

		// A permission without an app op is decided by the plain grant alone.
		String opPermission = AppOpsManagerCompat.permissionToOp(permission);
		if (opPermission != null) {
			// With no package name, the first package for the uid is used; no packages there means
			// denied.
			if (packageName == null) {
				String[] packages = context.getPackageManager().getPackagesForUid(uid);
				if (packages == null || packages.length <= 0) {
					return permMode;
				}
				packageName = packages[0];
			}

			int mode;

			if (Process.myUid() == uid && ObjectsCompat.equals(context.getPackageName(), packageName)) {
				// On API 29+, both the calling uid and this app's op package must be allowed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
					mode = appOps.checkOpNoThrow(opPermission, Binder.getCallingUid(), packageName);
					if (mode == AppOpsManager.MODE_ALLOWED) {
						mode = appOps.checkOpNoThrow(opPermission, uid, context.getOpPackageName());
					}
				} else {
					mode = ContextCompat.getSystemService(context, AppOpsManager.class).noteProxyOpNoThrow(opPermission, packageName);
				}
			} else {
				mode = ContextCompat.getSystemService(context, AppOpsManager.class).noteProxyOpNoThrow(opPermission, packageName);
			}
			if (mode != AppOpsManager.MODE_ALLOWED) {
				// granted, but denied by app ops
				return PermissionChecker.PERMISSION_DENIED_APP_OP;
			}
		}

		return PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Loads a color state list, using a per resources/theme cache and falling back to the
	 * framework when the XML cannot be inflated.
	 */
	public static ColorStateList loadColorStateList(Context context, int resId) {
		Resources resources = context.getResources();
		Resources.Theme theme = context.getTheme();
		ColorStateListCacheKey key = new ColorStateListCacheKey(resources, theme);
		ColorStateList csl = null;
		ColorStateList cached = null;
		// A cached entry is reused only when configuration and theme hash match (0 stands for no
		// theme); otherwise it is evicted.
		synchronized (ColorStateListCache.lock) {
			SparseArray entries = (SparseArray) ColorStateListCache.caches.get(key);
			if (entries != null && entries.size() > 0) {
				ColorStateListCacheEntry entry = (ColorStateListCacheEntry) entries.get(resId);
				if (entry != null) {
					if (entry.configuration.equals(resources.getConfiguration())
							&& (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
						cached = entry.value;
					} else {
						entries.remove(resId);
					}
				}
			}
		}
		if (cached != null) {
			return cached;
		}
		// One TypedValue per thread is reused, so no allocation happens per lookup.
		ThreadLocal tempValue = ColorStateListCache.tempTypedValue;
		TypedValue value = (TypedValue) tempValue.get();
		if (value == null) {
			value = new TypedValue();
			tempValue.set(value);
		}
		resources.getValue(resId, value, true);
		// Plain color values skip XML inflation and go straight to the framework.
		if (value.type < TypedValue.TYPE_FIRST_COLOR_INT
				|| value.type > TypedValue.TYPE_LAST_COLOR_INT) {
			XmlResourceParser parser = resources.getXml(resId);
			try {
				csl = ColorStateListInflaterCompat.createFromXml(resources, parser, theme);
			} catch (Exception e) {
				Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
			}
		}
		// Only lists inflated here are cached, keyed by resources and theme.
		if (csl != null) {
			synchronized (ColorStateListCache.lock) {
				WeakHashMap caches = ColorStateListCache.caches;
				SparseArray entries = (SparseArray) caches.get(key);
				if (entries == null) {
					entries = new SparseArray<>();
					caches.put(key, entries);
				}
				entries.append(resId, new ColorStateListCacheEntry(csl, key.resources.getConfiguration(), theme));
			}
			return csl;
		}
		return resources.getColorStateList(resId, theme);
	}
}
