package commands;

import java.util.LinkedList;

/**
 * Accelerometer stages of the gesture recogniser, chosen by kind: 21 filters each raw sample
 * (transform), 20 keeps the latest 30 standardised samples and hands them over as one window.
 */
public final class AccelStage {
    /** Window length the classifier takes. */
    public static final int WINDOW = 30;
    /** Weight of the new sample in the low-pass filter. */
    public static final double ALPHA = 0.5;

    public final int kind;
    public final LinkedList<float[]> samples = new LinkedList<>();
    public double[] filtered;

    public AccelStage(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 21: exponential low-pass filter over the three axes; the first sample passes unchanged.
     */
    public final synchronized double[] transform(double x, double y, double z) {
        double[] sample = {x, y, z};
        if (filtered == null) {
            filtered = sample;
        } else {
            for (int axis = 0; axis < 3; axis++) {
                filtered[axis] += ALPHA * (sample[axis] - filtered[axis]);
            }
        }
        return filtered.clone();
    }

    /**
     * Kind 20: appends a sample, dropping the oldest beyond the window length.
     */
    public final synchronized void addSample(float[] sample) {
        samples.addLast(sample);
        while (samples.size() > WINDOW) {
            samples.removeFirst();
        }
    }

    /**
     * Kind 20: the latest 30 samples, oldest first, as a 30x3 window (zero rows first while
     * fewer are held).
     */
    public final synchronized float[][] toWindow() {
        float[][] window = new float[WINDOW][3];
        int offset = WINDOW - samples.size();
        int i = 0;
        for (float[] sample : samples) {
            window[offset + i] = sample.clone();
            i++;
        }
        return window;
    }
}
