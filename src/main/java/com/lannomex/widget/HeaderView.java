package com.lannomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannomex.R;
import com.lannomex.db.AccountPersist;

import java.io.File;

/**
 * The picture of a device: the header image saved for it under the signed-in account, else the
 * default header_icon.
 */
public class HeaderView extends ImageView {

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateImage(String contactId) {
        try {
            File f = new File("/sdcard/screenshot/tempHead/" + AccountPersist.threeNum + "/" + contactId + ".jpg");
            setImageBitmap(ImageUtils.roundCorners(ImageUtils.getBitmap(f, 100, 100), 5.0F));
        } catch (Exception e) {
            setImageResource(R.drawable.header_icon);
        }
    }
}
