/*
 * Lets the user fetch one subject's question database and then switch to it. onCreate reads the
 * update state from the intent and, for a download or an update, calls getSubjectDownloadList.
 * That method loads and shows an interstitial ad, skips work if the subject's database already
 * exists, and otherwise downloads a zip on a background thread, unzips it and renames the
 * extracted tydata.db into the app's database path. Success ends in a dialog that can save the
 * subject as current and opens HomeActivity. The shared canExit flag and _httpRequest link the
 * worker thread to the back-navigation and destroy handlers.
 */
package com.welvobex.app.zcksdq.subject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welvobex.app.zcksdq.NavigationFragment;
import com.welvobex.app.zcksdq.NavigationSubjectActivity;
import com.welvobex.app.zcksdq.NotificationFragment;
import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.db.UserDataBaseHelper;
import com.welvobex.app.zcksdq.main.HomeActivity;
import com.welvobex.app.zcksdq.subject.model.ESubjectUpdateState;

import custom.net.HttpRequest;
import custom.utils.ZipUtils;

import java.io.File;
import java.io.IOException;

public class RegisterActivity extends NavigationSubjectActivity {
    public static final int SUBJECT_UPDATE    = 10001;
    public static final int SUBJECT_DOWNLOAD  = 10002;//下载
    public static final int SUBJECT_REGISTER  = 10003;//注册

    public static final int FROM_SUBJECT_SELECT = 30001;
    public static final int FROM_SUBJECT_LOSTED = 30002;
    public static final int FROM_SUBJECT_REGISTER_NOTIFI = 30003;

    private InterstitialAd mInterstitialAd;
    /**
     * Holds the download in flight, or null. It is volatile because the worker thread and the
     * request callback set it, while onNavigationBack and onDestroy read and cancel it.
     */
    private volatile HttpRequest _httpRequest;
    private UserDataBaseHelper _userDataBase;

    /**
     * 检查数据库是否初始化完成使用，初始化完成才可退出
     */
    public volatile boolean canExit = true;

    public RegisterActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        _userDataBase = new UserDataBaseHelper(this);

        // The caller must put an ESubjectUpdateState under "subject.state"; name() is called on it
        // straight away.
        ESubjectUpdateState state = (ESubjectUpdateState)getIntent().getSerializableExtra("subject.state");
        System.out.println("state:" + state.name());
        switch (state){
            // DOWNLOAD_STATE has no break: it first clears the subject's stored files and then
            // falls into UPDATE_STATE, so both states start the download. Any other state only
            // sets up the title bar.
            case DOWNLOAD_STATE:
                _userDataBase.clearSubjectFiles(getSubject().id);
            case UPDATE_STATE:

                getSubjectDownloadList();
                break;
            default:
                break;

        }

