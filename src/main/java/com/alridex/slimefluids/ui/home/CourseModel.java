package com.alridex.slimefluids.ui.home;

public class CourseModel {

    // Course_image is an integer type and we
    // will be storing imageid in it.
    private final int course_image;

    private final String courseImageAssetPath;

    public CourseModel(String courseName,
                       int course_image,
                       String courseImageAssetPath) {
        this.course_image = course_image;
        this.courseImageAssetPath = courseImageAssetPath;
    }


    public String getCourseImage() {
        return "file:///android_asset/" + courseImageAssetPath;
    }


    public int getCourse_image() {
        return course_image;
    }
}
