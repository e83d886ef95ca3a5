package com.cpiz.android.bubbleview;

/**
 * Part of a small replacement, written for this app, of the BubbleView library: a view drawn as a
 * bubble whose arrow can point in a direction.
 */
public interface BubbleStyle {

    /** Where the arrow sits: Down is an arrow under the bubble, pointing down at the anchor. */
    enum ArrowDirection {
        None, Down
    }

    void setArrowDirection(ArrowDirection arrowDirection);
}
