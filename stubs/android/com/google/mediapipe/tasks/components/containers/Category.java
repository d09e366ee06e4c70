// Plain stand-in for MediaPipe Tasks Category: a labelled score (here handedness). Only the members
// the app and the stand-in HandLandmarker use exist.
package com.google.mediapipe.tasks.components.containers;

public final class Category {
    private final float score;
    private final int index;
    private final String categoryName;
    private final String displayName;

    private Category(float score, int index, String categoryName, String displayName) {
        this.score = score;
        this.index = index;
        this.categoryName = categoryName;
        this.displayName = displayName;
    }

    public static Category create(float score, int index, String categoryName, String displayName) {
        return new Category(score, index, categoryName, displayName);
    }
}
