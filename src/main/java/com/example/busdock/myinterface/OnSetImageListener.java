/*
 * Callback that hands an implementer a Bitmap through setHeadImage.
 */
package com.example.busdock.myinterface;

import android.graphics.Bitmap;

public interface OnSetImageListener {
    void setHeadImage(Bitmap head);
}
