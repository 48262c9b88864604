/*
 * Holds a dashboard screen's UI state as LiveData, including a bounded log buffer whose contents
 * are published again on every append.
 */
package app.ui.shared;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.quadalor.ui.dashboard.IssueType;

import java.util.LinkedList;

public class LogViewModel extends ViewModel {
    public final LinkedList logLines = new LinkedList();
    public final MutableLiveData logText = new MutableLiveData();
    public final MutableLiveData issueInput = new MutableLiveData("");
    public final MutableLiveData loadingState = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData statusText = new MutableLiveData("");
    public final MutableLiveData flagState = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData modeState;
    public final MutableLiveData issueType = new MutableLiveData(IssueType.NONE);
    public final MutableLiveData visibleState = new MutableLiveData(Boolean.TRUE);

    public LogViewModel() {
        modeState = new MutableLiveData(0);
    }

    // Keeps at most the 100 newest lines and publishes a copy.
    public final synchronized void addLog(String line) {
        if (this.logLines.size() >= 100) {
            this.logLines.removeFirst();
        }
        this.logLines.addLast(line);
        // A new list is published so observers never share the mutable buffer, and setValue has to
        // be called on the main thread.
        this.logText.setValue(new LinkedList(this.logLines));
    }

    public final void setIssue(IssueType issueType) {
        this.issueType.setValue(issueType);
    }
}
