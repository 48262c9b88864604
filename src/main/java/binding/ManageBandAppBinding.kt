package binding

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of activity_manage_band_app that BandAppNewActivity and its helpers use.
 */
class ManageBandAppBinding(
        @JvmField val installButton: Button,
        @JvmField val uninstallButton: Button,
        @JvmField val loginAccountButton: Button,
        @JvmField val backwardButton: ImageView,
        @JvmField val appsOfDevice: LinearLayout,
        @JvmField val connectingProgress: ProgressBar,
        @JvmField val downloadingProgress: ProgressBar,
        @JvmField val devicesRecycler: RecyclerView,
        @JvmField val appVersionSpinner: Spinner,
        @JvmField val downloadLatestText: TextView,
        @JvmField val noDevicesText: TextView,
        @JvmField val noDevicesConnectedText: TextView
)
