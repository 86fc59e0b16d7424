package com.lannomex.widget;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannomex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TmpInflateResTest {
    @Test
    public void inflateAll() throws Exception {
        ContextThemeWrapper c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inf = LayoutInflater.from(c);
        int[] ls = {R.layout.recycler_item_playback, R.layout.activity_main, R.layout.pop_window_device, R.layout.dialog_update_content, R.layout.activity_login,
            R.layout.activity_x_monitor, R.layout.activity_panorama, R.layout.activity_multi_media, R.layout.activity_wifi_apmode_set,
            R.layout.activity_wifi_apmode_set2, R.layout.activity_wifi_apmode_single_set, R.layout.activity_x_set_wifi,
            R.layout.activity_device_settings, R.layout.activity_modify_email_custom, R.layout.list_item_device_info, R.layout.recycler_item_playback};
        for (int l : ls) {
            System.err.println("LAYOUT " + c.getResources().getResourceEntryName(l));
            View v = inf.inflate(l, new FrameLayout(c), false);
            assertNotNull(v);
        }
        System.err.println("AFTER");
        View m = inf.inflate(R.layout.activity_multi_media, null);
        NoteView n = (NoteView) m.findViewById(R.id.noteView);
        assertEquals(View.GONE, n.getVisibility());
        n.setCount(3);
        assertEquals("3", n.getText().toString());
        assertEquals(View.VISIBLE, n.getVisibility());
        View p = inf.inflate(R.layout.activity_panorama, null);
        MoniterTimeTextview t = (MoniterTimeTextview) p.findViewById(R.id.timeView);
        t.setTime(3725000);
        assertEquals("01:02:05", t.getText().toString());
        HeaderView h = (HeaderView) inf.inflate(R.layout.activity_device_settings, null).findViewById(R.id.headerView);
        h.updateImage("3000001");
        assertNotNull(h.getDrawable());
        ChooseEditView ce = (ChooseEditView) inf.inflate(R.layout.activity_wifi_apmode_single_set, null).findViewById(R.id.chooseEditView);
        ce.getEditView().setHint(R.string.choose_wifi);
        String[] s = c.getResources().getStringArray(android.R.array.emailAddressTypes);
        assertNotNull(c.getResources().getString(R.string.pw_incrrect));
        assertNotNull(c.getResources().openRawResource(R.raw.disconnect));
        android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_wifi_connecting);
        assertEquals(64, b.getWidth());
    }
}
