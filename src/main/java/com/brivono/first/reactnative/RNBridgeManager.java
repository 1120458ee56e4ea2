/*
 * A React Native native module that gives JavaScript two callback-based queries. getAppVersion
 * first posts an ongoing notification through buildNotification, then returns the install channel
 * read by WalleChannelReader, not a version number. getAppImei returns a device identifier from
 * getIMEI. Both pass "" instead of null, so the callback always gets a string. The notification
 * manager and the channel-created flag live in fields, so later calls reuse that state.
 */
package com.brivono.first.reactnative;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.brivono.first.R;
import com.meituan.android.walle.WalleChannelReader;

import java.lang.reflect.Method;

public class RNBridgeManager extends ReactContextBaseJavaModule {
    /**
     * Kept so getIMEI can reach the telephony service without calling getReactApplicationContext
     * again.
     */
    private ReactApplicationContext reactContext;
    private NotificationManager notificationManager = null;
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    /**
     * Set per module instance, so the notification channel is registered at most once for each
     * instance.
     */
    boolean isCreateChannel = false;

    public RNBridgeManager(ReactApplicationContext reactContext){
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this string, so renaming it breaks every caller on the
        // JS side.
        return "RNBridgeManager";
    }



    @ReactMethod
    public void getAppVersion(Callback callback){
        try {
            // Runs on every call and ignores the result, so each call posts notification 2001
            // again and replaces the one already shown.
            buildNotification();

            // Exceptions other than IllegalViewOperationException are not caught here and leave
            // the method without calling the callback.
            String channel =WalleChannelReader.getChannel(getReactApplicationContext());
            if (channel != null) {
                callback.invoke(channel);
            } else {
                callback.invoke("");
            }

        }catch (IllegalViewOperationException e){

        }
    }

    @ReactMethod
    public void getAppImei(Callback callback){
        try {
            String imei = this.getIMEI(reactContext);
            if (imei != null) {
                callback.invoke(imei);
            } else {
                callback.invoke("");
            }

        }catch (IllegalViewOperationException e){

        }
    }


    private PackageInfo getPackageInfo() {
        PackageManager packageManager = getReactApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager
                    .getPackageInfo(getReactApplicationContext().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            return packageInfo;
        }
    }


    @SuppressLint("MissingPermission")
    private String getIMEI(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Looks up getImei(int) by reflection; if the method is missing, the exception goes to
            // the catch below, which falls back to getDeviceId.
            Method getImei = mTelephonyMgr.getClass().getMethod("getImei", int.class);
            String imei1 = (String)getImei.invoke(mTelephonyMgr, 0);
            String imei2 = (String)getImei.invoke(mTelephonyMgr, 1);
            // An empty slot 1 returns slot 0 as is, and an empty slot 0 returns slot 1; getAppImei
            // turns null into "".
            if(TextUtils.isEmpty(imei2)){
                return imei1;
            }else if(!TextUtils.isEmpty(imei1)) {
                // With both slots filled, the smaller string wins, so the answer does not depend
                // on slot order; for "351" and "867", "351" is returned from either slot.
                return imei1.compareTo(imei2) <= 0?imei1:imei2;
            }else {
                return imei2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Returns the single default identifier, used only when the reflective path
                // failed.
                return mTelephonyMgr.getDeviceId();
            } catch (SecurityException se) {
                // Without phone-state permission getAppImei still answers, with "".
                return null;
            }
        }
    }


    @SuppressLint("NewApi")
    private Notification buildNotification() {
        Notification notification = null;
        // Fetched again on each build and kept in the field that the channel creation and notify
        // below use.
        notificationManager = (NotificationManager)getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O以上版本使用NotificationChannel
            if (!isCreateChannel) {
                // The channel id "2001" is a string; the notification id passed to notify is the
                // separate integer 2001.
                NotificationChannel notificationChannel = new NotificationChannel("2001", NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);//设置提示灯
                notificationChannel.setShowBadge(true);//是否在桌面icon右上角展示小红点

                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getReactApplicationContext(), "2001");
        } else {

            builder = new Notification.Builder(getReactApplicationContext());
        }

        builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("易寻TA")
                .setContentText("正在后台运行")
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());

        // The notification is posted only on this branch; on older APIs it is built and returned
        // but never shown.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            notification = builder.build();
            notificationManager.notify(2001,notification);
        }else{
            notification = builder.getNotification();
        }

        return notification;
    }


}
