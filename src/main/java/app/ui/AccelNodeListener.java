/*
 * Serves as both the message listener and the connected-nodes result callback for the
 * accelerometer chart activity. Each incoming byte message is wrapped in a ByteMessageRunnable and
 * posted to the UI thread. A non-empty node list makes its first node the activity's connectedNode
 * and logs every node.
 */
package app.ui;

import android.util.Log;

import com.quadalor.remotecontrol.AccelChartActivity;
import com.xiaomi.xms.wearable.message.OnMessageReceivedListener;
import com.xiaomi.xms.wearable.node.Node;
import com.xiaomi.xms.wearable.tasks.OnSuccessListener;

import app.messages.ByteMessageRunnable;

import java.util.Iterator;
import java.util.List;

public final class AccelNodeListener implements OnMessageReceivedListener, OnSuccessListener {
    public final AccelChartActivity activity;

    public AccelNodeListener(AccelChartActivity accelChartActivity) {
        this.activity = accelChartActivity;
    }

    @Override
    public void onMessageReceived(String nodeId, byte[] data) {
        this.activity.runOnUiThread(new ByteMessageRunnable(this, data, 9, false));
    }

    @Override
    public void onSuccess(Object obj) {
        List list = (List) obj;
        // An empty list leaves connectedNode unchanged, so an earlier node stays in use.
        if (!list.isEmpty()) {
            Node node = (Node) list.get(0);
            AccelChartActivity accelChartActivity = this.activity;
            accelChartActivity.connectedNode = node;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Log.d("NodeApi", "Connected node: " + ((Node) it.next()).toString());
            }
        }
    }
}
