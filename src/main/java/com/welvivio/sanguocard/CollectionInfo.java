package com.welvivio.sanguocard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CollectionInfo {
	
	private static final String GAME_NAME = "qcardsanguo";
	private static final String DEVICE_URL = "http://u.collector.example/device/record";
	private static final String GAME_HOST = "login2.cardgame.example";
	private static final String PAY_HOST = "pay.collector.example";
	private static final String INSTALLATION = "INSTALLATION";
	
	private Activity activity;
	private static String sID = null;
	
	//以Post表单提交参数并返回响应内容
	public static String doPost(List<NameValuePair> params, String url) {
	 
	    HttpPost httppost = new HttpPost(url);
	 
	    try {

	        httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	        //创建默认的httpClient实例
	        HttpClient httpclient = new DefaultHttpClient();
	        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
	        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
	        
	        try {
	 
	            HttpResponse response = httpclient.execute(httppost);
	 
	            if (response.getStatusLine().getStatusCode() == 200) {
	                
	                String strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	                return strResult;
	            }
	 
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            httpclient.getConnectionManager().shutdown();
	        }
	 
	    } catch (UnsupportedEncodingException e1) {
	        e1.printStackTrace();
	 
	    }
	    return null;
	}
	
	//蓝牙地址mac
	@SuppressLint("NewApi") 
	public static String getBlueToothMacAddress(){
		String macAddress= null;
		try{
	        BluetoothAdapter bluetoothAdapter =
	        		BluetoothAdapter.getDefaultAdapter();
	        if(bluetoothAdapter != null){
	            macAddress = bluetoothAdapter.getAddress();
	        }else{
	        	macAddress = "无法获取蓝牙MAC地址";
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        macAddress = "获取蓝牙MAC地址发生异常:" + e.toString();
	    }
	    return macAddress;
	}
	
	//cpu名字
	public static String getCpuName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			
			String[] array = text.split(":\\s+", 2);
			Log.i("cpuname", "cpuname="+array[1]);
			br.close();
			fr.close();
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//cpu频率
	public static String getCurCpuFreq() {
		String result = "N/A";
		try {
			FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			
			BufferedReader br = new BufferedReader(fr);
			
			String text = br.readLine();
			
			result = text.trim();
			
			br.close();
			fr.close();
			
			result = result+"KHZ";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("cpu", "cpumsg="+result);
		return result;
	}
	
	//设备ID
	public static String getDeviceId(Context context){
		TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if (deviceId == null) {
			deviceId = android.os.Build.SERIAL;
		}
		
		return deviceId;
	}
	
	//屏幕信息
	@SuppressLint("NewApi") 
	private String getScreenInfo(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		StringBuilder sb = new StringBuilder();
		sb.append("(像素)宽:").append(dm.widthPixels);
		sb.append(" (像素)高:").append(dm.heightPixels);
		sb.append("  屏幕密度（0.75 / 1.0 / 1.5/2.0）:").append(dm.density);
		sb.append("    屏幕密度DPI（120 / 160 / 240/320）:").append(dm.densityDpi);
		return sb.toString();
	}
	
	//序列号
	public static String getSerialNumber() {
		String serialNumber = null;
		try {
			Class cls = Class.forName("android.os.SystemProperties");
			Method method = cls.getMethod("get", String.class);
			serialNumber = (String) method.invoke(cls, "ro.serialno");
		} catch (Exception e) {
			serialNumber = e.toString();
		}
		return serialNumber;
	}
	
	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()){
					writeInstallationFile(installation);
				}
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				return e.toString();
			}
		}
		return sID;
	}
	
	private static String readInstallationFile(File installation) {
		String strResult = null;
		try {
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			strResult = new String(bytes);
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			strResult = e1.toString();
		} catch (IOException e1) {
			e1.printStackTrace();
			strResult = e1.toString();
		}
		return strResult;
	}
	
	private static void writeInstallationFile(File installation) {
		try {
	        FileOutputStream out = new FileOutputStream(installation);
	        String id = UUID.randomUUID().toString();
	        id = id.replaceAll("-", "");
	        out.write(id.getBytes());
	        out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	//api版本
	@SuppressLint("NewApi") 
	public String currentapiVersion(){
		return String.valueOf(Build.VERSION.SDK_INT);
	}
		
	//可用内存
	public String getAvailMemory(Activity activity) {			// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(activity.getBaseContext(), mi.availMem);
	}
	
	//摄像头信息
	@SuppressLint("NewApi") 
	public String getCameraInfo() {
		StringBuffer sb = new StringBuffer();
		String result;
		try {
	    	int numberOfCameras = Camera.getNumberOfCameras();
	    	if(numberOfCameras>0){
	    		for(int i=0;i<numberOfCameras;i++){
	    			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	                Camera.getCameraInfo(i, cameraInfo);
	        		if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
	        			sb.append("本设备含有前置摄像头;");
	        		}else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
	        			sb.append("本设备含有后置摄像头;");
	        		}
	    		}
	    	}else{
	    		sb.append("本设备无摄像头");
	    	}
	    	result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			result = "获取设备的摄像头信息异常：" + e.toString();
		}
	    return result;
	}
	
   //获取设备的cpu信息
	public String getCpuInfo(){
		StringBuilder sb = new StringBuilder();
		sb.append("cpu型号:"+getCpuName());	
		sb.append("  cpu频率:"+getCurCpuFreq());
		return sb.toString();
	}
	
	//手机制造的品牌
	public  String  getDeviceBrand(){
		return android.os.Build.BRAND;
	}
	//	手机型号
	public  String  getDeviceModel(){
		return android.os.Build.MODEL;
	}
	
	//iccid
	public String getIccid(Activity activity){
		 TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE); 
		 String  iccid=telephonyManager.getSimSerialNumber();
		 return iccid;
	}
	
	
	//imei
	public String getImei(Activity activity) {			
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if(TextUtils.isEmpty(imei)){
			return id(activity);//返回独立唯一标示符
		}else
			return imei;
	}	
	//imsi
	public String getImsi(Activity activity) {			// 获取IMSI
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}	
	
	//内存
	public String getSystemMemory(Activity activity){
		StringBuilder sb = new StringBuilder();
		sb.append("可用内存=");	
		sb.append(getAvailMemory(activity));
		sb.append("   总内存=");
		sb.append(getTotalMemory(activity));
		return sb.toString();
	}
			
	//总内存
	@SuppressLint("NewApi") 
	public  String getTotalMemory(Activity activity) {
		String memInfoPath = "/proc/meminfo"; 
		// 系统内存信息文件
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			String	firstLine=bufferedReader.readLine();
			// meminfo第一行，系统总内存大小
			String[] fields = firstLine.split("\\s+");
			int length = fields.length;
			for (int i = 0; i < length; i++) {
				Log.i(firstLine, fields[i] + "\t");
			}
			initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;
			bufferedReader.close();
		} catch (IOException e) { 
		}
		return Formatter.formatFileSize(activity.getBaseContext(), initial_memory);
	}
	
	//应用的versionName
	public  String getUIVersionName(Activity activity)throws Exception{
	   	 PackageManager packageManager = activity.getPackageManager();
	   	 PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(),0);
	   	 String version = packageInfo.versionName;
	   	 return version;
	}
	
	//wifi mac
	public String getWifiMacAddress(Activity activity) {
		WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		return wifiMgr.getConnectionInfo().getMacAddress();
	}	
	
	// if phone
	public String ifTelephone(Activity activity){
		String result="false";
		try {
			TelephonyManager phoneMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			if(phoneMgr!=null){
				if(phoneMgr.getPhoneType()!=TelephonyManager.PHONE_TYPE_NONE){
					result = "true";
				}else{
					result = "false";
				} 
			}else{
				result = "false";
			}
			
		
		} catch (Exception e) {
			e.printStackTrace();
			result = "false";
		}
		
		return result;
	}
	
	// ping 域名获取时间
	public String networkPing(String domain) {
		try {
			String str = new String();
			String line = new String();
			Process ping = null;
			int f = 0;
			ping = Runtime.getRuntime().exec("ping -c 4 " + domain);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(ping.getInputStream()));
			while ((line = stdInput.readLine()) != null){	//此处可以获取所有的ping包的信息，可以根据需要进一步进行处理
				if (line.contains("avg")) {			// 取统计行中的平均耗时
					f = line.indexOf("/", 20);
					int j = line.indexOf(".", f);
					str = line.substring(f + 1, j) + "ms";
				}
			}
			stdInput.close();
			ping.destroy();
			return str;
		} catch (IOException e) {
			e.printStackTrace();
			return "ping数据发生异常:" + e.toString();
		} 
	}
	
	public CollectionInfo(Activity activity) {
		super();
		this.activity = activity;
	}
	
	public void showAlert(final Context context,final String title,final String message){
	    activity.runOnUiThread(new Runnable() {			
	        @Override
	        public void run() {
	            AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder.setTitle(title);
	            builder.setMessage(message);
	            builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {					
	                @Override
	                public void onClick(DialogInterface dialog, int which) {						
	                    dialog.dismiss();
	                }					
	            });
	            builder.create().show();
	        }
	    });
	}
		
	public List<NameValuePair> getInfo(){
		List<NameValuePair> params = null;
		if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			this.showAlert(activity, "Error", "Application requires permission to access the Internet");
		} else if (activity.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
			this.showAlert(activity, "Error", "Application requires permission to access BLUETOOTH_ADMIN");	
		} else if (activity.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
			this.showAlert(activity, "Error", "Application requires permission to access the BLUETOOTH");				
		} else {
			try {
			
	        	params = new ArrayList<NameValuePair>(); 
	   
	        	// 必要参数
				params.add(new BasicNameValuePair("game", CollectionInfo.GAME_NAME));
				params.add(new BasicNameValuePair("package_name", activity.getPackageName()));
				params.add(new BasicNameValuePair("imei", getImei(activity)));
				params.add(new BasicNameValuePair("imsi", getImsi(activity)));
				params.add(new BasicNameValuePair("iccid", getIccid(activity)));
				params.add(new BasicNameValuePair("device_brand", getDeviceBrand()));
				params.add(new BasicNameValuePair("device_model", getDeviceModel()));
				
				// 网络连通性
				params.add(new BasicNameValuePair("ping_game_host", networkPing(CollectionInfo.GAME_HOST)));
				params.add(new BasicNameValuePair("ping_pay_host", networkPing(CollectionInfo.PAY_HOST)));
				
				// other info
				params.add(new BasicNameValuePair("device_serial_num", getSerialNumber()));		// 设备序列号
				params.add(new BasicNameValuePair("cpu_info", getCpuInfo()));			// CPU信息
				params.add(new BasicNameValuePair("screen_info", getScreenInfo(activity)));	// 屏幕解析信息
				params.add(new BasicNameValuePair("api_version", currentapiVersion()));			// 系统版本
				params.add(new BasicNameValuePair("system_memory", getSystemMemory(activity)));	// 系统内存	
				params.add(new BasicNameValuePair("ui_version", getUIVersionName(activity)));		// 应用版本名
				params.add(new BasicNameValuePair("wifi_mac_address", getWifiMacAddress(activity)));	// wifi mac地址
				params.add(new BasicNameValuePair("bluetooth_mac_address", getBlueToothMacAddress())); //蓝牙 mac地址
		    	// 是否是拥有手机功能的设备
				params.add(new BasicNameValuePair("has_phone", ifTelephone(activity)));	
				params.add(new BasicNameValuePair("camera_info", getCameraInfo()));
				// 判断是否虚拟设备
				params.add(new BasicNameValuePair("is_simulator", Build.PRODUCT != null 
						&& (Build.PRODUCT.equals("sdk")
								|| Build.PRODUCT.contains("_sdk") || Build.PRODUCT
								.contains("sdk_")) ? "true" : "false"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	public void startPostDeviceInfo() {
		Thread postDeviceInfoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
			        List<NameValuePair> infoList = getInfo();
					
					if (infoList != null) {
					    CollectionInfo.doPost(infoList, CollectionInfo.DEVICE_URL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	
		postDeviceInfoThread.start();
	}
		
}
