package app.sequence;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function0;

public final class DeferredValue implements Function0 {
    public final int index;
    public final Object value;

    public DeferredValue(Object value, int index) {
        this.index = index;
        this.value = value;
    }

    /**
     * Index 0 returns value. Any other index requires value to be an AppCompatActivity and
     * returns null.
     */
    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return this.value;
            default:
                ((AppCompatActivity) this.value).reportFullyDrawn();
                return null;
        }
    }
}
