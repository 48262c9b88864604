package app.ui.shared;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.y_2;

import com.quadalor.remotecontrol.CommandType;
import com.quadalor.ui.dashboard.IssueType;

import java.util.LinkedList;

public class LogViewModel extends ViewModel {
    public final LinkedList logLines = new LinkedList();
    public final y_2 logText = new y_2();
    public final y_2 issueInput = new y_2("");
    public final y_2 loadingState = new y_2(Boolean.FALSE);
    public final y_2 statusText = new y_2("");
    public final y_2 flagState = new y_2(Boolean.FALSE);
    public final y_2 modeState;
    public final y_2 issueType = new y_2(IssueType.NONE);
    public final y_2 visibleState = new y_2(Boolean.TRUE);

    public LogViewModel() {
        CommandType mode = CommandType.MOBILE_CONTROL;
        modeState = new y_2(0);
    }

    // Keeps at most the 100 newest lines and publishes a copy.
    public final synchronized void addLog(String str) {
        // At 100 lines the oldest is dropped first, so the list never exceeds 100.
        if (this.logLines.size() >= 100) {
            this.logLines.removeFirst();
        }
        this.logLines.addLast(str);
        // A new copy is published so observers never share the list this method mutates;
        // synchronized keeps add and copy atomic.
        this.logText.f(new LinkedList(this.logLines));
    }

    public final void setIssue(IssueType issueType) {
        this.issueType.f(issueType);
    }
}
