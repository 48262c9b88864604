/*
 * Copies the label chosen in a spinner into the activity's view model as the selected app. The
 * adapter's items must be Strings because they are cast without a check, and clearing the
 * selection keeps the previous value.
 */
package com.quadalor.remotecontrol;

import android.view.View;
import android.widget.AdapterView;

public final class AppSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final BandAppNewActivity activity;

    public AppSpinnerListener(BandAppNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        String selected = (String) parent.getItemAtPosition(position);
        this.activity.viewModel.selectedAppData.setValue(selected);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
