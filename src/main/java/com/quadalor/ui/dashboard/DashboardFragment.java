package com.quadalor.ui.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.quadalor.remotecontrol.FragmentEventType;

import java.util.LinkedList;

import app.ui.FragmentEventListener;
import app.ui.IdRes;
import app.ui.LayoutResources;
import app.ui.shared.ActionClickListener;
import app.ui.shared.ActivityLinkSpan;
import app.ui.shared.ControlModeListener;
import app.ui.shared.DashboardClickListener;
import app.ui.shared.DashboardUpdater;
import app.ui.shared.FragmentLinkSpan;
import app.ui.shared.LogListAdapter;
import app.ui.shared.LogViewModel;
import app.ui.shared.RecyclerScroller;
import app.ui.shared.ScrollListener;

/**
 * The dashboard tab: health-app and device status, the control-mode toggle, the log console, the
 * issue banner and the band-app buttons, all driven by the activity's LogViewModel.
 */
public class DashboardFragment extends Fragment {
    public FragmentEventListener eventListener;
    public LogViewModel viewModel;
    public LogListAdapter listAdapter;
    public final RecyclerScroller scroller = new RecyclerScroller();
    public Binding binding;
    public View rootView;

    /** The views the observers write to. */
    public static final class Binding {
        public TextView healthAppInfoText;
        public TextView healthAppStatusText;
        public View healthAppIndicator;
        public TextView deviceInfoText;
        public TextView deviceStatusText;
        public View deviceIndicator;
        public View deviceActionButton;
        public MaterialButtonToggleGroup controlModeGroup;
        public View noticeView;
        public View issuePanel;
        public TextView issueText;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentEventListener) {
            eventListener = (FragmentEventListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutResources.fragment_dashboard, container, false);
        rootView = root;
        Binding b = new Binding();
        b.healthAppInfoText = root.findViewById(IdRes.textViewHealthApp);
        b.healthAppStatusText = root.findViewById(IdRes.textViewHealthAppStatus);
        b.healthAppIndicator = root.findViewById(IdRes.healthAppStatusIndicator);
        b.deviceInfoText = root.findViewById(IdRes.textViewDevice);
        b.deviceStatusText = root.findViewById(IdRes.textViewDeviceStatus);
        b.deviceIndicator = root.findViewById(IdRes.deviceStatusIndicator);
        b.deviceActionButton = root.findViewById(IdRes.ib_start_band_app);
        b.controlModeGroup = root.findViewById(IdRes.toggle_group);
        b.noticeView = root.findViewById(IdRes.linearLayoutBgPermission);
        b.issuePanel = root.findViewById(IdRes.issueLayout);
        b.issueText = root.findViewById(IdRes.textViewIssue);
        binding = b;

        // The view model is the activity's, so the receiver and the tabs share one state.
        viewModel = new ViewModelProvider(requireActivity()).get(LogViewModel.class);

        listAdapter = new LogListAdapter();
        listAdapter.items = new LinkedList();
        RecyclerView logs = root.findViewById(IdRes.rvRunningLogs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        logs.setLayoutManager(layoutManager);
        logs.setAdapter(listAdapter);
        scroller.recyclerView = logs;
        scroller.layoutManager = layoutManager;
        logs.addOnScrollListener(new ScrollListener(this, 0));

        b.controlModeGroup.addOnButtonCheckedListener(new ControlModeListener(this, 0));
        root.findViewById(IdRes.ib_start_band_app).setOnClickListener(new DashboardClickListener(this, 0));
        root.findViewById(IdRes.ib_cursor_overlay).setOnClickListener(new DashboardClickListener(this, 1));
        root.findViewById(IdRes.ib_manage_band_app).setOnClickListener(new DashboardClickListener(this, 2));
        root.findViewById(IdRes.btnBgPermissionClose).setOnClickListener(new DashboardClickListener(this, 3));
        root.findViewById(IdRes.btn_start_bg_perm).setOnClickListener(new ActionClickListener(this, 0));

        viewModel.logText.observe(getViewLifecycleOwner(), new DashboardUpdater(this, 0));
        viewModel.issueInput.observe(getViewLifecycleOwner(), new DashboardUpdater(this, 1));
        viewModel.loadingState.observe(getViewLifecycleOwner(), new DashboardUpdater(this, 2));
        viewModel.statusText.observe(getViewLifecycleOwner(), new DashboardUpdater(this, 3));
        viewModel.flagState.observe(getViewLifecycleOwner(), new DashboardUpdater(this, 4));
        viewModel.modeState.observe(getViewLifecycleOwner(), new DashboardUpdater(this, 5));
        viewModel.visibleState.observe(getViewLifecycleOwner(), new DashboardUpdater(this, 6));
        viewModel.issueType.observe(getViewLifecycleOwner(), new DashboardUpdater(this, 7));
        return root;
    }

    /**
     * Shows the issue's text with linkWord raising event, and the FAQ phrase, where the text has
     * one, opening the FAQ.
     */
    public void showIssue(IssueType issue, String linkWord, FragmentEventType event) {
        String text = issue.message;
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(linkWord);
        if (start >= 0) {
            spannable.setSpan(new FragmentLinkSpan(this, event), start, start + linkWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int faq = text.indexOf("常见问题以及解决方案");
        if (faq >= 0) {
            spannable.setSpan(new ActivityLinkSpan(this, 0), faq, faq + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        binding.issueText.setText(spannable);
        binding.issueText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
