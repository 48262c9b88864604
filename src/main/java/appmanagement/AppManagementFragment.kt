/*
 * Builds the app-management screen, seeding an activity-scoped view model from saved preferences
 * and then binding its LiveData to the views. The view model is seeded only once, on the first
 * onCreateView. Its saved auth keys, last chosen key and last connected device are loaded, and a
 * ready flag stops recreated views from repeating this. Each later onCreateView inflates the
 * binding, sets up the two RecyclerViews and the spinner, and registers observers that live only
 * as long as the view. Taps go to numbered DialogClickListener or ActionClickListener instances,
 * and events reach the attached activity through deviceListener.
 */
package appmanagement

import app.ui.FragmentEventListener
import app.databinding.FragmentAppManagementBinding
import com.quadalor.common.PrefsHelper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList

class AppManagementFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists; onViewCreated depends on that order.
     */
    @JvmField var binding: FragmentAppManagementBinding? = null
    /**
     * Non-null only between onAttach with a listening activity and onDetach.
     */
    @JvmField var deviceListener: FragmentEventListener? = null
    lateinit var viewModel: AppManagementViewModel
    lateinit var versionSpinner: Spinner

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // Only an activity implementing the interface receives the fragment's events; otherwise
        // the taps that raise them do nothing.
        if (activity is FragmentEventListener) {
            deviceListener = activity
        }
        Log.d("APP_MANAGEMENT", "onAttach is just called.")
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("APP_MANAGEMENT", "onCreateView is just called.")
        // Scoping to the activity keeps the same instance, and its ready flag, when this
        // fragment's view is destroyed and rebuilt.
        viewModel = ViewModelProvider(requireActivity())[AppManagementViewModel::class.java]
        if (!viewModel.ready) {
            val authKeys: List<String>? = PrefsHelper.getBandAuthKeys(requireContext())
            val selectedKey = requireContext()
                .getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
                .getString("band_last_auth_keys", null)
            if (!authKeys.isNullOrEmpty()) {
                authKeys.forEach { authKey ->
                    val authKeyList = viewModel.authKeys
                    val keys = authKeyList.value
                    // A key already in the list is skipped, so duplicates in the saved keys are
                    // added only once. If the list's value is null, every key is skipped.
                    if (keys == null || keys.stream().anyMatch { it.key == authKey }) {
                        return@forEach
                    }
                    // The mutated list is assigned back to the LiveData so that observers are
                    // notified.
                    keys.add(AuthKey(authKey))
                    authKeyList.value = keys
                }
                if (selectedKey != null) {
                    // The index is taken from the saved preference list. If the last key is not in
                    // that list, indexOf yields -1, and that value is passed on as is.
                    val selectedIndex = authKeys.indexOf(selectedKey)
                    viewModel.selectAuthKeyAt(selectedIndex)
                }
            }

            // The last connected device is stored as a '|'-separated record
            val currentDevice = requireContext()
                .getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .getString("last_connected_device", null)
            if (currentDevice != null && currentDevice.isNotEmpty()) {
                // dropLastWhile removes trailing empty fields, so "a|b|c||" still gives three
                // parts. Records with any other field count are ignored.
                val device = currentDevice.split("|").dropLastWhile { it.isEmpty() }
                if (device.size == 3) {
                    // With "a|b|c" the device is built as BtDevice("c", 0, "b"). The first field
                    // is not used.
                    viewModel.addBtDevice(BtDevice(device[2], 0, device[1]))
                    viewModel.selectedDevice.value = BtDevice(device[2], device[1])
                    viewModel.setConnectionStatus("未连接")
                    viewModel.btDeviceFound.value = true
                }
            }
            // Set last so that a later view creation skips all of the seeding above.
            viewModel.ready = true
        }
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        val viewBinding = FragmentAppManagementBinding.inflate(inflater, container, false)
        binding = viewBinding
        viewBinding.rvAuthKeys.layoutManager = LinearLayoutManager(context)
        viewBinding.rvAuthKeys.adapter = AuthKeyAdapter().apply {
            // The adapter starts with no items and no selection, and -1 marks no selected row.
            selectedIndex = -1
            items = ArrayList()
        }
        viewBinding.tvAuthKeyGuide.text =
            SpannableString("指引").apply {
                // The span covers the whole text, from 0 to length, so the entire label is
                // underlined like a link.
                setSpan(UnderlineSpan(), 0, length, 0)
            }
        viewBinding.tvAuthKeyGuide.setOnClickListener {
            DialogClickListener(this, 0).onClick(it)
        }
        viewBinding.btnGetAuthKey.setOnClickListener {
            DialogClickListener(this, 1).onClick(it)
        }
        // Each LiveData's views are set by its kind of AppManagementObserver.
        viewModel.authKeys.observe(viewLifecycleOwner, AppManagementObserver(this, 6))
        viewModel.isLoading.observe(viewLifecycleOwner, AppManagementObserver(this, 3))
        viewBinding.rvBtDevices.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = BtDeviceAdapter(ArrayList(), viewModel)
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }
        viewModel.btDevices.observe(viewLifecycleOwner, AppManagementObserver(this, 11))
        versionSpinner = viewBinding.spinnerAppVersion
        viewModel.authKeyOptions.observe(viewLifecycleOwner, AppManagementObserver(this, 12))
        versionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // The safe cast stores null when the parent is null or the item is not a String.
                viewModel.selectedAuthKey.value = parent?.getItemAtPosition(pos) as? String
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Two observers are registered on this LiveData, and both receive each value. This lambda
        // only toggles the indicator.
        viewModel.hasBtDevices.observe(viewLifecycleOwner) { hasBtDevices ->
            viewBinding.apply {
                indicatorDevices.isVisible = hasBtDevices
            }
        }
        viewModel.hasBtDevices.observe(viewLifecycleOwner, AppManagementObserver(this, 0))
        viewModel.selectedDevice.observe(viewLifecycleOwner, AppManagementObserver(this, 1))
        viewModel.connectionStatus.observe(viewLifecycleOwner, AppManagementObserver(this, 2))
        viewBinding.btnSearchDevices.setOnClickListener {
            // The list is shown and the empty message hidden before the search dialog is started.
            viewBinding.rvBtDevices.visibility = View.VISIBLE
            viewBinding.tvNoDevices.visibility = View.GONE
            DialogClickListener(this, 2).onClick(it)
        }
        viewModel.isAuthKeyReady.observe(viewLifecycleOwner) { isAuthKeyReady ->
            viewBinding.indicatorAuthKey.isVisible = isAuthKeyReady
        }
        viewModel.isAuthKeyReady.observe(viewLifecycleOwner, AppManagementObserver(this, 9))
        viewModel.isAuthKeyFetched.observe(viewLifecycleOwner) { isAuthKeyFetched ->
            viewBinding.tvNoAuthKey.isVisible = isAuthKeyFetched.not()
        }
        viewModel.isAuthKeySelected.observe(viewLifecycleOwner, AppManagementObserver(this, 10))
        viewModel.isSearchingDevices.observe(viewLifecycleOwner) {
            viewBinding.apply {
                btnSearchDevices.isVisible = it.not()
            }
        }
        viewModel.isSearchingDevices.observe(viewLifecycleOwner, AppManagementObserver(this, 7))
        viewModel.isBtScanning.observe(viewLifecycleOwner, AppManagementObserver(this, 5))
        // Connect and the no-devices text are hidden in both cases. When true, only the get-key
        // button shows; when false, disconnect and uninstall show instead.
        viewModel.needsLatestApp.observe(viewLifecycleOwner) {
            viewBinding.apply {
                tvNoDevicesConnected.isVisible = false
                btnCurrentDeviceConnect.isVisible = false
                btnCurrentDeviceDisconnect.isVisible = !it
                btnQuickAppUninstall.isVisible = !it
                btnGetAuthKey.isVisible = it
            }
        }
        viewBinding.btnQuickAppInstall.setOnClickListener {
            DialogClickListener(this, 3).onClick(it)
        }
        viewBinding.btnQuickAppUninstall.setOnClickListener {
            DialogClickListener(this, 4).onClick(it)
        }
        viewBinding.tvDownloadLatestApp.text =
            SpannableString("下载最新手环应用").apply {
                setSpan(UnderlineSpan(), 0, length, 0)
            }
        viewBinding.tvDownloadLatestApp.setOnClickListener {
            DialogClickListener(this, 5).onClick(it)
        }
        viewBinding.btnCurrentDeviceConnect.setOnClickListener {
            ActionClickListener(this, 1).onClick(it)
        }
        viewBinding.btnCurrentDeviceDisconnect.setOnClickListener {
            ActionClickListener(this, 2).onClick(it)
        }
        viewModel
            .btDeviceFound
            .observe(viewLifecycleOwner) { found ->
                viewBinding.llCurrentManagement.isVisible = found
            }
        viewModel.btDeviceFound.observe(viewLifecycleOwner, AppManagementObserver(this, 8))
        viewModel.needsLatestApp.observe(viewLifecycleOwner, AppManagementObserver(this, 4))
        // The returned root is the same view later passed to onViewCreated.
        return viewBinding.root
    }
    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference taken in onAttach so the fragment no longer holds it after
        // detaching.
        deviceListener = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("APP_MANAGEMENT", "onViewCreated is just called.")
        // The non-null assertion relies on onCreateView having set binding just before this call.
        binding!!.ivBackward.setOnClickListener {
            // Routing the tap through the dispatcher runs any registered back callbacks, as the
            // system back button would.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops it from holding views after they are destroyed. Binding code
        // must not run again until the next onCreateView.
        binding = null
    }
}
