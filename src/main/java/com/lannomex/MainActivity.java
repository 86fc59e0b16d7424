/*
 * Home screen shown after login: it checks for an active account and otherwise sends the user to
 * LoginActivity, then starts MainService, initializes the P2P layer, loads the device list from
 * FList and shows it in a two-column grid through DeviceAdapter. Work started here finishes
 * elsewhere, and mReceiver brings the answers back to the UI: list refresh broadcasts redraw the
 * grid and stop the pull-to-refresh spinner, a session error logs the user out, and the
 * password-check acknowledgement opens settings or password change for the tapped device. The
 * fields mDialog, isCancelDialog, isModifyPassword and pressContact carry state from the tap that
 * starts a password check to the broadcast that answers it, so they must be set before
 * checkPassword is called. A slide-in menu, an update checker with APK download, logout and quit
 * complete the screen.
 */
package com.lannomex;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.p2p.core.P2PHandler;
import com.lannomex.adapter.DeviceAdapter;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.db.SPManager;
import com.lannomex.db.SubTypeHelper;
import com.lannomex.device.settings.DeviceSettingActivity;
import com.lannomex.device.settings.ModifyNpcPasswordActivity;
import com.lannomex.entity.Account;
import com.lannomex.global.App;
import com.lannomex.network.DeleteDeviceRequest;
import com.lannomex.network.OldNet;
import com.lannomex.network.RequestQueueManager;
import com.lannomex.p2p.FList;
import com.lannomex.p2p.P2PConnect;
import com.lannomex.p2p.P2PListener;
import com.lannomex.p2p.SettingListener;
import com.lannomex.p2pcoreback.UpdateManager;
import com.lannomex.p2pcoreback.network.NetManager;
import com.lannomex.playback.PlaybackListActivity;
import com.lannomex.service.MainService;
import com.lannomex.service.UpdateCheckVersionThread;
import com.lannomex.utils.JDialog;
import com.lannomex.utils.T;
import com.lannomex.utils.Utils;

import java.io.File;

/**
 * Acts as the refresh listener for the swipe layout and as the item callback for DeviceAdapter, so
 * taps, long presses and the add tile in the grid all arrive at the on...Press methods below.
 */
