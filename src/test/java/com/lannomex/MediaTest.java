/*
 * Drives the app's media features through Robolectric, with each test starting the app and signing
 * in first. The long-press menu on the main screen and the media screen's device dialog both open
 * the playback list for device 3000001, where a recording is then played. The local media screen
 * lists files written under external storage and opens them with a view intent. Alarm records come
 * from the database and from P2PListener, are listed newest first, and the media screen's unread
 * badge clears once the alarm list opens.
 */
package com.lannomex;

import static com.lannomex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannomex.db.AccountPersist;
import com.lannomex.db.AlarmRecord;
import com.lannomex.db.Contact;
import com.lannomex.db.DataManager;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;
import com.lannomex.p2p.P2PListener;
import com.lannomex.playback.PlaybackListActivity;
import com.lannomex.widget.NoteView;
import com.lannomex.widget.TabView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The playback list, local media and alarm records with the unread count. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Before
    public void setUp() throws Exception {
        // Every test runs signed in; AppTestSupport.stop in tearDown ends what start set up.
        AppTestSupport.start();
        AppTestSupport.signIn();
    }

    @After
    public void tearDown() {
        AppTestSupport.stop();
    }

    /**
     * Rows exist only after the RecyclerView has laid out and bound them, so this blocks until a
     * holder is bound at the adapter position and then returns its item view.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a TextView's text by id; it fails with a ClassCastException if the view is not a
     * TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playbackListFromTheDeviceMenuAndTheMediaScreenPlaysARecording() throws Exception {
        // The position comes from FList's list order, and the test relies on it matching the
        // adapter order of both the main grid and the device dialog below.
        Contact front = FList.getInstance().isContact("3000001");
        int position = FList.getInstance().list().indexOf(front);
        // long press on the tile -> "media"
        ActivityController<MainActivity> main = AppTestSupport.launch(MainActivity.class);
        // performLongClick returns true only when a listener consumes the press, so this proves
        // the tile has a long-press handler before the popup is read.
        assertTrue(row((RecyclerView) main.get().findViewById(R.id.recyclerView), position).performLongClick());
        // The popup is taken as the latest one the application has shown, and its text_media entry
        // starts the playback list.
        PopupWindow menu = shadowOf(App.application).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.text_media).performClick();
        Intent fromMenu = AppTestSupport.nextStarted(main.get());
        assertEquals(PlaybackListActivity.class.getName(), fromMenu.getComponent().getClassName());
        // The device must reach the playback list under the "contact" extra, as a Serializable
        // Contact.
        assertEquals("3000001", ((Contact) fromMenu.getSerializableExtra("contact")).contactId);
        // The main screen is run through its full lifecycle before the media screen is launched.
        main.pause().stop().destroy();

        // media screen -> playback -> the device chosen in the dialog
        ActivityController<MultiMediaActivity> media = AppTestSupport.launch(MultiMediaActivity.class);
        // layout1 opens a device chooser dialog, whose list uses the same position as the main
        // grid.
        media.get().findViewById(R.id.layout1).performClick();
        row(AppTestSupport.dialog().getRecyclerView(), position).performClick();
        Intent fromMedia = AppTestSupport.nextStarted(media.get());
        assertEquals(PlaybackListActivity.class.getName(), fromMedia.getComponent().getClassName());
        assertEquals("3000001", ((Contact) fromMedia.getSerializableExtra("contact")).contactId);

        // The playback list is launched with the media screen's intent so it receives the chosen
        // contact.
        ActivityController<PlaybackListActivity> playback = AppTestSupport.launch(PlaybackListActivity.class, fromMedia);
        PlaybackListActivity p = playback.get();
        assertEquals("Front door", text(p, R.id.text_title));
        RecyclerView files = (RecyclerView) p.findViewById(R.id.recyclerView);
        // The file list fills asynchronously, and the wait ends only once the adapter holds all 24
        // entries.
        waitFor(() -> files.getAdapter().getItemCount() == 24);
        View first = row(files, 0);
        assertTrue(((TextView) first.findViewById(R.id.text_name)).getText().toString().startsWith("disc1/"));
        first.performClick();
        // Clicking a file starts playback, and the state text is checked only after the position
        // text has reached "1/3600s".
        waitFor(() -> text(p, R.id.text_position).equals("1/3600s"));
        assertEquals(p.getString(R.string.playback_playing), text(p, R.id.text_state));
        playback.pause().stop().destroy();
    }

    @Test
    public void localMediaListsScreenshotsAndRecordingsAndOpensThem() throws Exception {
        // A tempHead directory for the signed-in account is created next to the screenshot, and
        // the count of 1 below shows that it is not listed as an image.
        File root = Environment.getExternalStorageDirectory();
        new File(root, "screenshot/tempHead/" + AccountPersist.threeNum).mkdirs();
        // Empty files are enough because only the names and paths are checked.
        new FileOutputStream(new File(root, "screenshot/3000001_1.jpg")).close();
        new File(root, "APCam/record").mkdirs();
        new FileOutputStream(new File(root, "APCam/record/3000001_2.mp4")).close();

        LocalImageActivity a = AppTestSupport.launch(LocalImageActivity.class).get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("3000001_1.jpg", list.getAdapter().getItem(0));
        // Clicking row 0 must start an ACTION_VIEW intent for that file's URI with an image MIME
        // type.
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(root, "screenshot/3000001_1.jpg")), view.getData());
        assertEquals("image/*", view.getType());

        ((TabView) a.findViewById(R.id.tabView)).getChildAt(1).performClick();
        // The second tab switches the same ListView to the recordings under APCam/record, which
        // open with a video MIME type.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("3000001_2.mp4", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertEquals("video/*", shadowOf(a).getNextStartedActivity().getType());

        // a tab chosen before the tab view is laid out has the line under it
        TabView tabs = new TabView(a, null);
        tabs.addTab("one");
        tabs.addTab("two");
        tabs.setSelected(1);
        // With a width of 400 and two tabs, each tab is 200 wide, so the line under tab index 1
        // must start at x = 200.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 400, 100);
        // A one-slot array lets the anonymous Canvas keep the rectangle passed to drawRect,
        // because a local captured by an inner class must be effectively final.
        final RectF[] line = new RectF[1];
        tabs.onDraw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                line[0] = rect;
            }
        });
        // A delta of 0 makes this an exact comparison.
        assertEquals(200f, line[0].left, 0f);
    }

    @Test
    public void alarmRecordsNewestFirstClearAndUnreadCount() throws Exception {
        // A type-2 alarm at time 1000 for the signed-in user, which should end up as the oldest
        // row.
        AlarmRecord old = new AlarmRecord();
        old.deviceId = "3000002";
        old.alarmTime = "1000";
        old.alarmType = 2;
        old.activeUser = AccountPersist.threeNum;
        DataManager.insertAlarmRecord(App.application, old);
        // This record belongs to another active user, so it must not appear in the list of three.
        AlarmRecord other = new AlarmRecord();
        other.deviceId = "3000009";
        other.alarmTime = "2000";
        other.activeUser = "0999999";
        DataManager.insertAlarmRecord(App.application, other);
        // two alarms from the front door camera as the SDK reports them
        new P2PListener().vAllarming("3000001", 1, false, 0, 0, false);
        new P2PListener().vAllarming("3000001", 1, false, 0, 0, false);

        ActivityController<MultiMediaActivity> media = AppTestSupport.launch(MultiMediaActivity.class);
        NoteView note = (NoteView) media.get().findViewById(R.id.noteView);
        assertEquals(View.VISIBLE, note.getVisibility());
        // The badge counts only the two alarms from vAllarming, not the record inserted straight
        // into the database.
        assertEquals("2", note.getText().toString());
        // layout3 on the media screen opens the alarm record list.
        media.get().findViewById(R.id.layout3).performClick();
        Intent intent = AppTestSupport.nextStarted(media.get());
        assertEquals(AlarmRecordActivity.class.getName(), intent.getComponent().getClassName());

        AlarmRecordActivity a = AppTestSupport.launch(AlarmRecordActivity.class, intent).get();
        // opening it marks the alarms read, and the media screen hears of it
        assertEquals(0, FList.getInstance().getUnreadAlarmCount());
        // The badge belongs to the media screen, which is still open, and it goes GONE without
        // that screen being opened again.
        assertEquals(View.GONE, note.getVisibility());
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Three rows: the two new alarms and the older record of this user, with the other user's
        // record left out.
        assertEquals(3, list.getAdapter().getCount());
        String newest = (String) list.getAdapter().getItem(0);
        String oldest = (String) list.getAdapter().getItem(2);
        // Each row ends with its alarm type's label, and the row text is passed as the failure
        // message; newest first puts a 3000001 type-1 alarm at row 0 and the 3000002 type-2 record
        // at row 2.
        assertTrue(newest, newest.contains("3000001") && newest.endsWith(a.getString(R.string.alarm_type1)));
        assertTrue(oldest, oldest.contains("3000002") && oldest.endsWith(a.getString(R.string.alarm_type2)));
    }
}
