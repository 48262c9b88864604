/*
 * Offers four buttons for trying out gestures: slide up, slide down, single tap and double tap.
 * Each is bound to TouchTestingClickListener with selector 0 to 3 in that order.
 * AppControlService.instance is read once in onCreate, so a later change to that static field is
 * not seen until the activity is recreated.
 */
package com.quadalor.remotecontrol;

import android.os.Bundle;
import android.widget.Button;

import app.ui.IdRes;
import app.ui.LayoutResources;
import app.ui.TouchTestingClickListener;

import androidx.appcompat.app.AppCompatActivity;

public class TouchTestingActivity extends AppCompatActivity {

    public Button slideUpButton;
    public Button slideDownButton;
    public Button singleTapButton;
    public Button doubleTapButton;

    public AppControlService appControlService;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_touch_testing);
        slideUpButton = findViewById(IdRes.btnSlideUp);
        slideDownButton = findViewById(IdRes.btnSlideDown);
        singleTapButton = findViewById(IdRes.btnSingleTap);
        doubleTapButton = findViewById(IdRes.btnDoubleTap);

        appControlService = AppControlService.instance;

        slideUpButton.setOnClickListener(new TouchTestingClickListener(this, 0));
        slideDownButton.setOnClickListener(new TouchTestingClickListener(this, 1));
        singleTapButton.setOnClickListener(new TouchTestingClickListener(this, 2));
        doubleTapButton.setOnClickListener(new TouchTestingClickListener(this, 3));
    }
}
