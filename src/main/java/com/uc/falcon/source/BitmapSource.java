/*
 * Decodes a stream Input into a Bitmap with BitmapFactory, returning null for any other input type
 * or when decoding fails.
 */
package com.uc.falcon.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uc.falcon.base.Output;
import com.uc.falcon.base.model.Input;

public class BitmapSource implements Output {
    @Override
    public Object output(Object in) {
        return decodeBitmap((Input)in);
    }

    public Bitmap decodeBitmap(Input input) {
        if (input.getType() == Input.Type.STREAM) {
            return BitmapFactory.decodeStream(input.getData());
        }
        return null;
    }

}
