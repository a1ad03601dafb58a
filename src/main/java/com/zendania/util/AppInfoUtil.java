/*
 * Gathers device, app and locale helpers that read Android system services on demand, plus a
 * lazily filled, process-wide country table. getCountryInfos parses the country table from a
 * string-array resource into the static COUNTRY_INFOS list. getCurrCountry and the two index
 * lookups search that same list through CountryInfo.equals, which matches on code or on name. The
 * index lookups read the list directly, so they find entries only after getCountryInfos has filled
 * it. The other methods are independent, and the only other state they keep is the task-id
 * counter.
 */
package com.zendania.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.securecall.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppInfoUtil
{

	private static final String TAG = "AppInfoUtil";
    /**
     * Counter behind getTaskId; it starts at 0 and is only ever incremented.
     */
    private static int TASK_ID = 0;
    /**
     * Shared cache filled by getCountryInfos; it is created empty, so emptiness alone is what
     * triggers parsing there.
     */
    private static List<CountryInfo> COUNTRY_INFOS = new ArrayList<AppInfoUtil.CountryInfo>();

    public static int getTaskId()
    {
        // Post-increment returns the current value and then advances it, so calls yield 0, 1, 2
        // and so on.
        return TASK_ID++;
    }

    public static boolean isScreenOn(Context context)
    {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    public static boolean isAppForground(Context context)
    {
        boolean result = true;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is asked for, and its top activity decides the answer.
        List<ActivityManager.RunningTaskInfo> infoTask = activityManager.getRunningTasks(1);
        if (infoTask.size() > 0)
        {
            ActivityManager.RunningTaskInfo info = infoTask.get(0);
            String packageNameString = info.topActivity.getPackageName();
            // Both must hold: the top activity belongs to this package and the screen is on, so
            // the app counts as background while the screen is off even if it is on top.
            if (context.getPackageName().equals(packageNameString)
                    && isScreenOn(context))
            {
                return result;
            }
        }
        return false;
    }

    /**
     * 获取当前国家信息
     * 
     * @return
     */
    public static CountryInfo getCurrCountry(Context context)
    {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context. TELEPHONY_SERVICE);

        String networkOperator = tManager.getNetworkOperator();
        List<CountryInfo> countryInfos = getCountryInfos(context);
        // An empty or null operator string skips the lookup and falls through to the first table
        // entry.
        if (!TextUtils.isEmpty(networkOperator))
        {
            // The first three characters are parsed as a number and matched against mCountryCode;
            // a parse failure is swallowed and leaves 0, which is then looked up like any other
            // code.
            String codeString = networkOperator.substring(0, 3);
            int countryCode = 0;
            try
            {
                countryCode = Integer.parseInt(codeString);
            }
            catch (Exception e)
            {
            }

            LxLog.d(TAG, "country code is: "+countryCode);
            // getCountryInfos has already run above, so the list is filled when this index is
            // taken; several entries sharing a code resolve to the first one in resource order.
            int index = AppInfoUtil.getCountryIndexFromCode(countryCode);
            if(index != -1 && index < countryInfos.size()){
                return countryInfos.get(index);
            }
        }
        // Falls back to the first table entry, or to an empty CountryInfo with null names and code
        // 0 when the resource array has no items.
        return countryInfos.size() > 0?countryInfos.get(0):new CountryInfo();
    }

    public static String getAppVersionCode(Context context)
    {
        String versionCode = null;
        try
        {
            // The int versionCode is turned into text; null comes back if the package lookup
            // fails.
            versionCode = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppVersionName(Context context)
    {
        String versionName = "";
        try
        {
            // Returns "" only when the lookup throws; otherwise it returns whatever the package
            // manager reports.
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    public static List<CountryInfo> getCountryInfos(Context context)
    {
    	// Parsing runs only while the list is empty, and the same list object is returned each
    	// time, so a caller that alters it alters the cache for everyone.
    	if(COUNTRY_INFOS == null || COUNTRY_INFOS.size() == 0){
	        String[] countryInfos = context.getResources().getStringArray(
	                R.array.country_infos);
	        for (String countryInfo : countryInfos)
	        {
	            CountryInfo countryInfoVO = new CountryInfo();
	            // Each item must be "name,abbreviation,code" with a numeric third field; fewer
	            // fields throw ArrayIndexOutOfBoundsException and a non-number throws
	            // NumberFormatException, leaving the items already parsed in the list.
	            String[] infos = countryInfo.split(",");
	            countryInfoVO.mCountryName = infos[0].trim();
	            countryInfoVO.abbreviationName = infos[1].trim();
	            countryInfoVO.mCountryCode = Integer.valueOf(infos[2].trim());
	            COUNTRY_INFOS.add(countryInfoVO);
	        }
    	}
        return COUNTRY_INFOS;
    }


    /**
     * 用countrycode得到对应country的index.
     * @param countryCode
     * @return
     */
    public static int getCountryIndexFromCode(int countryCode){
        // indexOf calls the probe's equals on each element; with a null name the probe matches on
        // code alone, so for example 86 returns the index of the first entry whose code is 86, or
        // -1.
        CountryInfo countryInfo = new CountryInfo();
        countryInfo.mCountryCode = countryCode;
    	return COUNTRY_INFOS.indexOf(countryInfo);
    }

    /**
     * 根据国家名得到index
     * @param countryName
     * @return
     */
    public static int getCountryIndexFromName(String countryName){
        CountryInfo countryInfo = new CountryInfo();
        // Code -1 keeps the code test from matching ordinary entries, so the name decides; a null
        // name matches only an entry whose code is -1.
        countryInfo.mCountryCode=-1;
        countryInfo.mCountryName=countryName;
        return COUNTRY_INFOS.indexOf(countryInfo);
    }

    /**
     * 是否有网络<br>
     * 
     * @param context
     *            <br>
     * @return true存在 <br>
     *         false不存在
     */
    public static boolean isNetworkAvailable(Context context)
    {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // Connecting counts as available, so true can come back before the link is usable.
        if (info != null && info.isConnectedOrConnecting())
        {
            result = true;
        }
        return result;
    }

    /**
     * 判断当前网络类型是否是wifi
     * 
     */
	public static boolean isNetworkTypeWifi(Context context) {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
            // Uses the same connected-or-connecting test as isNetworkAvailable, narrowed to the
            // Wi-Fi network type.
            if(ConnectivityManager.TYPE_WIFI == info.getType()){
                result = true;
            }
        }
		return result;
    }
    
    /**
     * 当前系统是否能够通知休眠用户
     * 
     * @return
     */
    public static boolean isNotifyWhenSleep(Context context){
    	boolean result = false;
    	// Logged-out users always get false.
    	if(UserInfoUtil.isLogin(context)){
    		Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // hourFlag is 1 from 23:00 through 03:59 and 0 otherwise; for example, hour 2 gives 1
            // and hour 10 gives 0.
            int hourFlag = hour <23 && hour > 3?0:1;
            boolean troubleFlag = UserInfoUtil.getNoDisturb(context);
            // Notification is refused only when no-disturb is on and the hour falls in that night
            // window; at 02:00 with no-disturb on the result is false, and at 10:00 it is true.
            if(!(troubleFlag && hourFlag == 1)){
            	result = true;
            }
    	}
    	return result;
    }

    /**
     * 清空所有Cache
     */
    public static void clearAllCache(OnClearFinishedListener listener)
    {
        // Both image loader caches are cleared before the cache directory itself is deleted, and
        // the listener then runs on the calling thread, so it must not be null.
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
        File cacheFile = IOUtils.getImageLoaderCacheDir();
        IOUtils.delete(cacheFile);
        listener.onClearFinished();
    }

    private static boolean isAirplaneModeOn(Context context)
    {
        // Any non-zero value of the airplane-mode setting means on; a missing setting reads as 0,
        // which means off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public interface OnClearFinishedListener
    {
        public void onClearFinished();
    }

    /**
     * 找到一个可用的端口
     * 
     * @return
     */
    public static int findFreePort()
    {
        int port = -1;
        try
        {
            // Port 0 asks the system to pick a free port; the socket is closed before returning,
            // so the number is only known to have been free at that moment, and any failure yields
            // -1.
            ServerSocket serverSocket = new ServerSocket(0);
            port = serverSocket.getLocalPort();
            serverSocket.close();
        }
        catch (Exception e)
        {

        }
        return port;
    }

    /**
     * 国家信息
     * 
     * 
     */
    public static class CountryInfo implements Serializable
    {

        private static final long serialVersionUID = 806865253639474684L;
        public String mCountryName;
        public String abbreviationName;
        public int mCountryCode;

        public String getDisplayName()
        {
            StringBuilder builder = new StringBuilder();
            // Formats the abbreviation followed by the code in parentheses; for example,
            // abbreviation CN and code 86 give CN(+86).
            builder.append(abbreviationName).append("(").append("+").append(mCountryCode).append(")");
            return builder.toString();
        }

        @Override
        public boolean equals(Object object)
        {
            // Two entries are equal when their codes match, or when this entry has a non-null name
            // equal to the other's; only the receiver's name is tested, and the index lookups rely
            // on this by making their probe the receiver.
            if (object instanceof CountryInfo)
            {
                CountryInfo countryInfo = (CountryInfo) object;
                if (countryInfo.mCountryCode == mCountryCode || (this.mCountryName!= null && this.mCountryName
                        .equals(countryInfo.mCountryName)))
                {
                    return true;
                }
            }
            return false;
        }
        @Override
        public String toString() 
        {
        	// Uses the full name rather than the abbreviation; for example, name China and code 86
        	// give China(+86).
        	return  mCountryName + "(+"+ mCountryCode+")";
        }

        public String getDisplayCountryCode()
        {
            StringBuilder builder = new StringBuilder();
            // Gives only the code part, such as (+86).
            builder.append("(").append("+").append(mCountryCode).append(")");
            return builder.toString();
        }
    }
    
    
    public static boolean isComplexOrSimply() {
    	String language = getLanguageEnv();
    	// True only for Chinese with region CN or TW; bare zh or any other region gives false.
    	if (language != null && (language.trim().equals("zh-CN") || language.trim().equals("zh-TW"))) {
    		return true;
    	} 
    	return false;
    }
    
    /**
     * 获取语言环境
     * @return
     */
    private static String getLanguageEnv() {
      
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        // The region is lowercased so that CN and cn both match; zh and pt get a region suffix,
        // and any other language returns its bare code, such as en.
        String country = l.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        return language;
    }

    public static void vibrate(long milsec) {
    	 // Uses the application context so callers need not pass one; the duration is in
    	 // milliseconds.
    	 Vibrator vibrator = (Vibrator)Application.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    	//震动milliseconds毫秒
    	 vibrator.vibrate(milsec);
    }
    
    public static String getAppTopActivity(Context context) {
    	String topActivityName = "";
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the class name of the most recent task's top activity, which may belong to
        // another app, or "" when no task is reported.
        List<ActivityManager.RunningTaskInfo> infoTask = activityManager.getRunningTasks(1);
        if (infoTask.size() > 0)
        {
            ActivityManager.RunningTaskInfo info = infoTask.get(0);
            topActivityName = info.topActivity.getClassName();
        }
        return topActivityName;
	}
}
