/*
 * Downloads images and files on worker threads and hands each result back through this Handler,
 * whose handleMessage runs on the Looper thread it was bound to, stores any bitmap in the shared
 * static GameCenterInternal.downloadImageCache and sets the ImageView. Workers and static helpers
 * also use that cache directly, keyed by URL string. The rest are static file utilities: encrypted
 * login data in app-private storage, cache-directory setup and free-space measurement, and
 * directory create, remove and move helpers that return false on failure.
 */
package com.skt.gamecenter.io;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.skt.gamecenter.GameCenter;
import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.exception.ErrorCode;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.net.DownloadReceiver;
import com.skt.gamecenter.util.StringUtility;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileManager extends Handler{
	
	/**
	 * The what codes of messages this Handler posts to itself; handleMessage sets a view only for
	 * IMG_DOWNLOAD_COMPLETE.
	 */
	public static final int IMG_DOWNLOAD_COMPLETE = 1;
	Context context;
	DownloadReceiver downloadReceiver;
	
	public static final int FILE_DOWNLOAD_COMPLETE = 2;
	public static final int IMG_DOWNLOAD_COMPLETE_NOVIEW  = 3;
	
	/**
	 * Shared by all instances; initFile sets it, and storageSize and deleteCacheDir read it, so
	 * initFile must run first.
	 */
	public static File pathCacheDir;
	
	/**
	 * Set by initFile: true when at least one whole MiB is free in the cache directory.
	 */
	public static boolean cacheSpace = true;
	
	public static String IMG_DIR_LOGIN = "login";
	public static String IMG_DIR_MYTAB = "myTab";
	
	/**
	 * Carries a worker thread's result to handleMessage as Message.obj.
	 */
	public class DownLoadImageStruct {
		public Handler mHandler;
		public Bitmap mBitmap;
		public ImageView mImageView;
		public String mImageUrl;	
		public byte[] mFileByte;
		public byte[] mFileString;
	}
	
	/**
	 * True only when the cache exists and is non-empty, the key is non-null and at least 5
	 * characters long, and an entry is present: "a.png" can match, "a.gi" never does.
	 */
	public static boolean compareCacheImage(String key){
		return (GameCenterInternal.downloadImageCache!=null&&GameCenterInternal.downloadImageCache.size()>0&&key!=null&&key.length()>=5&&GameCenterInternal.downloadImageCache.get(key)!=null);
	}
	
	/**
	 * Applies the same guards as compareCacheImage but returns the cached bitmap, or null when any
	 * guard fails.
	 */
	public static Bitmap getCacheImage(String key){
		return (GameCenterInternal.downloadImageCache!=null&&GameCenterInternal.downloadImageCache.size()>0&&key!=null&&key.length()>=5)?GameCenterInternal.downloadImageCache.get(key):null;
	}
	
	public static void setCacheImage(String key, Bitmap bitmap){
		GameCenterInternal.downloadImageCache.put(key, bitmap);
	}

	/**
	 * The normalized URL from ImageGenerator.resetURLString is both the download address and the
	 * cache key. On a miss a worker downloads it and, only if a bitmap came back, caches and posts
	 * it, so a failed download leaves the view unchanged. On a hit a thread still posts the
	 * message, so the view is only ever set from handleMessage.
	 */
	public void getDownLoadImage(final String imgSrc, final ImageView imageView) {       	
		final String resetImgSrc = ImageGenerator.resetURLString(imgSrc);
		if(GameCenterInternal.downloadImageCache.get(resetImgSrc) == null) {
			new Thread(new Runnable() {
				public void run() {
						DownLoadImageStruct obj = new DownLoadImageStruct();
						obj.mBitmap = getRemoteImages(resetImgSrc);
						if(obj.mBitmap != null){
							obj.mImageUrl = resetImgSrc;
							obj.mImageView = imageView;
							GameCenterInternal.downloadImageCache.put(resetImgSrc, obj.mBitmap);
							Message msg = obtainMessage(IMG_DOWNLOAD_COMPLETE, obj);
							sendMessage(msg);
						}
				}
			}).start();
		}else {
			new Thread(new Runnable() {
				public void run() {
						DownLoadImageStruct obj = new DownLoadImageStruct();
						obj.mBitmap = getCacheImage(resetImgSrc);
						obj.mImageUrl = resetImgSrc;
						obj.mImageView = imageView;
						Message msg = obtainMessage(IMG_DOWNLOAD_COMPLETE, obj);
						sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Same flow without a view, but the raw imgSrc is the cache key, and the miss path stores and
	 * posts whatever getRemoteImages returned, including null after a failure.
	 */
	public void getDownLoadImage(final String imgSrc) {       	
		if(GameCenterInternal.downloadImageCache.get(imgSrc) == null) {
			new Thread(new Runnable() {
				public void run() {
						DownLoadImageStruct obj = new DownLoadImageStruct();
						obj.mBitmap = getRemoteImages(imgSrc);
						obj.mImageUrl = imgSrc;
						GameCenterInternal.downloadImageCache.put(imgSrc, obj.mBitmap);
						Message msg = obtainMessage(IMG_DOWNLOAD_COMPLETE_NOVIEW, obj);
						sendMessage(msg);
				}
			}).start();
		}else {
			new Thread(new Runnable() {
				public void run() {
						DownLoadImageStruct obj = new DownLoadImageStruct();
						obj.mBitmap = getCacheImage(imgSrc);
						obj.mImageUrl = imgSrc;
						Message msg = obtainMessage(IMG_DOWNLOAD_COMPLETE_NOVIEW, obj);
						sendMessage(msg);
				}
			}).start();
		}
	}

	public void getDownLoadFile(final DownloadReceiver dReceiver, final String fileUrl) {
		// The receiver is also stored in a field shared by all calls. Each worker reports to the
		// receiver of its own call.
		downloadReceiver = dReceiver;
		// The receiver is called on this worker thread, before the message is posted; success
		// passes the bytes with SUCCESS_CODE in both code arguments, and any exception, including
		// a non-200 status from getRemoteFile, passes null with ERR_UNKNOWN_CODE.
		new Thread(new Runnable() {
			public void run() {
					DownLoadImageStruct obj = new DownLoadImageStruct();
					try {
						obj.mFileByte = getRemoteFile(fileUrl);
						dReceiver.onDownloadFinish(obj.mFileByte, ErrorCode.SUCCESS_CODE, ErrorCode.SUCCESS_CODE);
					} catch (Exception e) {
						e.printStackTrace();
						dReceiver.onDownloadFinish(null, ErrorCode.ERR_UNKNOWN_CODE, ErrorCode.ERR_UNKNOWN_CODE);
					} 
					// Posted after either outcome; handleMessage only caches a bitmap, and mBitmap
					// stays null on this path, so the message changes nothing there.
					Message msg = obtainMessage(FILE_DOWNLOAD_COMPLETE, obj);
					sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Without a receiver the bytes reach only the FILE_DOWNLOAD_COMPLETE message, and a failure is
	 * only printed, leaving mFileByte null.
	 */
	public void getDownLoadFile(final String imgSrc) {
		new Thread(new Runnable() {
			public void run() {
					DownLoadImageStruct obj = new DownLoadImageStruct();
					try {
						obj.mFileByte = getRemoteFile(imgSrc);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					Message msg = obtainMessage(FILE_DOWNLOAD_COMPLETE, obj);
					sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message this class posts carries a DownLoadImageStruct; caching again here runs on
		// the Handler's thread before the view is updated.
		DownLoadImageStruct dObj = (DownLoadImageStruct)msg.obj;
		if(dObj.mBitmap!=null){
			GameCenterInternal.downloadImageCache.put(dObj.mImageUrl, dObj.mBitmap);
		}
		switch(msg.what) {
		case IMG_DOWNLOAD_COMPLETE:
			// Views must be updated on the thread that owns them, which is why the workers post
			// here rather than setting the bitmap themselves.
			dObj.mImageView.setImageBitmap(dObj.mBitmap);
			dObj.mBitmap = dObj.mBitmap;
			break;
		case IMG_DOWNLOAD_COMPLETE_NOVIEW:
			dObj.mBitmap = dObj.mBitmap;
			break;	
		default:
			break;
		}       
	}

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
	 * created on a thread that has one, normally the main thread; GameCenterInternal must already
	 * hold a context.
	 */
	public FileManager(){
		context = GameCenterInternal.getInstance().getContext();
	}
	
	/**
	 * Null or empty data returns early and leaves any existing file as it was; the encryption step
	 * sits outside the try, so its exceptions reach the caller.
	 */
	public void saveLoginInfo(String setPath, String setData, int type) throws Exception{
		if(setData==null||setData.length()<1) return;
		String strFileContents = StringUtility.encrypt("ENCRYPTION_KEY_PLACEHOLDER",setData);
		byte[] writeDate = strFileContents.getBytes();
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE overwrites the file. Write errors are swallowed, and the file is closed
			// either way. readTextFile reads the file back and decrypts it with the same key.
			fos = GameCenter.getContext().openFileOutput(setPath, Context.MODE_PRIVATE);
			fos.write( writeDate );
		}catch( Exception e ) {
		} finally {
			if (fos != null) fos.close();
		}
	}
	
	/**
	 * pathCacheDir must be set before storageSize measures it. Free space counts in whole MiB, so
	 * anything under 1 MiB gives 0 and sets cacheSpace false. deleteCacheDir removes the directory
	 * itself, so its path is read from the context again afterwards.
	 */
	public void initFile(){
		pathCacheDir = context.getCacheDir();
		if(storageSize()>0) cacheSpace = true;
		else cacheSpace = false;
		deleteCacheDir();
		pathCacheDir = context.getCacheDir();  
	}
	
	public void deleteCacheDir(){
		FileManager.rmdir(pathCacheDir, true);
	}
	
	/**
	 * Returns free, not total, space in whole MiB, truncated by integer division. Example: 25,000
	 * available blocks of 4096 bytes give 102,400,000 bytes, and 102,400,000 / 1,048,576 = 97.
	 */
	public int storageSize(){
		StatFs stat = new StatFs(pathCacheDir.getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		long storageSizes = availableBlocks * blockSize;
		String diskSize = formatSize(availableBlocks * blockSize);
		Log.i("GameCenter_Game_API", "storageSize() disksize = " + diskSize);
		Log.i("GameCenter_Game_API", "storageSize() storageSizes = " + storageSizes);
		// Dividing down to MiB before the cast to int keeps byte counts beyond the int range from
		// overflowing.
		if(storageSizes>0) storageSizes = storageSizes/(1024*1024);
		Log.i("GameCenter_Game_API", "storageSize() storageSizes = " + storageSizes);
		return (int)storageSizes;
	}
	
	private String formatSize(long size) { 
	    return Formatter.formatFileSize(context, size);
	}
	
	public boolean getIsFile(String fileName){
		
		return true;
	}
	
	/**
	 * The resource must hold text encrypted with the same key saveLoginInfo uses, because
	 * convertStreamToString decrypts; that method also closes the stream, and errors from this
	 * second close are swallowed.
	 */
	public static String getStringFromRawFile(Activity activity, int rawID) throws Exception 
	{ 
		Resources r = activity.getResources();
		InputStream is = r.openRawResource(rawID); 
		String myText = convertStreamToString(is);
		try {
			is.close();
		} catch (Exception e) {
		}
		is = null;
		r = null;
	    return myText; 
	} 
	
	/**
	 * Reads byte by byte until -1, decodes the bytes as UTF-8, then decrypts. A read error is
	 * swallowed, so whatever was read so far is decrypted; the stream is closed either way.
	 */
	public static String convertStreamToString(InputStream is) throws Exception 
	{ 
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	    try
		{
		    int i = is.read(); 
		    while(i!= -1) 
		    { 
		        baos.write(i);
		        i = is.read(); 
		    } 
		}
	    catch(Exception e)
	    {
	    }
	    finally
	    {
	    	try
	    	{
	    		is.close();
	    	}
	    	catch(Exception e)
	    	{
	    	}
	    }
	    return StringUtility.decrypt("ENCRYPTION_KEY_PLACEHOLDER",baos.toString("utf-8")); 
	} 
	/**
	 * Same read loop and UTF-8 decoding as convertStreamToString, but without decryption.
	 */
	public static String convertStreamToStringForSaveData(InputStream is) throws Exception 
	{ 
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	    try
		{
		    int i = is.read(); 
		    while(i!= -1) 
		    { 
		        baos.write(i);
		        i = is.read(); 
		    } 
		}
	    catch(Exception e)
	    {
	    }
	    finally
	    {
	    	try
	    	{
	    		is.close();
	    	}
	    	catch(Exception e)
	    	{
	    	}
	    }
	    return baos.toString("utf-8"); 
	} 
	
	/**
	 * Writes plain UTF-8 text to a full filesystem path, replacing any file there. readTextFile is
	 * not its counterpart: that opens a name in app-private storage and decrypts it, matching
	 * saveLoginInfo instead.
	 */
	public static void writeTextFile(String filepath, String text) throws Exception
	{
		BufferedOutputStream bos = null;
		try
		{
			bos = new BufferedOutputStream(new FileOutputStream(filepath));
			bos.write(text.getBytes("utf-8"));
		}
		finally
		{
			if(bos != null)
			bos.close();
		}
	}
	
	public static String readTextFile(String filepath) throws Exception
	{
		// openFileInput resolves the name inside the app's private files directory, so this reads
		// what saveLoginInfo wrote under the same name.
		FileInputStream fis = GameCenter.getContext().openFileInput(filepath);
		return convertStreamToString(fis);
	}
	
	public static boolean mkdir(String path)
	{
		return mkdir(path,false);
	}
	
	
	/**
     * 디렉토리를 생성한다. 오류가 생기면 false, 이미 존재하는 디렉토리이면 true 리턴한다.
     *
     * @param path 생성할 디렉토리 이름
     * 
     * @return 성공유무
     */
    public static boolean mkdir(String path, boolean isRecursive)
    {
        if(path == null)
            return false;
        
        path = path.trim();
        
        if(path.equals(""))
            return false;
        
        return mkdir(new File(path.replace('\\','/')),isRecursive);
    }
    
    /**
     * 디렉토리를 생성한다. 오류가 생기면 false, 이미 존재하는 디렉토리이면 true 리턴한다.
     *
     * @param file 생성할 디렉토리 파일 객체
     * 
     * @return 성공유무
     */
    public static boolean mkdir(File file, boolean isRecursive)
    {
        boolean isSuccess = false;
        
        if(file == null)
            return isSuccess;
        
        if(file.exists() == true)
            return true;
        
        if(isRecursive == true)
        {
            // Example for "/data/app/x": the '/' at index 0 is skipped, mkdir("/data") runs at
            // index 5, mkdir("/data/app") at index 9, and after the loop mkdir("/data/app/x")
            // makes the last level. Each step returns true for a level that already exists.
            String path   = file.getPath();
            
            // 첫 번째 '/'는 건너뛰고 두 번째 '/'부터 상위 디렉토리를 차례로 생성한다.
            int    bIndex = path.indexOf("/");
            
            if(bIndex != -1)
                bIndex = path.indexOf("/",bIndex + 1);
            
            while(bIndex != -1)
            {
                if(mkdir(path.substring(0,bIndex),false) == false)
                    return isSuccess;
                
                if(path.length() == (bIndex + 1))
                    return true;
                
                bIndex = path.indexOf("/",bIndex + 1);
            }
            
                return mkdir(path,false);
        }
        else
        {
            // File.mkdir creates only one level and returns false when the parent is missing.
            isSuccess = file.mkdir();
        }
        
        return isSuccess;
    }
    
    /**
     * 디렉토리를 삭제한다. 오류가 생기거나, 해당 디렉토리가 없으면 false 리턴한다.
     *
     * @param path 삭제할 디렉토리 이름
     * 
     * @return 성공유무
     */
	public static boolean rmdir(String path)
	{
		return rmdir(path,false);
	}
    
    /**
     * 디렉토리를 삭제한다. 오류가 생기거나, 해당 디렉토리가 없으면 false 리턴한다.
     *
     * @param path 삭제할 디렉토리 이름
     * 
     * @return 성공유무
     */
	public static boolean rmdir(String path, boolean isRecursive)
	{
	    if(path == null)
            return false;
        
        path = path.trim();
        
        if(path.equals(""))
            return false;
        
        return rmdir(new File(path.replace('\\','/')),isRecursive);
	}
	
	/**
     * 디렉토리를 삭제한다. 오류가 생기거나, 해당 디렉토리가 없으면 false 리턴한다.
     *
     * @param file 삭제할 디렉토리 파일 객체
     * 
     * @return 성공유무
     */
	public static boolean rmdir(File file, boolean isRecursive)
	{
	    boolean isSuccess = false;
	    
        if(file == null)
            return isSuccess;
        
        if((file.exists() == false) || (file.isFile() == true))
        	return isSuccess;
        
        if(isRecursive == true)
        {
            // Files are deleted and subdirectories removed depth-first, then the directory itself;
            // the first failure returns false at once and leaves the rest in place.
            File list[] = file.listFiles();
            for(int i = 0; i < list.length; i += 1)
            {
                if(list[i].isFile() == true)
                {
                    if(list[i].delete() == false)
                        return false;
                }
                else
                {
                    if(rmdir(list[i],true) == false)
                        return false;
                }
            }
            
            return file.delete();
        }
        else
        {
            isSuccess = file.delete();
        }
        
        return isSuccess;
	}
	
	/**
     * 파일을 삭제한다. 오류가 생기거나, 해당 파일이 없으면 false 리턴한다.
     *
     * @param path 삭제할 파일 이름
     * 
     * @return 성공유무
     */
	public static boolean delete(String path)
	{
	    if(path == null)
            return false;
        
        path = path.trim();
        
        if(path.equals(""))
            return false;
        
        return delete(new File(path.replace('\\','/')));
	}
	
	/**
     * 파일을 삭제한다. 오류가 생기거나, 해당 파일이 없으면 false 리턴한다.
     *
     * @param file 삭제할 파일 파일 객체
     * 
     * @return 성공유무
     */
	public static boolean delete(File file)
	{
        boolean isSuccess = false;
        
        if(file == null)
            return isSuccess;
        
        // Only regular files are removed; a directory returns false even when empty, and rmdir
        // handles directories.
        if((file.exists() == false) || (file.isDirectory() == true))
        	return isSuccess;
        
        isSuccess = file.delete();
        
        return isSuccess;
	}
	
    /**
     * 디렉토리를 이동한다. 오류가 생기거나, 해당 디렉토리가 없으면 false 리턴한다.
     *
     * @param pathFrom 이동할 최상위 디렉토리
     * @param pathTo   이동 후의 최상위 디렉토리
     * 
     * @return 성공유무
     */
	public static boolean move(String pathFrom, String pathTo)
	{
		return move(pathFrom,pathTo,false);
	}
	
	
	/**
     * 디렉토리를 이동한다. 오류가 생기거나, 해당 디렉토리가 없으면 false 리턴한다.
     *
     * @param pathFrom 이동할 최상위 디렉토리
     * @param pathTo   이동 후의 최상위 디렉토리
     * @param isMkdir  이동 대상의 상위 디렉토리 없으면 생성할지 유무
     * 
     * @return 성공유무
     */
    public static boolean move(String pathFrom, String pathTo, boolean isMkdir)
    {
        boolean isSuccess = false;
        
        if(pathFrom == null)
            return isSuccess;
        
        pathFrom = pathFrom.trim();
        
        if(pathFrom.equals(""))
            return isSuccess;
        
        if(pathTo == null)
            return isSuccess;
        
        pathTo = pathTo.trim();
        
        if(pathTo.equals(""))
            return isSuccess;
        
        return move(new File(pathFrom.replace('\\','/')),pathTo.replace('\\','/'),isMkdir);        
    }
   
    /**
     * 디렉토리를 이동한다. 오류가 생기거나, 해당 디렉토리가 없으면 false 리턴한다.
     *
     * @param file    이동할 최상위 디렉토리 파일 객체
     * @param pathTo  이동 후의 최상위 디렉토리
     * @param isMkdir 이동 대상의 상위 디렉토리 없으면 생성할지 유무
     * 
     * @return 성공유무
     */
    public static boolean move(File file, String pathTo, boolean isMkdir)
    {
        boolean isSuccess = false;
        
        if(file == null)
            return isSuccess;
        
        if((file.exists() != true))
            return isSuccess;
        
        // Example: pathTo "/sdcard/a/b/" loses its trailing '/', and the parent "/sdcard/a" is
        // created recursively before renaming; if that fails, false is returned and nothing moves.
        if(isMkdir == true)
        {
            if(pathTo.endsWith("/") == true)
                pathTo = pathTo.substring(0,pathTo.length() - 1);
            
            isSuccess = mkdir(pathTo.substring(0,pathTo.lastIndexOf("/")),true);
            
            if(isSuccess == false)
                return isSuccess;
        }
        
        File fileTo = new File(pathTo); 
        
        // File.renameTo can fail, for example across file systems; its result is returned as is
        // and nothing is copied instead.
        isSuccess = file.renameTo(fileTo);
        
        return isSuccess;
    }
	
    
    /**
     * 서버에서 이미지를 받아온다.
     * @param params 서버 주소
     * @return 이미지
     */
    public static Bitmap getRemoteImages(String params) {
        Bitmap bitmap = null;
        Log.i("GameCenter_Game_API", "getRemoteImages params = " + params);
        HttpURLConnection httpConnection = null;
        try {
        	URL url = new URL(params);
        	httpConnection = (HttpURLConnection) url.openConnection();
        	httpConnection.setReadTimeout(10000);

        	if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
        	{
        		InputStream stream = httpConnection.getInputStream();
        		bitmap = BitmapFactory.decodeStream(stream);
            	stream.close();
        	}
    	}catch(IOException ioe) {
    		ioe.printStackTrace();
    	} finally {
    		// Releases the socket, also after a non-200 status.
    		if (httpConnection != null) httpConnection.disconnect();
    	}
        
        return bitmap;
    }   
    /**
     * 서버에서 파일을 받아온다.
     * @param params 서버주소
     * @return 파일
     * @throws Exception
     */
    public static byte[] getRemoteFile(String params) throws Exception {
    	byte[] content = null;
    	Log.i("GameCenter_Game_API", "getRemoteFile params = " + params);
    	HttpURLConnection httpConnection = null;
    	try {
			URL url = new URL(params);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setReadTimeout(10000);

			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream stream = httpConnection.getInputStream();
				// The body is kept as bytes, so a binary file comes back unchanged.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at end of stream, which ends the loop; each pass appends only
				// the n bytes actually read.
				for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
				content = bytes.toByteArray();
				stream.close();
			} else {
				throw new IOException("getRemoteFile status " + httpConnection.getResponseCode());
			}
    	}catch(IOException ioe) {
    		ioe.printStackTrace();
    		// getDownLoadFile reports the failure as ERR_UNKNOWN_CODE.
    		throw ioe;
    	} finally {
    		if (httpConnection != null) httpConnection.disconnect();
    	}
    	// content is non-null here, since every path that would leave it null has already thrown.
    	Log.i("GameCenter_Game_API", "getRemoteFile return bytes = " + content.length);
    	return content;  	
    }
}