public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, DeviceAdapter.DeviceItemInterface {
    RecyclerView recyclerView;
    GridLayoutManager mGridLayoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    DeviceAdapter mAdapter;
    MaterialDialog mDialog;
    /**
     * Set true when the user cancels a progress dialog; the update handler and the
     * password-acknowledgement branch of mReceiver check it and drop a result that arrives after
     * the cancel.
     */
    boolean isCancelDialog;
    PopupWindow pWindow;
    /**
     * Contact whose password check is in flight; mReceiver puts it into the intent of the screen
     * it opens once the check succeeds.
     */
    Contact pressContact;

    /**
     * Guards unregisterReceiver in onDestroy; it stays false when onCreate redirects to login
     * without calling regFilter.
     */
    boolean isRegFilter;
    LinearLayout layout_menu;
    RelativeLayout layout_menu_mask;
    ImageView image_button_menu;
    TextView text_menu1;
    TextView text_menu2;
    TextView text_menu3;
    TextView text_menu4;
    TextView text_menu5;
    TextView text_menu6;
    TextView text_menu7;

    Animation anim_scale_in;
    Animation anim_scale_out;

    /**
     * Tracks whether the menu is open, so showMenu and hideMenu each start their animation only
     * once per state change.
     */
    boolean isShowMenu;
    /**
     * True only between onResume and onPause; password results that arrive while the screen is
     * paused are dropped after their dialog is dismissed.
     */
    boolean isActive;
    /**
     * Chooses the screen opened after a successful password check: true leads to
     * ModifyNpcPasswordActivity, false to DeviceSettingActivity.
     */
    boolean isModifyPassword = false;
    MaterialDialog mAddChooseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without an active account nothing else in onCreate runs: the content view is never set,
        // no receiver is registered and the activity finishes right after starting the login
        // screen.
        if (!verifyLogin()) {
            startActivity(LoginActivity.class);
            finish();
        } else {
            setContentView(R.layout.activity_main);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime permissions are requested only on API 23 and later, where they are
                // granted at run time; request code 1 groups them into one request.
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.BODY_SENSORS,
                }, 1);

            }

            Intent service = new Intent(this, MainService.class);
            startService(service);

            // The P2P core is initialized with this app's listener objects before any device list
            // work below, because updateOnlineState and later checkPassword calls go through
            // P2PHandler.
            P2PHandler.getInstance().p2pInit(this, new P2PListener(), new SettingListener());

            // The receiver is registered before the list is reloaded and the online state queried,
            // so refresh and state broadcasts sent afterwards reach mReceiver.
            regFilter();
            FList.reloadData();
            Log.e("my", AccountPersist.threeNum);

            FList.getInstance().updateOnlineState();

            // When the device list for this account was never synchronized, a SESSION_ID_ERROR
            // broadcast is sent; mReceiver, registered just above, handles it by logging out and
            // returning to the login screen.
            if (!SPManager.getInstance().getSynchronizedDeviceFlag(mContext, AccountPersist.threeNum)) {
                Intent i = new Intent();
                i.setAction("com.lannomex.SESSION_ID_ERROR");
                App.application.sendBroadcast(i);
            }
            // The request queue worker runs for the logged-in session; logout and the
            // session-error branch stop it again.
            RequestQueueManager.getInstance(mContext).startWorker();
        }

    }

    @Override
    protected void initView() {
        layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
        layout_menu_mask = (RelativeLayout) findViewById(R.id.layout_menu_mask);
        image_button_menu = (ImageView) findViewById(R.id.image_button_menu);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns per row in the device grid.
        mGridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mGridLayoutManager);
        // The adapter gets this activity as its item callback, so grid taps come back to
        // onAddPress, onNormalPress and onNormalLongPress.
        mAdapter = new DeviceAdapter(mContext);
        mAdapter.setDeviceItemInterface(this);
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        text_menu1 = (TextView) findViewById(R.id.text_menu1);
        text_menu2 = (TextView) findViewById(R.id.text_menu2);
        text_menu3 = (TextView) findViewById(R.id.text_menu3);
        text_menu4 = (TextView) findViewById(R.id.text_menu4);
        text_menu5 = (TextView) findViewById(R.id.text_menu5);
        text_menu6 = (TextView) findViewById(R.id.text_menu6);
        text_menu7 = (TextView) findViewById(R.id.text_menu7);

        // The menu button, the mask behind the menu and every menu entry all route their clicks to
        // onClick below.
        image_button_menu.setOnClickListener(this);
        layout_menu_mask.setOnClickListener(this);
        layout_menu.setOnClickListener(this);
        text_menu1.setOnClickListener(this);
        text_menu2.setOnClickListener(this);
        text_menu3.setOnClickListener(this);
        text_menu4.setOnClickListener(this);
        text_menu5.setOnClickListener(this);
        text_menu6.setOnClickListener(this);
        text_menu7.setOnClickListener(this);

        // Both animations are loaded once and reused; hideMenu installs a fresh end listener on
        // anim_scale_out for each close.
        anim_scale_in = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale_in);
        anim_scale_out = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale_out);
    }

    /**
     * Subscribes mReceiver to the app's refresh, online-state, local-search, password-check and
     * session-error actions plus the system connectivity change.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.refresh.apcontants");
        filter.addAction("com.lannomex.refresh.contants");
        filter.addAction("com.lannomex.GET_FRIENDS_STATE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.lannomex.ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.lannomex.SESSION_ID_ERROR");
        filter.addAction("com.lannomex.LOCAL_DEVICE_SEARCH_END");

        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }

    /**
     * All list and password results reach the UI here; the checks go through the actions one by
     * one, and an action matching none of them is ignored.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both refresh actions only redraw the grid, because the adapter reads its data from
            // FList.
            if (intent.getAction().equals("com.lannomex.refresh.contants")) {
                mAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.lannomex.refresh.apcontants")) {
                mAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.lannomex.GET_FRIENDS_STATE")) {
                // The online-state answer and the end of the local device search both end a
                // pull-to-refresh started in onRefresh or onResume.
                swipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.lannomex.LOCAL_DEVICE_SEARCH_END")) {
                swipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                conManager.getActiveNetworkInfo();

            } else if (intent.getAction().equals("com.lannomex.SESSION_ID_ERROR")) {
                // The active account is read before it is overwritten, because ExitTask needs its
                // number and session id; the rest mirrors logout() plus an error toast.
                Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
                new ExitTask(account.three_number, account.sessionId).execute();
                AccountPersist.getInstance().setActiveAccount(mContext, new Account());
                AccountPersist.threeNum = "";
                RequestQueueManager.getInstance(mContext).stopWorker();
                Intent service = new Intent(mContext, MainService.class);
                stopService(service);
                startActivity(LoginActivity.class);
                T.showShort(mContext, R.string.session_id_error);
                MainActivity.this.finish();
            } else if (intent.getAction().equals("com.lannomex.ACK_RET_CHECK_PASSWORD")) {
                // The progress dialog is dismissed before the isActive and cancel checks, so it
                // never stays on screen even when the result is dropped.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (!isActive) {
                    return;
                }
                // A missing extra gives -1, which matches none of the codes below, so nothing is
                // shown.
                int result = intent.getIntExtra("result", -1);
                if (isCancelDialog) {
                    return;
                }
                // Example: modifyPasswordCheck sets isModifyPassword to true, so a 9997 result
                // clears the flag and opens ModifyNpcPasswordActivity; the setting entry of the
                // long-press popup leaves it false, so 9997 opens DeviceSettingActivity. 9999,
                // 9998 and 9996 show a device-password, network or permission toast, and any other
                // value shows nothing.
                if (result == 9997) {
                    if (isModifyPassword) {
                        isModifyPassword = false;
                        Intent modifyPassword = new Intent(mContext, ModifyNpcPasswordActivity.class);
                        modifyPassword.putExtra("contact", pressContact);
                        mContext.startActivity(modifyPassword);
                    } else {
                        Intent deviceSettings = new Intent(mContext, DeviceSettingActivity.class);
                        deviceSettings.putExtra("contact", pressContact);
                        mContext.startActivity(deviceSettings);
                    }
                } else if (result == 9999) {
                    T.showShort(mContext, R.string.error_device_pwd);
                } else if (result == 9998) {
                    T.showShort(mContext, R.string.error_net_invalid);
                } else if (result == 9996) {
                    T.showShort(mContext, R.string.no_permission);
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Each menu entry acts only after the close animation ends, through the listener passed to
        // hideMenu; that listener fires only while the menu is open.
        switch (v.getId()) {
            case R.id.image_button_menu:
                showMenu();
                break;
            case R.id.layout_menu_mask:
                // Tapping the mask closes the menu without any action.
                hideMenu(null);
                break;
            case R.id.text_menu1:

                hideMenu(new OnHideMenuEndListener() {
                    @Override
                    public void onEnd() {
                        startActivity(PermissionSettingActivity.class);
                    }
                });
                break;
            case R.id.text_menu2:
                hideMenu(new OnHideMenuEndListener() {
                    @Override
                    public void onEnd() {
                        startActivity(MultiMediaActivity.class);
                    }
                });

                break;
            case R.id.text_menu3:
                hideMenu(new OnHideMenuEndListener() {
                    @Override
                    public void onEnd() {
                        startActivity(SystemSettingActivity.class);
                    }
                });
                break;
            case R.id.text_menu4:
                hideMenu(new OnHideMenuEndListener() {
                    @Override
                    public void onEnd() {
                        startActivity(AboutActivity.class);
                    }
                });
                break;
            case R.id.text_menu5:
                hideMenu(new OnHideMenuEndListener() {
                    @Override
                    public void onEnd() {
                        checkUpdate();
                    }
                });

                break;
            case R.id.text_menu6:
                hideMenu(new OnHideMenuEndListener() {
                    @Override
                    public void onEnd() {
                        logout();
                    }
                });
                break;
            case R.id.text_menu7:
                hideMenu(new OnHideMenuEndListener() {
                    @Override
                    public void onEnd() {
                        quit();
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Counts the user as logged in whenever AccountPersist returns any account object, and caches
     * its number in the static threeNum that the rest of this class reads.
     */
    private boolean verifyLogin() {
        boolean result = false;
        Account activeUser = AccountPersist.getInstance()
                .getActiveAccountInfo(mContext);
        if (activeUser != null) {
            result = true;
            AccountPersist.threeNum = activeUser.three_number;
        }

        return result;
    }

    /**
     * Shows a cancellable wait dialog, then asks UpdateCheckVersionThread for the newest version;
     * the answer comes back as a Message to the handler below.
     */
    private void checkUpdate() {
        isCancelDialog = false;
        mDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.loading)
                .content(R.string.wait)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .show();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelDialog = true;
            }
        });

        // Handler() binds to the looper of the calling thread; checkUpdate is reached from an
        // animation callback on the main thread, so the messages are handled there and may touch
        // dialogs.
        new UpdateCheckVersionThread(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The wait dialog is closed first on every answer; a cancelled check then ignores
                // the result.
                super.handleMessage(msg);
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                if (isCancelDialog) {
                    return;
                }

                switch (msg.what) {
                    // a newer version exists
                    case 18:

                        // The dialog is only built here; the HTML release notes from msg.obj are
                        // put into its custom view before it is shown at the end of this case.
                        final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                                .title(R.string.update_online)
                                .customView(R.layout.dialog_update_content, true)
                                .positiveText(R.string.g_update_now)
                                .negativeText(R.string.g_next_time)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {

                                        // download update
                                        final MaterialDialog downloadDialog = new MaterialDialog.Builder(mContext)
                                                .title(R.string.downloading)
                                                .content(R.string.wait)
                                                .contentGravity(GravityEnum.CENTER)
                                                .progress(false, 100, true)
                                                .cancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        // Cancelling the download dialog stops the download
                                                        // through UpdateManager.
                                                        UpdateManager.getInstance().cancelDown();
                                                    }
                                                })
                                                .showListener(new DialogInterface.OnShowListener() {
                                                    @Override
                                                    public void onShow(DialogInterface dialogInterface) {
                                                        // The download starts only once the progress dialog
                                                        // is on screen, so the handler below always has a
                                                        // visible dialog to update.
                                                        final MaterialDialog dialog = (MaterialDialog) dialogInterface;

                                                        // downloadApk is called off the main thread, while
                                                        // its handler is bound to the main looper so that
                                                        // progress and completion messages update the dialog
                                                        // on the UI thread.
                                                        new Thread() {
                                                            @Override
                                                            public void run() {
                                                                UpdateManager.getInstance().downloadApk(new Handler(Looper.getMainLooper()) {
                                                                    long last_time;

                                                                    @Override
                                                                    public void handleMessage(Message msg) {
                                                                        super.handleMessage(msg);
                                                                        // arg1 carries the progress value for the 0 to 100
                                                                        // bar set up by progress(false, 100, true).
                                                                        int value = msg.arg1;
                                                                        switch (msg.what) {
                                                                            // download progress
                                                                            case 17:
                                                                                if (System.currentTimeMillis() - last_time > 1000) {
                                                                                    dialog.setProgress(value);
                                                                                }
                                                                                break;
                                                                            // download finished
                                                                            case 18:
                                                                                dialog.dismiss();
                                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                                // Looks for the APK at the same relative directory
                                                                                // and name that are passed to downloadApk, under the
                                                                                // app files directory; the installer is started only
                                                                                // if that file exists.
                                                                                File file = new File(mContext.getFilesDir(), "APCam/apk/APCam.apk");
                                                                                if (file.exists()) {
                                                                                    // The file is exposed through a content URI from
                                                                                    // FileProvider with authority package name plus
                                                                                    // ".fileprovider", which must match the provider
                                                                                    // declared in the manifest; the read-permission flag
                                                                                    // lets the installer open it.
                                                                                    intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
                                                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                                    mContext.startActivity(intent);
                                                                                }
                                                                                break;
                                                                            // download failed
                                                                            case 19:
                                                                                dialog.setContent(R.string.download_failed);
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                    }

                                                                }, "APCam/apk", "APCam.apk");
                                                            }
                                                        }.start();
                                                    }
                                                })
                                                .show();

                                        // Touches outside do not close the download dialog; only
                                        // an explicit cancel, which also stops the download.
                                        downloadDialog.setCanceledOnTouchOutside(false);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {

                                    }
                                })
                                .build();
                        // The release notes are put into the view from the dialog's custom layout
                        // before the dialog is shown.
                        TextView textView = (TextView) dialog.getCustomView().findViewById(R.id.textView);
                        textView.setText(Html.fromHtml((String) msg.obj));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        break;
                    // already the latest version
                    case 17:
                        T.showShort(mContext, mContext.getResources().getString(R.string.update_latest_version) + "(00.06.00.54)");
                        break;
                    default:
                        break;
                }
            }
        }).start();

    }

    /**
     * Asks for confirmation, then stops MainService, finishes this screen and ends the whole
     * process with System.exit, so the P2P layer and all threads stop with it.
     */
    private void quit() {
        new MaterialDialog.Builder(this)
                .iconRes(R.drawable.ic_launcher)
                .limitIconToDefaultSize()
                .title("")
                .content(R.string.sure_to_quit)
                .positiveText(R.string.sure)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent service = new Intent(mContext, MainService.class);
                        stopService(service);
                        MainActivity.this.finish();
                        System.exit(0);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .show();

    }

    /**
     * Sends the server exit request with the current credentials before clearing them, then resets
     * the active account, empties threeNum, stops the request worker and service and returns to
     * the login screen.
     */
    private void logout() {
        Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
        new ExitTask(account.three_number, account.sessionId).execute();
        AccountPersist.getInstance().setActiveAccount(mContext, new Account());
        AccountPersist.threeNum = "";
        RequestQueueManager.getInstance(mContext).stopWorker();
        Intent service = new Intent(mContext, MainService.class);
        stopService(service);
        startActivity(LoginActivity.class);
        finish();
    }

    /**
     * Makes the mask visible and plays the scale-in animation on the menu panel; a second call
     * while open does nothing.
     */
    private void showMenu() {
        if (!isShowMenu) {
            isShowMenu = !isShowMenu;

            layout_menu_mask.setVisibility(View.VISIBLE);
            layout_menu.startAnimation(anim_scale_in);
        }
    }

    /**
     * The mask is hidden and the listener runs only in onAnimationEnd, so the next screen opens
     * after the menu has finished closing; each call replaces the previous animation listener.
     */
    private void hideMenu(final OnHideMenuEndListener listener) {
        if (isShowMenu) {
            isShowMenu = !isShowMenu;
            anim_scale_out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout_menu_mask.setVisibility(View.GONE);
                    if (listener != null)
                        listener.onEnd();
                }
            });
            layout_menu.startAnimation(anim_scale_out);
        }
    }

    @Override
    public void onBackPressed() {

        // Double press to leave: exitTime starts at 0, so the first press always shows the hint
        // and stores the time. Example: a press at t and another at t+2000 ms sends the HOME
        // intent, which moves the app to the background without finishing this activity; a second
        // press after 3000 ms only shows the hint again.
        if (System.currentTimeMillis() - exitTime > 3000) {

            T.showShort(mContext, R.string.press_again_exit);
            exitTime = System.currentTimeMillis();

        } else {
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(mHomeIntent);
        }
    }

    @Override
    public void onRefresh() {
        // An empty list has nothing to query, so the spinner stops at once.
        FList devices = FList.getInstance();
        if (devices.size() == 0) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            if (devices.size() > 0) {
                // The spinner normally stops when the GET_FRIENDS_STATE broadcast arrives.
                devices.updateOnlineState();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }

            // Fallback: the spinner is stopped after 5000 ms even if no state broadcast arrives.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From now on, password results that arrive are dropped by mReceiver.
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A local device search starts on every return to this screen; its end broadcast redraws
        // the grid and stops any spinner.
        FList.getInstance().searchLocalDevice();
        isActive = true;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which the flag avoids for the login-redirect path.
        if (isRegFilter) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onAddPress(View view) {
        startActivity(AddDeviceFirstActivity.class);
    }

    @Override
    public void onNormalPress(View view, boolean isOnline, final Contact contact) {
        // A device may be opened when it is on the local network or its onLineState is exactly 1;
        // otherwise only an offline toast appears.
        if (!contact.isLocalArea() && contact.onLineState != 1) {
            T.showShort(mContext, R.string.device_offline);
        } else {
            // Devices with an easy password get a warning first; choosing modify starts the
            // password check that leads to ModifyNpcPasswordActivity, and no monitor is opened.
            if (Utils.isEasyPassword(contact.contactPassword)) {
                JDialog.showSureDialog(mContext, R.string.warning, R.string.warn_password_easy, R.string.modify, R.string.cancel, new JDialog.JDialogSureClickListener() {
                    @Override
                    public void onClick() {

                        modifyPasswordCheck(contact);
                    }
                });
            } else {

                // monitor
                P2PConnect.setState(1);
                // The stored sub type picks the monitor screen; sub types other than those listed
                // open XMonitorActivity.
                int subType = SubTypeHelper.getInstance().getSubType(mContext, contact.contactId);
                // panoramic device sub types
                if (subType == 34
                        || subType == 36
                        || subType == 33
                        || subType == 35) {
                    Intent go_monitor = new Intent(mContext, PanoramaActivity.class);
                    go_monitor.putExtra("contact", contact);
                    mContext.startActivity(go_monitor);
                } else {
                    Intent go_monitor = new Intent(mContext, XMonitorActivity.class);
                    go_monitor.putExtra("contact", contact);
                    mContext.startActivity(go_monitor);
                }
            }
        }

    }

    @Override
    public void onNormalLongPress(View view, boolean isOnline, final Contact contact, final int position) {
        // Only one popup at a time: a long press is ignored while pWindow is set, and the dismiss
        // listener clears it.
        if (pWindow == null) {
            boolean bottom = false;
            int top = view.getTop();
            int height = view.getHeight();
            int popHeight = Utils.dp2px(mContext, 58);
            // Decides whether the popup fits under the item. Example: top 900 px and height 300 px
            // with popHeight 174 px gives 1374; against a grid height of 1300 the popup goes above
            // the item with the down arrow shown.
            if ((top + height + popHeight) > recyclerView.getHeight()) {
                bottom = true;
            }

            View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_window_device, null);
            LinearLayout layout_arrow_up = (LinearLayout) popView.findViewById(R.id.layout_arrow_up);
            LinearLayout layout_arrow_down = (LinearLayout) popView.findViewById(R.id.layout_arrow_down);
            if (bottom) {
                layout_arrow_up.setVisibility(View.GONE);
                layout_arrow_down.setVisibility(View.VISIBLE);
            } else {
                layout_arrow_up.setVisibility(View.VISIBLE);
                layout_arrow_down.setVisibility(View.GONE);
            }
            TextView text_delete = (TextView) popView.findViewById(R.id.text_delete);
            TextView text_modify = (TextView) popView.findViewById(R.id.text_modify);
            TextView text_setting = (TextView) popView.findViewById(R.id.text_setting);
            TextView text_media = (TextView) popView.findViewById(R.id.text_media);

            text_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each popup action closes the popup first, which also clears pWindow through
                    // its dismiss listener.
                    pWindow.dismiss();

                    new MaterialDialog.Builder(mContext)
                            .limitIconToDefaultSize()
                            .title(R.string.delete_device)
                            .content(mContext.getResources().getString(R.string.sure_to_delete) + " " + contact.contactId + "?")
                            .positiveText(R.string.sure)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {

                                    // Blocking wait dialog while the server deletes the device; it
                                    // is closed in both callbacks.
                                    mDialog = new MaterialDialog.Builder(mContext)
                                            .title(R.string.loading)
                                            .content(R.string.wait)
                                            .progress(true, 0)
                                            .progressIndeterminateStyle(false)
                                            .show();
                                    mDialog.setCanceledOnTouchOutside(false);

                                    Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
                                    new DeleteDeviceRequest().execute(AccountPersist.threeNum, contact.contactId, account.sessionId, new DeleteDeviceRequest.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (mDialog != null) {
                                                mDialog.dismiss();
                                                mDialog = null;
                                            }
                                            // Local cleanup after the server delete: the entry is
                                            // removed from FList at the grid position, the
                                            // device's folder under the account's directory is
                                            // deleted and the grid is redrawn.
                                            FList.getInstance().delete(contact, position);
                                            File file = new File("/sdcard/APCam/" + AccountPersist.threeNum + "/" + contact.contactId);
                                            Utils.deleteFile(file);
                                            mAdapter.notifyDataSetChanged();
                                            Log.e("my", "delete device from server success.");
                                        }

                                        @Override
                                        public void onError(int code) {
                                            if (mDialog != null) {
                                                mDialog.dismiss();
                                                mDialog = null;
                                            }
                                            // Error code 42002 is handled like success and removes
                                            // the device locally; any other code shows the
                                            // operator error with the code appended, for example
                                            // ":500".
                                            if (code != 42002) {
                                                T.showShort(mContext, mContext.getResources().getString(R.string.operator_error) + ":" + code);
                                            } else {
                                                FList.getInstance().delete(contact, position);
                                                File file = new File("/sdcard/APCam/" + AccountPersist.threeNum + "/" + contact.contactId);
                                                Utils.deleteFile(file);
                                                mAdapter.notifyDataSetChanged();
                                                Log.e("my", "delete device from server success.");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                }
                            })
                            .show();

                }
            });
            text_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pWindow.dismiss();
                    // Editing reuses AddDeviceActivity, given the existing contact.
                    Intent modifyIntent = new Intent(mContext, AddDeviceActivity.class);
                    modifyIntent.putExtra("contact", contact);
                    mContext.startActivity(modifyIntent);
                }
            });

            text_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pWindow.dismiss();
                    // A device with onLineState 0 is still allowed through when getIpFlag for it
                    // is not -1.
                    if (contact.onLineState == 0) {
                        if (FList.getInstance().getIpFlag(contact.contactId) == -1) {
                            T.showShort(mContext, R.string.device_offline);
                            return;
                        }
                    }

                    if (Utils.isEasyPassword(contact.contactPassword)) {
                        JDialog.showSureDialog(mContext, R.string.warning, R.string.warn_password_easy, R.string.modify, R.string.cancel, new JDialog.JDialogSureClickListener() {
                            @Override
                            public void onClick() {

                                modifyPasswordCheck(contact);
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PlaybackListActivity.class);
                        intent.putExtra("contact", contact);
                        mContext.startActivity(intent);
                    }

                }
            });

            text_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pWindow.dismiss();
                    // Without a stored password no check can be sent, so the user only sees the
                    // invalid-password toast.
                    if (contact.contactPassword == null || contact.contactPassword.equals("")) {
                        T.showShort(mContext, R.string.error_invalid_device_pwd);
                    } else {
                        if (contact.onLineState == 0 && FList.getInstance().getIpFlag(contact.contactId) == -1) {
                            T.showShort(mContext, R.string.device_offline);
                        } else {
                            if (Utils.isEasyPassword(contact.contactPassword)) {
                                JDialog.showSureDialog(mContext, R.string.warning, R.string.warn_password_easy, R.string.modify, R.string.cancel, new JDialog.JDialogSureClickListener() {
                                    @Override
                                    public void onClick() {

                                        modifyPasswordCheck(contact);
                                    }
                                });
                            } else {
                                // The flags and pressContact are set before checkPassword, because
                                // the answer arrives later as ACK_RET_CHECK_PASSWORD and mReceiver
                                // reads them to decide what to open.
                                isModifyPassword = false;
                                pressContact = contact;
                                isCancelDialog = false;
                                mDialog = new MaterialDialog.Builder(mContext)
                                        .title(R.string.loading)
                                        .content(R.string.wait)
                                        .progress(true, 0)
                                        .progressIndeterminateStyle(false)
                                        .show();
                                mDialog.setCanceledOnTouchOutside(false);
                                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        isCancelDialog = true;
                                    }
                                });
                                // The check is addressed by the contact's visitor ID; its result
                                // comes back as the ACK_RET_CHECK_PASSWORD broadcast handled in
                                // mReceiver.
                                P2PHandler.getInstance().checkPassword(contact.getVisitorID(), contact.contactPassword);
                            }

                        }

                    }

                }
            });

            // The popup wraps its content; a background drawable together with outside-touchable
            // and focusable lets touches outside it and the back key dismiss it.
            pWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pWindow.setBackgroundDrawable(getDrawable());
            pWindow.setOutsideTouchable(true);
            pWindow.setFocusable(true);

            if (bottom) {
                // Above the item the popup is moved up by the item height plus 30 dp; below it
                // overlaps the item's lower edge by 20 dp.
                pWindow.showAsDropDown(view, 0, -view.getHeight() - Utils.dp2px(mContext, 30));
            } else {
                pWindow.showAsDropDown(view, 0, -Utils.dp2px(mContext, 20));
            }
            pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    pWindow = null;
                }
            });
            // Applies the settings made after showAsDropDown to the popup already on screen.
            pWindow.update();
        }
    }

    // transparent background for the popup window
    private Drawable getDrawable() {
        // Only the presence of a background matters to the popup; the oval is painted fully
        // transparent, so its shape is never seen.
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        bgdrawable.getPaint().setColor(mContext.getResources().getColor(android.R.color.transparent));
        return bgdrawable;
    }

    /**
     * Same password and offline checks as the popup's setting entry, but sets isModifyPassword to
     * true so that a successful check opens ModifyNpcPasswordActivity; reached from the
     * easy-password warnings.
     */
    private void modifyPasswordCheck(Contact contact) {
        if (contact.contactPassword == null || contact.contactPassword.equals("")) {
            T.showShort(mContext, R.string.error_invalid_device_pwd);
        } else {
            if (contact.onLineState == 0 && FList.getInstance().getIpFlag(contact.contactId) == -1) {
                T.showShort(mContext, R.string.device_offline);
            } else {
                isModifyPassword = true;
                pressContact = contact;
                isCancelDialog = false;
                mDialog = new MaterialDialog.Builder(mContext)
                        .title(R.string.loading)
                        .content(R.string.wait)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .show();
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCancelDialog = true;
                    }
                });
                P2PHandler.getInstance().checkPassword(contact.getVisitorID(), contact.contactPassword);
            }

        }
    }

    /**
     * Callback run after the menu close animation ends; a null listener only closes the menu.
     */
    private interface OnHideMenuEndListener {
        void onEnd();
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * it.
     */
    private long exitTime = 0;

    /**
     * Sends the server exit request for an account on a background thread; callers pass the number
     * and session id before the account is cleared.
     */
    private class ExitTask extends AsyncTask {
        String threeNum;
        String sessionID;

        public ExitTask(String threeNum, String sessionID) {
            this.threeNum = threeNum;
            this.sessionID = sessionID;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The network call runs off the main thread; its int result is boxed and comes back to
            // onPostExecute.
            return NetManager.getInstance(mContext).exit_application(threeNum, sessionID);
        }

        @Override
        protected void onPostExecute(Object object) {
            // The object is unboxed to the int status returned by exit_application.
            int result = (int) object;
            switch (result) {
                // retry the exit request
                case OldNet.SERVER_CHANGE:
                    // On SERVER_CHANGE a new task is started with the same credentials, repeating
                    // until another status comes back; every other status is ignored.
                    new ExitTask(threeNum, sessionID).execute();
                    break;
                default:
                    break;
            }
        }
    }
}
