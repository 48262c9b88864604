/*
 * Ten hand gestures, declared in the same order as mapping IDs 1 to 10.
 */
package com.quadalor.gesture;

public enum Gesture {
    SWIPE_UP, SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT,
    ROTATE_CLOCKWISE, ROTATE_COUNTERCLOCKWISE,
    PUSH_FORWARD, PULL_BACKWARD,
    FIST, PINCH
}
