/*
 * Checks that the permission, system settings and about screens store their switches and lists
 * through SPManager and show what it holds. No setUp or tearDown runs here, so each test launches
 * its screen directly and reads the stored values against App.application.
 */
package com.lannomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.lannomex.db.SPManager;
import com.lannomex.global.App;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Permissions, system settings and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * One SPManager instance serves both for seeding values before a screen opens and for reading
     * back what the screen saved.
     */
    private final SPManager sp = SPManager.getInstance();

    @Test
    public void permissionSwitchesAreSaved() {
        PermissionSettingActivity a = AppTestSupport.launch(PermissionSettingActivity.class).get();
        // The asserts imply each switch starts on: one click turns 4 off, two clicks leave 6 on,
        // and the untouched 1 to 3 stay on.
        a.findViewById(R.id.switch_permission4).performClick();
        a.findViewById(R.id.switch_permission6).performClick();
        a.findViewById(R.id.switch_permission6).performClick();
        assertFalse(sp.getPermission4(App.application));
        assertTrue(sp.getPermission6(App.application));
        assertTrue(sp.getPermission1(App.application) && sp.getPermission2(App.application) && sp.getPermission3(App.application));
    }

    @Test
    public void alarmSwitchesAreSavedAndMaskedIdsListedAndAdded() {
        // One masked ID is stored before launch so the screen has an entry to list.
        sp.putAlarmMaskIDs(App.application, Arrays.asList("3000002"));
        SystemSettingActivity a = AppTestSupport.launch(SystemSettingActivity.class).get();
        a.findViewById(R.id.switch_notification).performClick();
        a.findViewById(R.id.switch_vibrate).performClick();
        // One click each turns notification and vibrate off, while the untouched sound switch
        // stays on.
        assertFalse(sp.getIsAlarmPushNotification(App.application));
        assertTrue(sp.getIsAlarmSound(App.application));
        assertFalse(sp.getIsAlarmVibrate(App.application));

        ViewGroup masks = (ViewGroup) a.findViewById(R.id.alarmMaskView);
        // Child 0 is the add entry, so the first stored ID is shown at index 1.
        assertEquals("3000002", texts(masks).get(1));
        // The add entry opens an input dialog, and its positive button appends the typed ID after
        // the existing one.
        masks.getChildAt(0).performClick();
        AppTestSupport.dialog().getInputEditText().setText("3000001");
        AppTestSupport.clickDialog(DialogAction.POSITIVE);
        assertEquals(Arrays.asList("3000002", "3000001"), sp.getAlarmMaskIDs(App.application));
        assertEquals(Arrays.asList(a.getString(R.string.add_mask_id), "3000002", "3000001"), texts(masks));
        // the same ID twice is refused
        masks.getChildAt(0).performClick();
        AppTestSupport.dialog().getInputEditText().setText("3000002");
        AppTestSupport.clickDialog(DialogAction.POSITIVE);
        assertEquals(a.getString(R.string.mask_id_exists), ShadowToast.getTextOfLatestToast());
        // The list keeps two IDs after the duplicate is refused.
        assertEquals(2, sp.getAlarmMaskIDs(App.application).size());
    }

    /**
     * Collects the text of the TextView children only, in child order, so any other child view is
     * skipped.
     */
    private static java.util.List<String> texts(ViewGroup group) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                l.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        return l;
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity a = AppTestSupport.launch(AboutActivity.class).get();
        // The version text is the version label, a colon and the version string.
        assertEquals(a.getString(R.string.version) + ":00.06.00.54",
                ((TextView) a.findViewById(R.id.text_version)).getText().toString());
    }
}
