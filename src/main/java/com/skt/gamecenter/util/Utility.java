/*
 * Holds shared helpers for a game SDK: building server base URLs, MD5 hex hashing, lenient
 * string-to-number parsing, literal and case-insensitive replacement, character-class checks, and
 * pixel/dp scaling that treats its input pixels as 1.5-density values. It also launches an upgrade
 * flow: startTstoreDownloader asks getSeedProductID for an ID over an HTTP POST whose binary reply
 * is cut apart with getbytes and byteArrayToInt. It then picks a broadcast, a launcher activity or
 * a browser page from which packages are installed. Only the instance field dm, the cached display
 * metrics, carries state between calls.
 */
package com.skt.gamecenter.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Utility{
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5F;
	private DisplayMetrics dm;
	
	public static String makeServerURL(int serverType, String connectionType)
	{
		String serverURL = "";
		String serverPORT = "";
		if( connectionType.equals("BIZ") == true )
		{
			serverURL = "http://";
			if( serverType == 0 )
				serverPORT = ":38080" + "/";
			else
				serverPORT = ":80" + "/";
		}
		else if( connectionType.equals("BIZ_SSL") == true )
		{
			serverURL = "https://";
			serverPORT = ":443" + "/";
		}
		if( serverType == 0 )			//개발서버
			serverURL += "203.0.113.10" + serverPORT;
		else if( serverType == 1 )			//검증서버
			serverURL += "203.0.113.11" + serverPORT;
		else											//운영서버
			serverURL += "game-server.example" + serverPORT;
		return serverURL;
	}

	/**
	 * Returns the 16-byte digest as 32 lowercase hex characters. If the digest cannot be made, the
	 * exception is printed and an empty string is returned.
	 */
	public String encryptMD5(String msg) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(msg.getBytes());
			byte[] b1 = md.digest();

			for (int i = 0; i < b1.length; i++) {
				// Masking with 0xff keeps each value in 0..255, so every byte prints as exactly
				// two digits.
				sb.append(String.format("%02x", b1[i] & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Matches only if strReqEnc is the lowercase hex MD5 of method, since equals is
	 * case-sensitive; a mismatch logs both hashes.
	 */
	public boolean compareMethodName(String method, String strReqEnc) {
		boolean isValidationOK = false;
		String reqEnc = encryptMD5(method);
		if (reqEnc.equals(strReqEnc)) {
			isValidationOK = true;
		} else {
			isValidationOK = false;
			Log.v("GameCenter_Game_API","[util.compareMethodName] " + method + " :: Request=" + reqEnc + " :: Response=" + strReqEnc);
		}
		return isValidationOK;
	}
	
	/**
	 * Unlike the one-argument overload, this parses strictly: "3.7" or "abc" throws
	 * NumberFormatException instead of returning mydefault.
	 */
	public int str2int(String txt, int mydefault) {
		int num = mydefault;
		if (txt == null || "".equals(txt)) {
			num = mydefault;
		} else {
			num = Integer.parseInt(txt);
		}
		return num;
	}

	/**
	 * Parses through Double, so "3.7" gives 3 and "-3.7" gives -3 (truncation toward zero);
	 * out-of-range values such as "1e10" saturate to Integer.MAX_VALUE.
	 */
	public int str2int(String txt) {
		int num = 0;
		
		if (txt == null || "".equals(txt)) {
			num = 0;
		} else {
			num = double2int(txt);
		}
		return num;
	}
	
	public int double2int(double val) {
		Double d = new Double(val);
		return d.intValue();
	}
	
	public int double2int(String val) {
		Double d = new Double(val);
		return d.intValue();
	}
	
	public double str2double(String txt) {
		double num = 0.0;
		if (txt == null || "".equals(txt)) {
			num = 0.0;
		} else {
			num = Double.valueOf(txt);
		}
		return num;
	}
	
	public long str2long(String txt) {
		long num = 0;
		if (txt == null || "".equals(txt)) {
			num = 0;
		} else {
			num = Long.valueOf(txt);
		}
		return num;
	}
	
	/**
	 * Replaces every non-overlapping occurrence of src with des, scanning left to right. Trace src
	 * "ab", des "X", org "abcab": first match at 0 gives "X", next search from 2 finds 3 and
	 * appends "c"+"X", and the search from 5 fails, giving "XcX".
	 */
	public String str_replace(String src, String des, String org) {
		int idx = 0;
		int prev = 0;
		String rst = "";
		int depth = 0;
		if ("".equals(src) || src == null) {
			rst = org;
		} else {
			// The guard never turns false, because prev only takes match indexes, which are 0 or
			// more; the loop ends only at a break when no further match exists.
			while (prev >= 0) {
				if (depth == 0) {
					idx = org.indexOf(src, 0);
					if (idx < 0) {
						rst = org.substring(0, org.length());
						break;
					}
					rst = org.substring(0, idx);
					rst += des;
				} else {
					// Resuming after the previous match (prev + src.length()) is what stops a
					// replaced region from being searched again.
					idx = org.indexOf(src, (prev + src.length()));
					if (idx < 0) {
						rst += org
								.substring((prev + src.length()), org.length());
						break;
					}
					rst += org.substring((prev + src.length()), idx);
					rst += des;
				}
				prev = idx;
				depth++;
			}
		}
		return rst;
	}	// end of str_replace().
	
	/**
	 * Matches on upper-cased copies but copies unmatched text from org, so its case is kept; e.g.
	 * src "ab", des "X", org "xABy" gives "xXy".
	 */
	public String str_replace_i(String src, String des, String org) {
		String org_upper = org.toUpperCase();
		String src_upper = src == null ? null : src.toUpperCase();
		int idx = 0;
		int prev = 0;
		String rst = "";
		int depth = 0;
		if (src == null || "".equals(src)) {
			rst = org;
		} else {
			while (prev >= 0) {
				if (depth == 0) {
					idx = org_upper.indexOf(src_upper, 0);
					if (idx < 0) {
						rst = org.substring(0, org.length());
						break;
					}
					rst = org.substring(0, idx);
					rst += des;
				} else {
					idx = org_upper.indexOf(src_upper, (prev + src.length()));
					if (idx < 0) {
						rst += org
								.substring((prev + src.length()), org.length());
						break;
					}
					rst += org.substring((prev + src.length()), idx);
					rst += des;
				}
				prev = idx;
				depth++;
			}
		}
		return rst;
	}	// end of str_replace_i().

	 /**
	  * An empty string returns true, as nothing fails the loop; Character.isDigit also accepts
	  * non-ASCII digits.
	  */
	 public static boolean isOnlyDigit(String str){
		boolean result = true;
		for (int i = 0; i < str.length(); i++){
		    if(!Character.isDigit(str.charAt(i))){
		    	result = false;
		    	break;
		    }
		}
		return result;
	 }
	 
	/**
	 * Appends "\n" after every line, the last included, so "\r\n" endings become "\n" and a
	 * trailing newline is added even when the input had none. The reader, and through it the
	 * stream, is closed even on failure.
	 */
	public static String inputStreamToString(InputStream is) throws IOException
	{
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = rd.readLine()) != null) 
			{
				total.append(line + "\n");
			}
		} finally {
			rd.close();
		}
		return total.toString();
	}
	 
	 /**
	  * Checks only the character set (letters, digits, '.', '_', '-', '@'), not the layout: "@@.."
	  * and the empty string both return true.
	  */
	 public static boolean isEmailFormat(String str){
		boolean result = true;
		for (int i = 0; i < str.length(); i++){
			if ( Character.isUpperCase(str.charAt(i)) || Character.isLowerCase(str.charAt(i)) || Character.isDigit(str.charAt(i)) || str.charAt(i) == '.' || str.charAt(i) == '_' || str.charAt(i) == '-' || str.charAt(i) == '@'){
			}else{
				result = false;
				break;
			}
		}
		
		return result;
	 }
	
	public static boolean isOnlyEngDigit(String str){
		boolean result = true;
		for (int i = 0; i < str.length(); i++){
			if ( Character.isUpperCase(str.charAt(i)) || Character.isLowerCase(str.charAt(i)) || Character.isDigit(str.charAt(i))){
			}else{
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Input is in 1.5-density pixels. At 240 dpi it is unchanged; at 160 dpi 90 becomes 60.
	 * Otherwise it is scaled by density/1.5, e.g. density 2.0 turns 90 into 120.
	 */
	public int convertPixel(int pixel) {
		// Metrics are read once and cached in dm, so later changes to the display are not seen by
		// this instance.
		if (dm == null) {
			dm = getDisplayMetrics();
		}
		int value = 0;
		if (dm.densityDpi == 240) {
			value = pixel;
		} else if (dm.densityDpi == 160) {
			value = (int)(pixel/DEFAULT_HDIP_DENSITY_SCALE);
		} else {
			value = (int)(pixel/DEFAULT_HDIP_DENSITY_SCALE * dm.density);
		}
		return value;
	}
	
	/**
	 * Converts pixel/1.5 as a dp value through applyDimension, giving pixel/1.5*density truncated,
	 * with fresh metrics on each call.
	 */
	public static int convertPixel(Context ctx, int pixel) {
		int value = 0;
		
		float dimen = (float)pixel/DEFAULT_HDIP_DENSITY_SCALE;
		value = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dimen , ctx.getResources().getDisplayMetrics() );
		
		return value;
	}
	
	
	/**
	 * Needs GameCenterInternal to already hold a context, since the window service is taken from
	 * it.
	 */
	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) GameCenterInternal.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	/**
	 * Inverted check: returns true when the permission is not granted to the calling package.
	 */
	public static boolean noPermission(String permission, Context ctx, PackageManager pm) {
		if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, ctx.getPackageName())) {
			return false;
		}

		return true;
	}
	
	/**
	 * Same scaling as the static convertPixel: pixel/1.5*density, e.g. 90 at density 3.0 gives
	 * 180.
	 */
	public static int getDPFromPixel(int pixel) {
		Context ctx = GameCenterInternal.getInstance().getContext();
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (((float)pixel/DEFAULT_HDIP_DENSITY_SCALE) * scale);
	}

	/**
	 * Inverse of getDPFromPixel: DP/density*1.5, e.g. 180 at density 3.0 gives 90.
	 */
	public static int getPixelFromDP(int DP) {
		Context ctx = GameCenterInternal.getInstance().getContext();
		float scale = ctx.getResources().getDisplayMetrics().density;
		float dp = (float) DP;
		return (int)(dp / scale * DEFAULT_HDIP_DENSITY_SCALE);
	}
	
	/**
	 * Does nothing when no product ID comes back. Otherwise it prefers a broadcast when
	 * isInstalledCombiledTstore holds, then the downloader's launcher activity, and finally a
	 * browser page.
	 */
	public static void startTstoreDownloader(Context ctx) {
		Log.i("GameCenter_Game_API", "[Utility.startTstoreDownloader]");

		// Get SEED Product ID
		String productID = getSeedProductID(ctx);
		if (productID != null && productID.length() > 0){
			
			boolean isUsingTstore = isInstalledCombiledTstore(ctx);
			if(isUsingTstore){
				Log.i("GameCenter_Game_API", "Using T store");
				Intent intent = new Intent("com.skt.skaf.A000Z00040.COREAPP.UPGRADE");
				intent.putExtra("PACKAGE", "com.skt.skaf.OA00273701");
				intent.putExtra("PID", productID);
				ctx.sendBroadcast(intent);
			} else if (isInstalledTstoreDownloader(ctx)) {
				// Open DownLoader's download page
				Log.i("GameCenter_Game_API", "Using T store Downloader");
				String strMsg = "DL_UPGRADE " + productID + " 0";
				ComponentName compName = new ComponentName("com.skt.skaf.Z0000OMPDL", "com.skt.skaf.Z0000OMPDL.Z0000OMPDL");
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra("com.skt.skaf.COL.URI", strMsg.getBytes());
				// FLAG_ACTIVITY_NEW_TASK is needed because ctx may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(compName);
				ctx.startActivity(intent);	
				
			} else {
				Log.i("GameCenter_Game_API", "Not installed T store Shop client & T store Downloader --> goto downlaod page");
				Intent intentForBrowser = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://mobile.shop.example");
				intentForBrowser.setData(uri);
				intentForBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intentForBrowser);
				
			}
		}
	}

	/**
	 * A missing package surfaces as NameNotFoundException, which is printed and mapped to false.
	 */
	private static boolean isInstalledTstoreDownloader(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		try {
			if (packageManager.getPackageInfo("com.skt.skaf.Z0000OMPDL", 0) != null )
				return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Compares major.minor of the installed version with "2.90" as integers: "3.0" and "2.100"
	 * pass, while "2.9" fails because 9 < 90. An empty version, meaning not installed, gives
	 * false.
	 */
	private static boolean isInstalledCombiledTstore(Context ctx)
	{
		Log.i("GameCenter_Game_API", "[Utility.isInstalledCombiledTstore]");
		boolean isUsingTstore = false;
		
		// Current T store version
		String strTstoreVersion = getTstoreVersion(ctx);
		
		if( strTstoreVersion.length() != 0 )
		{
			String[] arrTstoreVersion = strTstoreVersion.split("[.]");
			String[] arrCombineTstoreVersion = "2.90".split("[.]");
			int nTstoreFront = Integer.parseInt(arrTstoreVersion[0]);
			int nTstoreRear = Integer.parseInt(arrTstoreVersion[1]);
			int nCombiledTstoreFront = Integer.parseInt(arrCombineTstoreVersion[0]);
			int nCombiledTstoreRear = Integer.parseInt(arrCombineTstoreVersion[1]);
			 
			if (nTstoreFront > nCombiledTstoreFront)
				isUsingTstore = true;
			else if (nTstoreFront == nCombiledTstoreFront && nTstoreRear >= nCombiledTstoreRear)
				isUsingTstore = true;
			else
				isUsingTstore = false;	
		}

		return isUsingTstore;
	}
	
	/**
	 * Returns "" when the package is not installed.
	 */
	private static String getTstoreVersion(Context ctx)
	{
		String ver = "";
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo("com.skt.skaf.A000Z00040", 0);
			ver = info.versionName;
			Log.i("GameCenter_Game_API", "[Utility.getTstoreVersion] ver = " + ver);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return ver;
	}
	
	/**
	 * Returns null on a non-200 reply, a nonzero error field, a non-numeric ID or any caught
	 * exception. The whole exchange runs on the calling thread and can block up to the 30-second
	 * connect and read timeouts.
	 */
	private static String getSeedProductID(Context ctx)	{
		Log.i("GameCenter_Game_API", "[Utility.getSeedProductID]");
		
		String seedProductIDStr = null;
		String bodyDeviceCode = "";
		byte[] intToByte = new byte[2];

		intToByte[0] |= 0x40;	// Set 0100 0000, Seed 개수 요청
		intToByte[1] |= 0x20;	// Set 0010 0000, Seed 목록 요청

		// The result decides the transport: true selects the https endpoint, false the plain http
		// one.
		boolean usingSSL = checkUsingWifi(ctx);		// Wifi / 3G
	
		String headerUserAgent = UAProfileDatas.getUAProfileData();
	
		if(headerUserAgent.length() > 0)			//자기 단말이 있으면
		{
			// Takes characters 5 to 8 of the user agent as the device code, so the profile string
			// must be at least 9 characters long.
			bodyDeviceCode = headerUserAgent.substring(5, 9);		//자기 단말 사용
		}
		else
		{
			usingSSL = true;		//다른 단말 사용할 때에는 무조건 보안 게이트웨이 사용하자
			headerUserAgent = UAProfileDatas.getOtherUAProfileData();		//다른 단말 사용
			if (headerUserAgent.length() > 0)
			{
				bodyDeviceCode = headerUserAgent.substring(5, 9);
			}
		}
		Log.i("GameCenter_Game_API", "usingSSL= " + usingSSL);
		
		String headerIsWifi = "";
		String addr = "";
		String headerHost = "";
		
		if( usingSSL )		 // Wifi 환경
		{
			headerIsWifi = "Y";
			addr = "https://203.0.113.12:444/shop_client/scproxy.omp";
			headerHost = "203.0.113.12:443";
		}
		else
		{																		// 3G/LTE 환경
			headerIsWifi = "N";
			addr = "http://203.0.113.12:8204/shop_client/scproxy.omp";
			headerHost = "203.0.113.12:8201";
		}
		
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpParams httpParams = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		
		if( !usingSSL )		 // 3G/LTE 환경
		{
			// Scheme 설정
			SchemeRegistry schemeRegistry = mHttpClient.getConnectionManager().getSchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8201));	
		}
		else
		{																		// Wifi 환경
			// Scheme 설정
			SchemeRegistry schemeRegistry = mHttpClient.getConnectionManager().getSchemeRegistry();
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		}

		try {
			URI uri = new URI(addr);
			HttpPost post = new HttpPost(uri);
			post.setHeader("Accept-Language", "utf-8");
			post.setHeader("User-Agent", headerUserAgent);
			post.setHeader("Host", headerHost);
			post.setHeader("Content-Type", "application/octet-stream");
			post.setHeader("Is-Wifi", headerIsWifi);
			post.setHeader("Connection", "Keep-Alive");
			// The body is fixed width: two command bytes, then padded text fields in the order
			// given.
			String reqDataStr = String.format("%s%s%s%s%s%s",
					(char) intToByte[0],								//1	  Command
					(char) intToByte[1],								//2
					"00000000000 ",											//3   Mdn
					bodyDeviceCode,											//4   Device Code
					"DP12008             ",							//5   product id : echost version
					"                            ");					//6   reserved
			Log.i("GameCenter_Game_API", "reqDataStr= " + reqDataStr);
			post.setEntity(new ByteArrayEntity(reqDataStr.getBytes()));
			HttpResponse result = mHttpClient.execute(post);
		
			if (result.getStatusLine().getStatusCode() == 200)
			{
				InputStream resultData = result.getEntity().getContent();
				// Positions the reply never fills stay zero, so the fixed-offset fields below read
				// as zeros instead of failing.
				byte[] res = new byte[1024];
				BufferedInputStream is = new BufferedInputStream(resultData);
				// The reply may arrive in several pieces: read until it ends or fills res.
				int read = 0, n;
				while (read < res.length && (n = is.read(res, read, res.length - read)) > 0) read += n;
				
				byte[] resCmd = getbytes(res, 0, 2);
				byte[] resErr = getbytes(res, 2, 2);
				byte[] resSeedCount = getbytes(res, 4, 4);
				byte[] seedProductID = getbytes(res, 9, 10);
				byte[] seedVerCode = getbytes(res, 157, 4);
				
				if(byteArrayToInt(resErr) == 0)
				{
					if(isValidProductId(seedProductID))
						seedProductIDStr = new String(seedProductID);
				}
				
				Log.i("GameCenter_Game_API", "resCmd= 0x" + Integer.toHexString(resCmd[0]) + Integer.toHexString(resCmd[1]));
				Log.i("GameCenter_Game_API", "resErr= " + byteArrayToInt(resErr));
				Log.i("GameCenter_Game_API", "resSeedCount= " + byteArrayToInt(resSeedCount));
				Log.i("GameCenter_Game_API", "seedProductID= " + seedProductIDStr);
				Log.i("GameCenter_Game_API", "seedVerCode= " + byteArrayToInt(seedVerCode));
			}			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} finally {
			// Closes the reply's stream and the client's connections.
			mHttpClient.getConnectionManager().shutdown();
		}
		
		return seedProductIDStr;
	}
	
	/**
	 * Valid only if the 10 bytes parse as an int: space padding or a value above
	 * Integer.MAX_VALUE, such as "3000000000", makes it false.
	 */
	private static boolean isValidProductId(byte[] id)
	{
		boolean result = true;
		String tmp = new String(id);
		try
		{
			Integer.parseInt(tmp);
		}
		catch(NumberFormatException e)
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Throws IndexOutOfBoundsException if offset + length passes the end of src; the 1024-byte
	 * reply buffer covers every offset used here.
	 */
	private static byte[] getbytes(byte[] src, int offset, int length){
		byte[] dest = new byte[length];
		System.arraycopy(src, offset, dest, 0, length);
		return dest;
	}
	
	/**
	 * Right-aligns up to four bytes into a big-endian int, padding with leading zeros: {0x01,
	 * 0x02} gives 0x00000102 = 258. Longer arrays keep only their last four bytes.
	 */
	private static int byteArrayToInt(byte[] bytes){
		ByteBuffer.allocate(4);
		byte[] newBytes = new byte[4];
		for(int i=0; i<4; i++){
			if(bytes.length+i < 4)
				newBytes[i] = 0;
			else
				newBytes[i] = bytes[bytes.length+i-4];
		}
		ByteBuffer buff = ByteBuffer.wrap(newBytes);
		buff.order(ByteOrder.BIG_ENDIAN);
		return buff.getInt();
	}
	
	/**
	 * Defaults to true and turns false only when a mobile network is connected or connecting. Both
	 * networks active gives false, and neither active gives true.
	 */
	private static boolean checkUsingWifi(Context ctx)
	{
		boolean result = true;
		ConnectivityManager mgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifi = mgr.getNetworkInfo(mgr.TYPE_WIFI).isConnectedOrConnecting();
		// A wifi-only device has no mobile network info.
		boolean is3G = mgr.getNetworkInfo(mgr.TYPE_MOBILE) != null && mgr.getNetworkInfo(mgr.TYPE_MOBILE).isConnectedOrConnecting();
		if(is3G) 
			result = false;
		else if(isWifi) 
			result = true;
		
		Log.i("GameCenter_Game_API", "[LauncherActivity.checkUsingWifi] - usedWifi=" + result);
		
		return result;
	}
}