        NavigationFragment f = getNavigationFragment();
        // The title shows the subject's content, and the back and other buttons get null names.
        f.setNavigationTitle(getSubject().content);
        f.setBackButtonName(null);
        f.setOtherButtonName(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void getSubjectDownloadList() {
        //载入广告
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it finishes loading; a load failure is only printed,
                // and the download goes ahead either way.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                System.out.println("onAdFailedToLoad:"+errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // A database named <id>.sqlite counts as already installed. For id 42 that is 42.sqlite,
        // and then the activity shows a toast and leaves through onNavigationBack without
        // downloading.
        if (getSubject() == null) return;
        // 检查是否已下载
        File f = getDatabasePath(getSubject().id + ".sqlite");
        if (f.exists()){
            Toast.makeText(this, "科目数据已存在！", Toast.LENGTH_LONG).show();
            onNavigationBack();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 立即下载该数据库包
                final File localFile = new File(getCacheDir(), getSubject().id + ".zip");
                // The zip goes to the cache dir as <id>.zip and is deleted after a successful
                // install or a failed one.
                System.out.println("localFile:" + localFile);
                // Any earlier request is cancelled first, so only one download writes to the same
                // local file.
                if (_httpRequest != null) {
                    _httpRequest.cancel();
                }
                _httpRequest = new HttpRequest() {
                    @Override
                    public void complete(Response response) {
                        // The field is cleared on completion, so later calls to onNavigationBack
                        // or onDestroy find nothing to cancel.
                        _httpRequest = null;
                        // Any status other than 200 counts as a failed download and only shows a
                        // toast.
                        if (response.state != 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RegisterActivity.this, "下载失败，请检查网络环境，或下次再试！", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            // 在下载线程中解压和移动，不占用界面线程；其间不可退出
                            canExit = false;
                            try {
                                _httpRequest = null;


                                // 解压缩和读取内容
                                ZipUtils.unzip(localFile.getAbsolutePath(), getFilesDir().getAbsolutePath() + "/" + getSubject().id);

                                // 移动文件并重命令
                                File subjectZipCachePath = new File(getFilesDir(), String.valueOf(getSubject().id));
                                // The archive is expected to unpack to files/<id>/tydata.db.
                                File tyDBFile = new File(subjectZipCachePath, "tydata.db");
                                // 该默认命名库出错时，更换命名库再处理一次
                                if (!tyDBFile.exists()){
                                    // If the zip holds its own folder, the fallback path is used.
                                    // For id 42 that is files/42/42/tydata.db when
                                    // files/42/tydata.db is absent.
                                    subjectZipCachePath = new File(subjectZipCachePath, String.valueOf(getSubject().id));
                                    tyDBFile = new File(subjectZipCachePath,"tydata.db");
                                }
                                System.out.println("dbFile:" + tyDBFile.getAbsolutePath());
                                File subjectDBFile = getDatabasePath(getSubject().id + ".sqlite");
                                // renameTo reports failure by returning false, not by throwing.
                                // Turning that into an IOException sends it to the catch branch,
                                // which deletes the zip and shows the install-failure message.
                                if (!tyDBFile.renameTo(subjectDBFile)) {
                                    throw new IOException("无法移动科目数据：" + tyDBFile.getAbsolutePath());
                                }

                                // 删除下载的压缩包
                                localFile.delete();

                                System.out.println("解压完成:" + getFilesDir().getAbsolutePath());
                                System.out.println("getDatabasePath:" + getDatabasePath(getSubject().id + ".sqlite"));
                                // downloadComplete builds a dialog, so it is posted to the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadComplete();
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                localFile.delete();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getNotificationFragment().showMessage("科目数据安装失败，请下次再试！");
                                    }
                                });
                            } finally {
                                // finally restores canExit after both success and failure, so back
                                // navigation is allowed again.
                                canExit = true;
                            }
                        }
                    }
                };
                _httpRequest.downloadFile("http://downloads.example/" + getSubject().id + ".zip", localFile, new HttpRequest.IProgress() {
                    @Override
                    public void downloadProgress(final int progress, final long current, final long total) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each progress callback is posted to the UI thread as a message
                                // in the ACTIVITY progress state, such as "(45%)" after the
                                // subject's content.
                                getNotificationFragment().showMessage("正在下载[" + getSubject().content + "]的数据(" + String.valueOf(progress) + "%)",NotificationFragment.EProgressState.ACTIVITY);
                            }
                        });
                    }
                });
            }
        }).start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending download from running on after the activity is
        // destroyed.
        if (_httpRequest != null) {
            _httpRequest.cancel();
            _httpRequest = null;
        }
    }
    private void downloadComplete() {
        getNotificationFragment().showMessage("下载完成");

        // Called only on the UI thread, after the database has been renamed into place.
        showCompleteAlertDialog("数据正在下载完成，要立即切换到科目吗？");
    }

    /**
     * 提示更新完成
     * @param msg
     */
    private void showCompleteAlertDialog(String msg) {
        // Both buttons start HomeActivity; only the "学习" button first records this subject as
        // current.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getSubject().content);
        builder.setMessage(msg);
        builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(RegisterActivity.this, HomeActivity.class);
                startActivity(i);
            }
        });
        builder.setNegativeButton("学习", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 写入当前科目
                SharedPreferences cs = getSharedPreferences("tykw_current_subject",Context.MODE_PRIVATE);
                SharedPreferences.Editor csEdit = cs.edit();
                csEdit.putLong("subject.id", getSubject().id);
                csEdit.putString("subject.content", getSubject().content);
                csEdit.putLong("subject.parent", getSubject().parent);

                // commit writes synchronously and returns false on failure. That failure is only
                // logged, and HomeActivity is still started.
                if (!csEdit.commit()){
                    Log.e(getLocalClassName(), "无法更新配置文件, 请检查手机权限");
                }


                Intent i = new Intent(RegisterActivity.this, HomeActivity.class);
                startActivity(i);
            }
        });

        builder.create().show();
    }


    @Override
    public void onNavigationBack() {
        // While the worker is unzipping and moving the database, canExit is false and leaving is
        // refused with a toast.
        if (!canExit){
            Toast.makeText(this, "当题库初始化时不可退出，否则可能导致无法恢复的异常", Toast.LENGTH_LONG).show();
            return;
        }

        // A download still running is cancelled before leaving.
        if (_httpRequest != null) {
            _httpRequest.cancel();
            _httpRequest = null;
        }
        super.onNavigationBack();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    /**
     * 拦截按键操作-反回按钮无效
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Both the down and up events of the hardware back key are consumed. The task is sent to
        // the background instead of finishing, so the activity and any download keep running;
        // leaving goes through onNavigationBack.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);//模拟Home键后台运行
            return true;
        }
        return super.dispatchKeyEvent(event);

    }
}
