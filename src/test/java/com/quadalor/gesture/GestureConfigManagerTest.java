package com.quadalor.gesture;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureConfigManagerTest {
    @Test
    public void loadsTenMappingsPerControlType() {
        GestureConfigManager manager = GestureConfigManager.getInstance(RuntimeEnvironment.getApplication());
        for (ControlType type : new ControlType[] {ControlType.MOBILE, ControlType.TV, ControlType.MI_HOME}) {
            assertEquals(type.name(), 10, manager.loadMappings(type).size());
        }
    }
}
