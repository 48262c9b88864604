/*
 * Builds the settings screen: inflates a layout, fills its list view with the menu titles and
 * icons through an adapter, and hands item clicks to a separate listener that receives this
 * fragment. The host context is kept as the event listener only when it implements that interface,
 * and onAttach runs before the view is created. View lookup fails fast, throwing with the resource
 * name of the first required view it cannot find.
 */
package com.quadalor.ui.settings;

import menu.SettingsAdapter;
import menu.SettingsItemClickListener;

import androidx.fragment.app.Fragment;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Context;
import android.os.Bundle;

import app.ui.FragmentEventListener;
import app.ui.DrawableRes;
import app.ui.IdRes;
import app.ui.LayoutResources;

public class SettingsFragment extends Fragment {
  /**
   * This array and itemIcons both hold fifteen entries and go to the adapter together, so adding a
   * row means adding an icon as well.
   */
  public final String[] menuItems = {
      "安装和使用视频",
      "订单验证",
      "电视设置",
      "手环应用管理(小米账号)",
      "手环应用管理(日志获取授权码)",
      "开启无障碍权限",
      "开启后台运行权限",
      "重启后台服务",
      "手势训练",
      "手势自定义",
      "按键自定义",
      "软件更新",
      "《隐私政策》",
      "常见问题以及解决方案",
      "其他权限"
  };
  public final int[] itemIcons = {
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering,
      DrawableRes.arrow_entering
  };
  /**
   * Stays null when the host context does not implement the listener interface, so code that reads
   * it must allow for null.
   */
  public FragmentEventListener listener;

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof FragmentEventListener) {
      listener = (FragmentEventListener) context;
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(LayoutResources.fragment_settings, container, false);
    // 获取ListView并设置适配器
    int requiredId = IdRes.settings_list_view;
    // requiredId is reused for each lookup, so on failure it holds the ID of the first view not
    // found; for example, a missing header makes the exception name textViewAppHeader.
    ListView listView = (ListView) ViewBindings.findChildViewById(root, requiredId);
    if (listView != null) {
      requiredId = IdRes.textViewAppHeader;
      if ((TextView) ViewBindings.findChildViewById(root, requiredId) != null) {
        // The cast assumes the layout's top element is a LinearLayout; the header TextView is only
        // checked for presence and is never used.
        LinearLayout layout = (LinearLayout) root;
        SettingsAdapter menuAdapter = new SettingsAdapter(requireContext(), menuItems, itemIcons);
        listView.setAdapter(menuAdapter);

        // 设置点击事件监听器
        listView.setOnItemClickListener(new SettingsItemClickListener(this, 0));

        return layout;
      }
    }
    String resourceName = root.getResources().getResourceName(requiredId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }
}
