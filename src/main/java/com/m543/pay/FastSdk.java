/*
 * Bridges a native game engine to a third-party channel SDK held in static state: init() builds a
 * main-thread Handler and the SDK object, whose callbacks record login data and report it to
 * native code through onLoginSuccess. For a charge, doCharge() fetches an order description over
 * HTTP on a worker thread and hands the text to the Handler; payOrder() parses it, and purchase()
 * starts the SDK payment. The isPlaying flag blocks a second charge until that chain ends or
 * fails. Login, logout and exit paths either kill the process or restart it through the launch
 * intent, and init() must run before any method that posts to the Handler.
 */
package com.m543.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hjr.sdkkit.framework.mw.entity.DataTypes;
import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.hjr.sdkkit.framework.mw.openapi.HJRSDKKitPlateformCore;
import com.hjr.sdkkit.framework.mw.openapi.callback.HJRSDKKitPlateformCallBack;
import com.m543.pay.listener.FastSdkInitListener;
import com.m543.pay.listener.FastSdkLogoutListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FastSdk {
	private static final String TAG = "kuaifa_SDKActivity";
	/**
	 * Created by initUIHandler() on the UI thread, so runnables and messages posted here run on
	 * the main looper; it stays null until init() has been called.
	 */
	private static Handler mHandler = null;
	/**
	 * Set once by init() and used as the context for dialogs, login, restart and exit.
	 */
	private static Activity activity;
	private static ProgressDialog mProgressDialog = null;
	/**
	 * When null, runOnGLThread() runs work on the caller's thread instead of queueing it to the GL
	 * thread.
	 */
	private static GLSurfaceView sGLSurfaceView = null;
	public static boolean isDebug = false;
	private static boolean isLogin = false;
	/**
	 * Guards doCharge() so only one charge is in flight; every path that ends or fails a charge
	 * (HTTP failure, bad reply, payment started) sets it back to false.
	 */
	private static boolean isPlaying = false;
	/**
	 * Set after the first enter-game report so getUserInfo() reports at most once until
	 * setEnterGame(false) is called.
	 */
	private static boolean enterGame = false;
	private static String openid;
	private static String token;
	/**
	 * Remembered by purchase() so payCallBack() can report the same amount once the payment
	 * succeeds.
	 */
	private static int price;
	private static String uid;
	private static String uname;
	private static boolean initSuccess = false;
	public static HJRSDKKitPlateformCore sdkObj;

	private FastSdk() {
	}
	
	/**
	 * Passes the stored openid, token and channel to the native onLoginSuccess callback on the GL
	 * thread when a surface view is set, or on the calling thread otherwise; the token itself is
	 * never logged, only whether it is set.
	 */
	private static void callCPPFunction() {
		runOnGLThread(new Runnable() {
			public void run() {
				onLoginSuccess(getOpenid(), getToken(), getCurrentChannel());
				Log.i(TAG, "openid" + getOpenid());
				Log.i(TAG, "token" + (getToken() != null ? " set" : " null"));
			}
		});
	}
	
	/**
	 * Does nothing while a charge is already in flight; otherwise it marks one as in flight, shows
	 * the loading dialog and runs the blocking GET off the main thread.
	 */
	public static void doCharge(final String url) {
		Log.d(TAG, "doCharge url=" + url);
		String channel = getCurrentChannel();
		if (!isPlaying(channel)) {
			setPlaying(true);
			showLoadingDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = doGet(url);
						// A null result from doGet() still reaches the Handler, which then clears
						// the in-flight flag without paying.
						Message msg = mHandler.obtainMessage();
						msg.obj = result;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						setPlaying(false);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Blocking GET that joins the body's lines into one string and returns null on protocol or I/O
	 * errors, so callers must treat null as a failure.
	 */
	public static String doGet(String url) {
        String result = null;

        // 建立HttpClient
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // 创建GET请求
        HttpGet httpGet = new HttpGet(url);
        try {
            // 获得响应
        	HttpResponse response  = httpClient.execute(httpGet);
        	InputStream is = response.getEntity().getContent();

        	/* 将is转化为String */
        	BufferedReader in = new BufferedReader(
        			new InputStreamReader(is));
        	StringBuffer buffer = new StringBuffer("");
        	String line = "";
        	// readLine() strips line breaks, so a reply split across several lines comes back as
        	// one joined line, which is fine for a JSON body.
        	while ((line = in.readLine()) != null) {
        		buffer.append(line);
        	}

        	result = buffer.toString();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, releasing the per-call client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
	
	/**
	 * Ends the app outright by finishing the activity and killing the process; nothing after it
	 * runs, and it is a no-op if init() was never called.
	 */
	public static void exit() {
		if (activity != null) {
			Log.i(TAG, "kuaifa exit...");
			setLogin(false);
			activity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	public static void extendInfoSubmit(String roleId, String serverId, String extra) {

	}

	/**
	 * The channel argument that other methods pass to isLogin() and isPlaying() is only logged.
	 */
	public static String getCurrentChannel() {
		return "kuaifa";
	}

	public static String getOpenid() {
		return openid;
	}

	public static int getPrice() {
		return price;
	}

	public static String getToken() {
		return token;
	}

	public static String getUid() {
		return uid;
	}

	public static String getUname() {
		return uname;
	}

	// 上报角色进入游戏数据（每次运行只上报一次）
	public static void getUserInfo(String roleid, String rolname, String level, String rolSvrId, String rolSvrName) {
		// Requires every role field to be non-empty and a logged-in user; otherwise it returns
		// without reporting.
		if (TextUtils.isEmpty(roleid) || TextUtils.isEmpty(level) || TextUtils.isEmpty(rolname)
				|| TextUtils.isEmpty(rolSvrName) || TextUtils.isEmpty(rolSvrId) || !isLogin(getCurrentChannel())) {
			return;
		}
		if (isEnterGame()) {
			return;
		}
		Log.i(TAG, "kuaifasdk   getUserInfo id=" + roleid);
		Log.i(TAG, "kuaifasdk   getUserInfo level=" + level);
		Log.i(TAG, "kuaifasdk   getUserInfo name=" + rolname);
		Log.i(TAG, "kuaifasdk   getUserInfo serverName=" + rolSvrName);
		Log.i(TAG, "kuaifasdk   getUserInfo serverId=" + rolSvrId);
		ParamsContainer pcin = new ParamsContainer();
		pcin.putString("role_id", roleid);
		pcin.putString("role_name", rolname);
		// A level that is not a plain integer throws NumberFormatException to the caller, and the
		// enter-game flag stays unset.
		pcin.putInt("role_level", Integer.parseInt(level));
		pcin.putString("serverno", rolSvrId);
		pcin.putString("role_server_name", rolSvrName);
		sdkObj.Collections.onDatas(DataTypes.DATA_ENTER_GAME, pcin);// 角色进入游戏
		setEnterGame(true);
	}
	
	public static void hideLoadingDialog() {
		runOnMainThread(new Runnable() {
			public void run() {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Must be called before anything that posts to mHandler; the callback object passed here
	 * drives login, logout, exit and payment reporting.
	 */
	public static void init(Activity activity, final FastSdkInitListener initListener) {
		FastSdk.activity = activity;
		// Builds the Handler on the UI thread; when init() is itself called there, this runs at
		// once, before the SDK is created.
		FastSdk.activity.runOnUiThread(new Runnable() {
			public void run() {
				initUIHandler();
			}
		});
		//初始化平台，并返回SDK实例
		sdkObj = HJRSDKKitPlateformCore.initHJRPlateform(activity, new HJRSDKKitPlateformCallBack() {	

			@Override
			public void exitGameCallBack(int state, String msg) {
				// State 1 means the user confirmed leaving, which clears login and kills the
				// process; any other state keeps the game running.
				switch (state) {

				case 0: // 取消退出
					break;

				case 1: // 退出游戏
					setLogin(false);
					FastSdk.exit();
					break;

				default:
					break;
				}
			}

			@Override
			public void getOrderResultCallBack(String itemName, int state, String msg) {

			}

			@Override
			public void initCallBack(int state, String msg) {
				// Only state 1 counts as success and enables login(); any other value reports
				// failure to the listener.
				if(state == 1) {
					FastSdk.setInitSuccess(true);
					initListener.onSuccess("success");//初始化成功回调
				}else {
					initListener.onFailure("failure");//初始化失败回调
				}
			}

			@Override
			public void loginCallBack(String uid, String username, String token, String extra, boolean isLoginOnly,
					int state, String msg) {
				 switch (state) {
			        case 1:
			        	// A login flagged as login-only restarts the app instead of storing the
			        	// account, so no user data is kept from that callback.
			        	if(isLoginOnly){
			   				reLogin();
			            } else{
			            	setUid(uid);
			            	setUname(username);
			            	setToken(token);//SDK登录口令
							// The extra field becomes the openid handed to native code.
							setOpenid(extra);//SDK登录返回的用户标识ID
							setLogin(true);
							// Called last so the native side reads the uid, token and openid
							// already stored.
							callCPPFunction();
			            }
			            break;
			        case 0:
			            break;
			        default:
			            break;
			        }
			}

			@Override
			public void logoutCallBack(int state, String msg) {
				 // A successful SDK logout restarts the whole app through reLogin().
				 switch (state) {
			        case 1:
			        	//SDK登出后重启游戏
			    		reLogin();
			            break;

			        default:
			            break;
			        }
			}

			@Override
			public void payCallBack(String itemName, int state, String msg) {
				switch (state) {
			        case 1:
			            //充值成功，上报订单
			        	ParamsContainer pc = new ParamsContainer();
			    		// Uses the price saved by the last purchase(), so a payment started before
			    		// this one completes would report the newer amount.
			    		pc.putInt("amount", FastSdk.getPrice());
			    		pc.putString("ordernumber", itemName);
			    		pc.putString("productdesc", "");
			    		sdkObj.Collections.onDatas(DataTypes.DATA_PAY, pc);
			            break;

			        default:
			            break;
			        }
			}

			@Override
			public void pushReceiveCallBack(int state, String msg) {
				
			}

		});	
	}

	/**
	 * The Handler reads replies from doCharge(): non-null text goes to payOrder(), while null ends
	 * the charge at once; the dialog is hidden in both cases.
	 */
	private static void initUIHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoadingDialog();
				if (null != msg.obj) {
					String result = msg.obj.toString();
					Log.i(TAG, "result=" + result);
					payOrder(result);
				} else {
					setPlaying(false);
				}
				super.handleMessage(msg);
			}
		};
	}

	public static boolean isDebug() {
		return isDebug;
	}

	public static boolean isEnterGame() {
		return enterGame;
	}

	public static boolean isInitSuccess() {
		return initSuccess;
	}

	/**
	 * The channel argument is only logged; a single login flag serves every channel.
	 */
	public static boolean isLogin(String channel) {
		Log.i(TAG, "isLogin called=");
		return isLogin;
	}

	public static boolean isPlaying(String channel) {
		Log.i(TAG, "isPlaying called=" + channel);
		return isPlaying;
	}

	/**
	 * Logs out in the SDK and then restarts the app, which also clears the login flag.
	 */
	public static void kuaifaLogout() {
		Log.i(TAG, "kuaifa sdk kuaifaLogout called...");
		if (sdkObj != null) {
			runOnMainThread(new Runnable() {
				public void run() {
					sdkObj.User.logout();
					reLogin();
				}
			});
		}
	}

	public static void kuaifaUserCenter() {
		Log.i(TAG, "kuaifa sdk kuaifaUserCenter called...");
		if (sdkObj != null) {
			runOnMainThread(new Runnable() {
				public void run() {
					sdkObj.User.userCenter();
				}
			});
		}
	}

	public static native void onLoginSuccess(String openid, String token, String channel);

	/**
	 * Does nothing until initCallBack() has reported success, or while a user is already logged
	 * in.
	 */
	public static void login() {
		if (isInitSuccess() && !isLogin(getCurrentChannel())) {
			runOnMainThread(new Runnable() {
				public void run() {
					sdkObj.User.login(activity);//调用登录
				}
			});
		}
	}

	public static void logout() {
	}

	/**
	 * Both parameters are ignored; the SDK's exit flow decides, through exitGameCallBack(),
	 * whether the game ends.
	 */
	public static void logout(Object userParam, final FastSdkLogoutListener listener) {
		runOnMainThread(new Runnable() {
			public void run() {
				sdkObj.Base.exitGame(activity);
			}
		});//调用退出游戏
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Each lifecycle forward below skips the call while the SDK object is still null.
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		if (sdkObj != null) {
			sdkObj.LifeCycle.onConfigurationChanged(newConfig);//屏幕配置变化
		}
	}

	public static void onCreate() {

	}

	public static void onDestroy() {
		if (sdkObj != null) {
			sdkObj.LifeCycle.onDestroy();//游戏活动周期销毁
		}
	}

	public static void onNewIntent(Intent intent) {
		if (sdkObj != null) {
			sdkObj.LifeCycle.onNewIntent(intent);
		}
	}

	public static void onPause() {
		if (sdkObj != null) {
			sdkObj.LifeCycle.onPause();//游戏活动周期暂停
		}
	}

	public static void onRestart() {
	}

	public static void onResume() {
		if (sdkObj != null) {
			sdkObj.LifeCycle.onResume();//游戏活动周期返回当期前台活动
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		if (sdkObj != null) {
			sdkObj.LifeCycle.onSaveInstanceState(outState);//保存Activity状态
		}
	}

	public static void onStop() {
		if (sdkObj != null) {
			sdkObj.LifeCycle.onStop();//游戏活动周期停止活动
		}
	}

	/**
	 * Expects JSON with status "success" plus order_id, total_fee, productId and subject. For
	 * example,
	 * {"status":"success","order_id":"A1","total_fee":"600","productId":"3","subject":"Gems"}
	 * leads to purchase(600, "A1", "Gems", 3, "A1").
	 */
	public static void payOrder(final String data) {
		runOnMainThread(new Runnable() {
			public void run() {
				try {
					// An empty reply, a status other than success, a missing key or a non-numeric
					// fee or id all clear the in-flight flag without paying.
					if (data != null && !"".equals(data)) {
						JSONObject jsonObject = new JSONObject(data);
						String status = jsonObject.getString("status");
						if ("success".equals(status)) {
							String order_id = jsonObject.getString("order_id");
							int total_fee = Integer.parseInt(jsonObject.getString("total_fee"));
							int productId = Integer.parseInt(jsonObject.getString("productId"));
							String subject = jsonObject.getString("subject");
							purchase(total_fee, order_id, subject, productId, order_id);
						} else {
							setPlaying(false);
						}
					} else {
						setPlaying(false);
					}
				} catch (Exception e) {
					setPlaying(false);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Saves the price for the later payment report and sends one unit of the product, with the
	 * order id as the app-side order number; the extInfo argument is not used.
	 */
	public static void purchase(int price, String outOrderId, String productName, int productId, String extInfo) {
		setPrice(price);
		ParamsContainer pc = new ParamsContainer();
		pc.putInt("amount", price);// 金额
		pc.putInt("product_num", 1);// 购买的商品数量
		pc.putString("appOrderId", outOrderId);// 自定义订单号
		pc.putInt("productid", productId);
		pc.putString("productName", productName);
		pc.putString("productdesc", productName);
		pc.putString("extInfo", "");
		runOnMainThread(new Runnable() {
			public void run() {
				if (sdkObj != null) {
					sdkObj.Pay.pay(pc);//进行充值
				}
				// Cleared as soon as the payment call returns, so another charge can start before
				// the SDK's pay result arrives.
				setPlaying(false);
			}
		});
	}

	/**
	 * Restarts the app: it clears login, launches the package's launch activity again, then kills
	 * this process, so any in-memory state is lost.
	 */
	public static void reLogin() {
		setLogin(false);
		Intent i = activity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		// CLEAR_TOP removes any activities above an existing instance of the launch activity.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public static void release() {
		if (activity != null) {
		}
	}

	/**
	 * Queues the work on the GL thread when a surface view has been set; otherwise it runs it
	 * right away on the caller's thread.
	 */
	public static void runOnGLThread(Runnable runnable) {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(runnable);
		} else {
			Log.i("TAG", "runOnGLThread sGLSurfaceView is null");
			runnable.run();
		}
	}

	/**
	 * Before init() has created the Handler, the runnable is only logged and never runs.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (null == mHandler) {
			Log.i(TAG, "runOnMainThread mHandler is null");
		} else {
			mHandler.post(runnable);
		}
	}

	public static void setDebug(boolean isDebug) {
		FastSdk.isDebug = isDebug;
	}

	public static void setEnterGame(boolean enterGame) {
		FastSdk.enterGame = enterGame;
	}

	public static void setExtData(String data) {

	}

	public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
		sGLSurfaceView = glSurfaceView;
	}

	public static void setInitSuccess(boolean initSuccess) {
		FastSdk.initSuccess = initSuccess;
	}

	public static void setLogin(boolean isLogin) {
		FastSdk.isLogin = isLogin;
	}

	public static void setOpenid(String openid) {
		FastSdk.openid = openid;
	}

	public static void setPlaying(boolean isPlaying) {
		FastSdk.isPlaying = isPlaying;
	}

	public static void setPrice(int price) {
		FastSdk.price = price;
	}

	public static void setToken(String token) {
		FastSdk.token = token;
	}

	public static void setUid(String uid) {
		FastSdk.uid = uid;
	}

	public static void setUname(String uname) {
		FastSdk.uname = uname;
	}

	/**
	 * Reuses one dialog and shows it only if it is hidden, so repeated calls never stack dialogs;
	 * the user can cancel it.
	 */
	public static void showLoadingDialog() {
		runOnMainThread(new Runnable() {
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(activity);
					mProgressDialog.setMessage("正在处理数据...");
					mProgressDialog.setCancelable(true);
				}

				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * Instance method on a class whose only constructor is private, posting a short toast through
	 * the stored activity.
	 */
	private void showLocalToast(final String text) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void switchAccount() {

	}

	protected String getCurrentSDKVersion() {
		return "3.0";
	}

	// 上报角色创建数据
	public static void userCreateRole(String roleid, String rolname, String rolSvrId, String rolSvrName) {
		// Unlike getUserInfo(), no level is needed and the report is not limited to once per run.
		if (TextUtils.isEmpty(roleid) || TextUtils.isEmpty(rolname) || TextUtils.isEmpty(rolSvrName)
				|| TextUtils.isEmpty(rolSvrId) || !isLogin(getCurrentChannel())) {
			return;
		}
		Log.i(TAG, "kuaifasdk   userCreateRole id=" + roleid);
		Log.i(TAG, "kuaifasdk   userCreateRole name=" + rolname);
		Log.i(TAG, "kuaifasdk   userCreateRole serverName=" + rolSvrName);
		Log.i(TAG, "kuaifasdk   userCreateRole serverId=" + rolSvrId);
		ParamsContainer pcin = new ParamsContainer();
		pcin.putString("role_id", roleid);
		pcin.putString("role_name", rolname);
		pcin.putString("serverno", rolSvrId);
		pcin.putString("role_server_name", rolSvrName);
		sdkObj.Collections.onDatas(DataTypes.DATA_CREATE_ROLE, pcin);// 角色创建
	}

	// 上报角色等级变更，只使用等级参数
	public static void userUpgrade(String level, String roleId, String roleName, String serverId, String serverName, String extInfo) {
		// Only the level is checked and sent, as a string here rather than the int that
		// getUserInfo() sends; the other arguments are ignored.
		if (TextUtils.isEmpty(level) || !isLogin(getCurrentChannel())) {
			return;
		}
		Log.i(TAG, "kuaifasdk   userUpgrade level=" + level);
		ParamsContainer pcin = new ParamsContainer();
		pcin.putString("role_level", level);
		sdkObj.Collections.onDatas(DataTypes.DATA_ROLE_UPGRADE, pcin);// 等级变更
	}
}
