package com.lzy.imagepicker.ui;

/**
 * Part of a small replacement of the image picker library com.lzy.imagepicker, written for this
 * app (its copy of the library had this screen): shows the images of
 * ImagePicker.EXTRA_IMAGE_ITEMS from ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, for viewing
 * only; it returns nothing.
 */
public class ImagePreviewNoSelectActivity extends ImagePreviewBaseActivity {
}
