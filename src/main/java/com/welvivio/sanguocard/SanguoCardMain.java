/*
 * Runs the game's main Cocos2d-x activity. A static block loads the native SanguoCard library.
 * onCreate points the engine at an external resource folder, posts device info, registers a
 * screen-lock receiver, creates a dim wake lock, wipes the app's files directory when the stored
 * resource version is older than the installed version code, and starts FastSdk. Lifecycle
 * callbacks are forwarded to FastSdk. The static flags APP_FRONT_GROUND and SCREEN_LOCK are shared
 * by onResume, onStop and the receiver to decide when nativePlaySound starts or stops audio, and
 * the wake lock is acquired in onResume and released in onPause.
 */
package com.welvivio.sanguocard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.m543.pay.FastSdk;
import com.m543.pay.listener.FastSdkInitListener;
import com.m543.pay.listener.FastSdkLogoutListener;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SanguoCardMain extends Cocos2dxActivity {

    //context
    private static SanguoCardMain mContext = null;
    static {
        // Runs once when the class loads, so the native methods at the bottom are bound before any
        // lifecycle callback calls them.
        System.loadLibrary("SanguoCard");
    }

    //wake lock
    static PowerManager.WakeLock m_wklk;

    private static final String TAG = SanguoCardMain.class.getSimpleName();
    /**
     * Engine resources are looked up under this external-storage folder, and onCreate hands it to
     * Cocos2dxHelper first.
     */
    public static String ResourceDataPath = Environment
            .getExternalStorageDirectory().getPath() + "/dstSanGuo/";

    /**
     * Cleared by onStop and set by onResume; the screen receiver resumes sound on unlock only
     * while this is true.
     */
    private static boolean APP_FRONT_GROUND        = true;
    /**
     * True from screen-off until the user unlocks, so a resume behind the lock screen keeps sound
     * off.
     */
    private static boolean SCREEN_LOCK             = false;  

    private static BroadcastReceiver mScreenLockReceiver;
    private static boolean isDebug                 = false;

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        FastSdk.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        FastSdk.onConfigurationChanged( newConfig );
    }

    @SuppressLint("Wakelock")
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Cocos2dxHelper.setExternalResourcePath( ResourceDataPath );
        //send device Info
        CollectionInfo collectionInfo = new CollectionInfo( this );
        collectionInfo.startPostDeviceInfo();

        //监听屏锁和开锁广播
        regScreenLock();

        // Must be assigned before checkVersion, which reaches the package manager and preferences
        // through mContext.
        mContext = this;
        PowerManager pm = (PowerManager) getSystemService( Context.POWER_SERVICE );
        m_wklk = pm.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK,
                "m_WalkLock" );
        // Not reference counted, so the single release in onPause drops the lock however many
        // times onResume acquired it.
        m_wklk.setReferenceCounted( false );

        //检测是否需要清除缓存    
        if ( !checkVersion() ) {
            // checkVersion returns false when the stored version was older and has just been
            // updated, so the files directory is wiped once per new version code, including the
            // first launch when nothing is stored yet.
            cleanFiles( mContext );
        }

        //设置调试模式 会打印出log
        FastSdk.setDebug( isDebug );
        //初始化
        FastSdk.init( this, new FastSdkInitListener() {

            @Override
            public void onSuccess( String msg ) {
            }

            @Override
            public void onFailure( String msg ) {
            }
        } );

        FastSdk.onCreate();
        //设置渲染View
        FastSdk.setGLSurfaceView( Cocos2dxGLSurfaceView.getInstance() );
    }

    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        return new LuaGLSurfaceView( this );
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The chooser arguments are red, green, blue, alpha, depth and stencil sizes: RGB565 color
        // with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView gLSurfaceView = new Cocos2dxGLSurfaceView( this );
        // SanguoCard should create stencil buffer
        gLSurfaceView.setEGLConfigChooser( 5, 6, 5, 0, 16, 8 );

        return gLSurfaceView;
    }

    @SuppressLint("Wakelock")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_wklk.release();
        // Unregisters the receiver created in regScreenLock so it does not outlive the activity.
        unregisterReceiver( mScreenLockReceiver ); //注销屏幕广播监听
        FastSdk.onDestroy();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Only the first back press is handled here; held-key repeats and other keys go to the
        // default handler. If the native side reports the keypad is for the user, the game handles
        // the key; otherwise the press starts a FastSdk logout.
        if ( keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 ) {
            if ( isKeypadForUser() ) {
                return nativeKeyDown( keyCode );
            } else {
                FastSdk.logout( "logout", new FastSdkLogoutListener() {

                    @Override
                    public void onSuccess( String msg, Object obj ) {
                    }

                    @Override
                    public void onFailure( String msg, Object obj ) {
                    }

                    @Override
                    public void onCancel() {
                    }
                } );
                // Returning true consumes the press, so the default back handling does not also
                // run.
                return true;
            }
        } else
            return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        FastSdk.onNewIntent( intent );
    }

    @Override
    protected void onPause() {
        super.onPause();
        FastSdk.onPause();
        // Released on every pause so the screen can dim and sleep while the game is hidden.
        m_wklk.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FastSdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        APP_FRONT_GROUND = true;
        // Example: screen-off sets SCREEN_LOCK, the user comes back and onResume runs behind the
        // lock screen, so sound stays off until USER_PRESENT turns it on.
        if ( SCREEN_LOCK ) {
            nativePlaySound( 0 ); //screen stop the player's sound
        } else {
            nativePlaySound( 1 ); //screen run the player's sound
        }
        m_wklk.acquire(); // 获得电源锁

        FastSdk.onResume();
        // Passes the view again so the SDK holds the current surface instance after a resume.
        FastSdk.setGLSurfaceView( Cocos2dxGLSurfaceView.getInstance() );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        FastSdk.onSaveInstanceState( outState );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        nativePlaySound( 0 ); //app stop the player's sound       
        // Clearing this stops an unlock that happens while the game is hidden from restarting
        // sound.
        APP_FRONT_GROUND = false;
        FastSdk.onStop();
    }

    private void regScreenLock() {
        // 使用代码注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction( Intent.ACTION_SCREEN_OFF ); //屏幕灭屏广播
        filter.addAction( Intent.ACTION_SCREEN_ON ); //屏幕亮屏广播
        // USER_PRESENT arrives once the keyguard is dismissed, and that is when sound is resumed.
        filter.addAction( "android.intent.action.USER_PRESENT" ); //屏幕解锁广播
        mScreenLockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {
                String action = intent.getAction();
                if ( Intent.ACTION_SCREEN_ON.equals( action ) ) { // 开屏
                    Log.d( TAG, "screen is on..." );
                    // Screen-on alone may still show the lock screen, so sound is kept off until
                    // unlock.
                    nativePlaySound( 0 ); //screen stop the player's sound
                } else if ( Intent.ACTION_SCREEN_OFF.equals( action ) ) { // 锁屏
                    Log.d( TAG, "screen is off..." );
                    SCREEN_LOCK = true;
                } else if ( "android.intent.action.USER_PRESENT".equals( action ) ) { // 解锁
                    Log.d( TAG, "screen is unlock..." );
                    SCREEN_LOCK = false;
                    if ( APP_FRONT_GROUND ) {
                        nativePlaySound( 1 ); //screen run the player's sound
                    }
                }
            }
        };
        registerReceiver( mScreenLockReceiver, filter );
    }

    private static void openWakeLock() { //open wakeLock
        Log.d( TAG, "openWakeLock" );
        m_wklk.acquire();
    }

    private static void closeWakeLock() { //close wakeLock
        Log.d( TAG, "closeWakeLock" );
        m_wklk.release();
    }

    /**
     * Returns false and records the installed versionCode when the stored resVer is smaller,
     * otherwise true. Example: nothing stored reads -1 and the installed code is 5, so 5 is saved
     * and false returned; the next launch reads 5, 5 < 5 fails and true is returned. If the
     * package lookup throws, currentVer stays 0.
     */
    private boolean checkVersion() {
        PackageManager pm = mContext.getPackageManager();
        int currentVer = 0;
        try {
            PackageInfo pi = pm.getPackageInfo( mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES );
            currentVer = pi.versionCode;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        SharedPreferences spf = mContext.getSharedPreferences(
                "ResVer_preference", MODE_PRIVATE );

        int resVer = spf.getInt( "resVer", -1 );
        boolean needClear;
        if ( resVer < currentVer ) {
            needClear = false;
            // commit writes synchronously, so the new version is saved before onCreate starts the
            // wipe.
            spf.edit().putInt( "resVer", currentVer ).commit();
        } else {
            needClear = true;
        }
        return needClear;
    }

    /**
     * Removes everything inside the app-private files directory, leaving the directory itself in
     * place.
     */
    private static void cleanFiles( Context context ) {
        File fileDir = context.getFilesDir();
        deleteFilesByDirectory( fileDir );
    }

    private static void deleteFilesByDirectory( File directory ) {
        Log.d( "atg", directory.getAbsolutePath() + "" );
        // Only an existing directory is walked, and each entry, file or folder, goes through
        // delFolder.
        if ( directory != null && directory.exists() && directory.isDirectory() ) {
            for ( File item : directory.listFiles() ) {
                delFolder( item.getAbsolutePath() );
            }
        }
    }

    /**
     * Empties the path through delAllFile, then deletes the path itself, which works for a file or
     * a now-empty folder; returns delAllFile's result.
     */
    private static boolean delFolder( String folderPath ) {
        try {
            boolean flag = delAllFile( folderPath ); //删除完里面所有内容
            new File( folderPath ).delete(); //再删除文件或空文件夹
            return flag;
        } catch ( Exception e ) {
            e.printStackTrace();
            return APP_FRONT_GROUND;
        }
    }

    /**
     * Recursively deletes the contents of a directory path. Returns false for a missing path or a
     * plain file, and true only when at least one subdirectory was met, so a folder holding only
     * files yields false even though they are deleted.
     */
    private static boolean delAllFile( String path ) {
        boolean flag = false;
        File file = new File( path );
        if ( !file.exists() ) {
            return flag;
        }
        if ( !file.isDirectory() ) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for ( int i = 0; i < tempList.length; i++ ) {
            // The separator is added only when missing, so both "a/b" and "a/b/" give "a/b/name".
            if ( path.endsWith( File.separator ) ) {
                temp = new File( path + tempList[i] );
            } else {
                temp = new File( path + File.separator + tempList[i] );
            }
            if ( temp.isFile() ) {
                temp.delete();
            }
            if ( temp.isDirectory() ) {
                delAllFile( path + "/" + tempList[i] );//先删除文件夹里面的文件
                delFolder( path + "/" + tempList[i] );//再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW, then finishes the game activity.
     */
    private static void openIntentWithUrl( String url ) {
        Intent in = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
        mContext.startActivity( in );
        mContext.finish();
    }

    private static native boolean nativeKeyDown( int iKeyCode );

    private static native boolean isKeypadForUser();

    /**
     * As called above, 0 stops and 1 resumes the game's sound.
     */
    private static native void nativePlaySound( int isGameRun );

}
