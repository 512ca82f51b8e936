/*
 * Sends the game SDK's server requests over HTTP and hands each parsed reply back to a
 * ClientReceiver on the main thread. A caller gets the singleton and calls getUrlContent with a
 * parameter map or getUrlContentForJSON with a string body. That call stores the request index,
 * parameters and receiver in instance fields and starts a new thread, which builds a POST, runs it
 * on a shared static client and turns transport failures and HTTP statuses into GeneralException
 * codes. sendResult then parses XML or JSON on the main-thread handler, checks the method name,
 * and routes the result by request index. A server code 1005 triggers a re-login and replays the
 * stored request, and cancelRequest stops a request mid-flight.
 */
package com.skt.gamecenter.net;

import android.os.Handler;

import com.skt.gamecenter.ConfigData;
import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.common.FriendDao;
import com.skt.gamecenter.common.LoginDao;
import com.skt.gamecenter.common.LoginManager;
import com.skt.gamecenter.dataset.CurrentUser;
import com.skt.gamecenter.dataset.DataSet;
import com.skt.gamecenter.dataset.JSONParser;
import com.skt.gamecenter.dataset.ResponseValueData;
import com.skt.gamecenter.dataset.XMLParser;
import com.skt.gamecenter.env.DeviceInfo;
import com.skt.gamecenter.exception.GeneralException;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.oauth.RequestBuddyList;
import com.skt.gamecenter.util.StringUtility;
import com.skt.gamecenter.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the state of one request at a time in instance fields, so starting a new request
 * overwrites what an earlier one that is still running will read.
 */
public class HttpManager{
	/**
	 * Created lazily by getInstance and set to null by cancelRequest, so the next getInstance
	 * after a cancel builds a manager whose mStopped is false again.
	 */
	private static HttpManager sHttpManager = null;
	/**
	 * Static and shared by every manager instance; built by createHttpClient, and set to null only
	 * by the newest background thread when it finishes.
	 */
	private static DefaultHttpClient mHttpClient = null;
	/**
	 * The most recently started worker thread; interrupt targets it, and performOnBackgroundThread
	 * compares against it to decide which thread releases the client.
	 */
	private static Thread mThread = null;
	public  Handler mReqHandler;
	/**
	 * post and get hold the request being built; mPost and mGet are the copies published under
	 * lock, which cancelRequest reads to abort an executing POST.
	 */
	private HttpPost post = null;	
	private HttpPost mPost = null;
	private HttpGet get = null;
	private HttpGet mGet = null;
	private final boolean mChangedMethodPostToGet = false;
	/**
	 * Guards mPost and mGet, which are read by the worker thread and by cancelRequest, which can
	 * run on a different thread.
	 */
	private Object lock = new Object();
	/**
	 * Volatile because cancelRequest sets it from another thread while the worker checks it after
	 * each stage; once it is true, errors are no longer thrown and no result is sent.
	 */
	protected volatile boolean mStopped = false;
	/**
	 * Chooses everything request-specific: the URL from Packet, the scheme, whether a token is
	 * added, the body format, the parser and how sendResult routes the reply.
	 */
	private int reqIndex = 0;
	private Map<String, String> reqParams = null;
	private String reqStrParams = null;
	/**
	 * Captured from the newPw and nickname parameters of request 4 while its body is built, and
	 * applied to GameCenterInternal only after the server answers 0000.
	 */
	private String setUserInfoNewPW = null;
	private String setUserInfoNewNic = null;
	private ClientReceiver mReceiver;
	private ClientReceiver mReLoginReceiver;
	/**
	 * The re* fields keep a copy of the last request so sendResult can replay it after a 1005
	 * token error; reLoginIndex starts at 2 and is overwritten only when request 2 is sent.
	 */
	private int reReqIndex= 0;
	private int reJSONReqIndex = 0;
	private int reLoginIndex = 2;
	private Map<String, String> reLoginParams = null;
	private HashMap reqLoginParams = null;
	private String reReqStrParams = null;
	
	private LoginManager loginManager = null;
	private LoginDao loginDao = null;
	private FriendDao dao = null;
	private RequestBuddyList requestBuddyList = null;
	
    /**
     * Shuts down the connection manager of any client still held in the static field from a
     * previous manager.
     */
    private HttpManager() {
    	releaseResource();
    }

    public static HttpManager getInstance() {
    	if(sHttpManager == null) {
    		Log.d("GameCenter_Game_API","[HttpManager.getInstance] sHttpManager is null");
    		sHttpManager = new HttpManager();
    	}
    	return sHttpManager;
    }
    
    /**
     * Builds the client only when none exists, with connection and read timeouts from ConfigData;
     * schemes and the retry handler are set on each request instead.
     */
    public void createHttpClient() {
        if(mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
            HttpParams params = mHttpClient.getParams();
             
            HttpConnectionParams.setConnectionTimeout(params, ConfigData.getHttpConnectionTimeout());
            HttpConnectionParams.setSoTimeout(params, ConfigData.getHttpReadTimeout());
        }
    }

    /**
     * Returns at once; the reply arrives later through sendResult on the main thread. Index, map
     * and receiver are stored both as the current request and as the replay copy used after a 1005
     * token error.
     */
    public void getUrlContent(final ClientReceiver receiver, final int index, final HashMap<String, String> params) {
    	mReqHandler = GameCenterInternal.getInstance().mMainThreadHandler;
    	reqIndex = index;
    	reqParams = params;
    	mReceiver = receiver;
    	mReLoginReceiver = receiver;
    	reqLoginParams = params;
    	reReqIndex = index;   		
    	Log.d("GameCenter_Game_API","[HttpManager.getUrlContent] mStopped = " + mStopped);
    	
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    getUrlContentWork();
                } catch(GeneralException e) {
                	Log.e("GameCenter_Game_API","[HttpManager.getUrlContent] GeneralException : "+e.getErrorCode()+", "+e.getAdditionalExceptionMessage());
                	
                	// Nothing is reported after a cancel. Timeout (4002), network IO (4001) and
                	// stream read (5004) errors are reported without teardown, while every other
                	// code is also reported with isDisconnect true, which interrupts the thread
                	// and shuts the client down.
                	if (mStopped == true) {
                		/* DO NOTHING */
                 	} else if (e.getErrorCode() == "4002" || e.getErrorCode() == "4001" || e.getErrorCode() == "5004") { 
                        onErrorOccurred(e.getErrorCode(), e.getAdditionalExceptionMessage(), false);
                    } else {
                        onErrorOccurred(e.getErrorCode(), e.getAdditionalExceptionMessage(), true);
                    }

                } finally {
                    // Clears the request references whether the work succeeded or failed, so a
                    // later cancelRequest finds nothing left to abort.
                    post = null;
                    mPost = null;
                    
                    get = null;
                    mGet = null;
                }
            }
        };
        
        performOnBackgroundThread(runnable);
    }
    
    /**
     * Takes a prebuilt string body, which makeHttpPost sends only for indexes 19 and 20. reqParams
     * keeps whatever map an earlier call left, but those two indexes never read it.
     */
    public void getUrlContentForJSON(final ClientReceiver receiver, final int index, final String params) {
    	mReqHandler = GameCenterInternal.getInstance().mMainThreadHandler;
    	reqIndex = index;
    	reqStrParams = params;
    	mReceiver = receiver;
    	mReLoginReceiver = receiver;
    	reReqStrParams = params;
    	reJSONReqIndex = index;		
    	Log.d("GameCenter_Game_API","[HttpManager.getUrlContentForJSON] mStopped = " + mStopped);
    	
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    getUrlContentWork();
                } catch(GeneralException e) {
                	Log.e("GameCenter_Game_API","[HttpManager.getUrlContentForJSON] GeneralException : "+e.getErrorCode()+", "+e.getAdditionalExceptionMessage());
                	
                	if (mStopped == true) {
                		/* DO NOTHING */
                 	} else if (e.getErrorCode() == "4002" || e.getErrorCode() == "4001" || e.getErrorCode() == "5004") { 
                        onErrorOccurred(e.getErrorCode(), e.getAdditionalExceptionMessage(), false);
                    } else {
                        onErrorOccurred(e.getErrorCode(), e.getAdditionalExceptionMessage(), true);
                    }

                } finally {
                    post = null;
                    mPost = null;
                    
                    get = null;
                    mGet = null;
                }
            }
        };
        
        performOnBackgroundThread(runnable);
    }
    
    /**
     * The worker-thread pipeline: ensure a client exists, send via post, then map the outcome to
     * an exception or a success stream. For example, status 403 reaches the final branch and
     * throws code "403" with the server's reason phrase.
     */
    public void getUrlContentWork() throws GeneralException {
    	Log.d("GameCenter_Game_API","[HttpManager.getUrlContentWork] ");

    	createHttpClient();
        HttpResponse result = null;
        try {
        	result = post();
		} catch (ConnectTimeoutException e) {
			Log.e("GameCenter_Game_API","[HttpManager.getUrlContentWork] ConnectTimeoutException : " + e.toString());
			if(!mStopped)
				throw new GeneralException("4002", "Connection Timeout");
		} catch(IOException e){
			Log.e("GameCenter_Game_API","[HttpManager.getUrlContentWork] IOException : " + e.toString());
			if(!mStopped)
				throw new GeneralException("4001", "Network IO Error.");
		} catch(Exception e){
			Log.e("GameCenter_Game_API","[HttpManager.getUrlContentWork] Exception : " + e.toString());
			if(!mStopped)
				throw new GeneralException("9999", "UNKNOWN ERROR");
		}
        
        // After a cancel, post returns null or an exception was swallowed, so result may be null
        // and the status must not be read.
        if (mStopped == true) {
        	/* DO NOTHING */
        } else {
        	StatusLine status = result.getStatusLine();
        	Log.d("GameCenter_Game_API","[HttpManager.getUrlContentWork] HTTP Status = " + status.getStatusCode());

        	if (status.getStatusCode() == HttpStatus.SC_OK) {
        		HttpEntity entity = result.getEntity();

        		InputStream resultData = null;

        		try {
        			try {
        				resultData = entity.getContent();
        			} catch (IllegalStateException e) {
        				Log.e("GameCenter_Game_API","[HttpManager.getUrlContentWork] entity.getContent() IllegalStateException : " + e);

        				if(!mStopped)
        					throw new GeneralException("4001", "Network IO Error.");
        			} catch (IOException e) {
        				Log.e("GameCenter_Game_API","[HttpManager.getUrlContentWork] entity.getContent() IOException : " + e);

        				if(!mStopped)
        					throw new GeneralException("4001", "Network IO Error.");
        			}
        		} finally {
        			// Once the body stream is obtained, or its retrieval fails, the published
        			// requests are withdrawn under the lock, so a later cancelRequest no longer
        			// aborts this connection.
        			synchronized(lock) {
        				mPost = null;
        				mGet = null;
        			}
        		}

        		// The stream stays null only when getContent failed after a cancel, so in that
        		// case no result is sent.
        		if (resultData == null) {
        			// Do nothing
        		} else {
        			// Only the raw stream crosses to the main thread; it is read and parsed later
        			// inside the posted runnable.
        			sendResult("0000", "SUCCESS", resultData);
        		}
        	} else if (status.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
        		if(!mStopped)
        			throw new GeneralException("404", "NOT FOUND"); 
        	} else if (status.getStatusCode() >= HttpStatus.SC_UNAUTHORIZED && status.getStatusCode() < HttpStatus.SC_PAYMENT_REQUIRED) {
        		if(!mStopped)
        			throw new GeneralException("401", "UNAUTHORIZED"); 
        	} else if (status.getStatusCode() >= HttpStatus.SC_INTERNAL_SERVER_ERROR && status.getStatusCode() <= 600) {
        		if(!mStopped)
        			throw new GeneralException("500", "INTERNAL SERVER ERROR"); 
        	} else {
        		// Any other status, such as 400, 403 or a redirect, is reported with its own code.
        		if(!mStopped)
        			throw new GeneralException(String.valueOf(status.getStatusCode()), status.getReasonPhrase());
        	}
        }
    }
     
    /**
     * GET counterpart of post. Parameters go into the query string through makeHttpGet, and the
     * request is published as mGet rather than mPost.
     */
    public HttpResponse get() throws GeneralException, ClientProtocolException, IOException {
    	String addr = getRequestUrl(reqIndex);

    	Log.d("GameCenter_Game_API", "[HttpManager.get] reqIndex="+reqIndex+", addr=" + addr);
    	// Request 2 is snapshotted as the re-login request, together with its parameters and
    	// receiver.
    	if (reqIndex == 2) {
    		reLoginParams = reqParams;
    		reLoginIndex = reqIndex;
    		mReLoginReceiver = mReceiver;
    	}
        try {
        	get = new HttpGet(addr);
			get = makeHttpGet(reqParams, reqStrParams, addr);
			
        } catch (IOException e) {
        	Log.d("GameCenter_Game_API","[HttpManager.get] IOException : " + e);
        	
        	if(!mStopped)
        		throw new GeneralException("4001", "Network IO Error.");
		}

        HttpResponse response;
        
        if (mStopped == true) {
        	response = null;
        } else {
        	synchronized(lock) {
        		mGet = get;
        	}
        	
        	// Indexes 0, 1 and 4 use HTTPS on port 443 when the server setting is 2. Every other
        	// case registers plain HTTP on port 80. Registering again under the same scheme name
        	// replaces the earlier entry in the shared client's registry.
        	try {
            	if (reqIndex == 0
            			|| reqIndex == 1
            			|| reqIndex == 4) {
            		if (GameCenterInternal.getInstance().getServer() == 2) {
            			mHttpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", newSslSocketFactory(), 443));
            		} else {
            			mHttpClient.getConnectionManager().getSchemeRegistry().
            			register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            		}
            	} else {
            		mHttpClient.getConnectionManager().getSchemeRegistry().
        			register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            	}
        	} catch (Throwable e) {
        		Log.e("GameCenter_Game_API","[HttpManager.get] Throwable : " + e);
        		
        		if (!mStopped) {
        			throw new GeneralException("4003", "Network Error.");

        		}
        	}
        	// Retries up to the configured count. The second argument allows a retry even after
        	// the request was fully sent, so the server may receive the same call more than once.
        	mHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(ConfigData.getHttpRetryCount(), true));
        	
        	// Blocks the worker thread until the response headers arrive or a timeout or abort
        	// ends the call.
        	response = mHttpClient.execute(mGet);
        }

        return response;
    }
   
    /**
     * Same steps as get, but parameters travel in the body built by makeHttpPost. The request is
     * published as mPost, which is the one cancelRequest can abort.
     */
    public HttpResponse post() throws GeneralException, ClientProtocolException, IOException {
    	
    	String addr = getRequestUrl(reqIndex);
    	Log.d("GameCenter_Game_API", "[HttpManager.post] reqIndex="+reqIndex+", addr=" + addr);
    
    	if (reqIndex == 2) {
    		reLoginParams = reqParams;
    		reLoginIndex = reqIndex;
        	mReLoginReceiver = mReceiver;
    	}
    	try {
			post = new HttpPost(addr);
			post = makeHttpPost(reqParams, reqStrParams, addr);
		} catch (IOException e) {
			Log.d("GameCenter_Game_API","[HttpManager.post] IOException : " + e);
			if(!mStopped)
				throw new GeneralException("4001", "Network IO Error.");
		}

		HttpResponse response;
		if (mStopped == true) {
			response = null;
		} else {
			synchronized(lock) {
				mPost = post;
			}

			try {
				if (reqIndex == 0
						|| reqIndex == 1
						|| reqIndex == 4) {
					if (GameCenterInternal.getInstance().getServer() == 2) {
						mHttpClient.getConnectionManager().getSchemeRegistry().
						register(new Scheme("https", newSslSocketFactory(), 443));
					} else {
						mHttpClient.getConnectionManager().getSchemeRegistry().
						register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					}
				} else {
					mHttpClient.getConnectionManager().getSchemeRegistry().
					register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				}
			} catch (Throwable e) {
				Log.e("GameCenter_Game_API","[HttpManager.post] Throwable : " + e);

				if (!mStopped) {
					throw new GeneralException("4003", "Network Error.");

				}
			}
			mHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(ConfigData.getHttpRetryCount(), true));

			response = mHttpClient.execute(mPost);
		}

		return response;
	}
	
	/**
	 * getSocketFactory returns the library's shared default factory, so the hostname verifier set
	 * here applies wherever that default is used.
	 */
	public static SSLSocketFactory newSslSocketFactory() {
		Log.d("GameCenter_Game_API","[HttpManager.newSslSocketFactory]");

		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		return sslSocketFactory;
	}

    /**
     * Posts to the main-thread handler. The runnable reads reqIndex and mReceiver when it runs,
     * not when it is posted, so it sees whatever request is current at that moment. Errors arrive
     * with a null stream and take the second branch.
     */
    private void sendResult(final String respCode, final String respMsg, final InputStream resp) {

    	Log.i("GameCenter_Game_API","[HttpManager.sendResult] respCode=" + respCode + ", respMsg=" + respMsg);
        
        mReqHandler.post(new Runnable() {
            @Override
            public void run() {
            	/*	성공 */
                if (respCode.equals("0000") && resp != null) {
                    try {
                    	ResponseValueData getValue = parsingResultData(resp);
                    	
                    	Log.d("GameCenter_Game_API", "[HttpManager.sendResult] svrResCode=" + getValue.getResCode() + ", svrResMsg=" + getValue.getResMsg());
                    	                    	
                    	/* 1005: token error, log in again and repeat the request */
                    	if (getValue.getResCode().equals("1005")) {
                    		Log.e("GameCenter_Game_API", "[HttpManager.getUrlContentWork] 1005 Token Error!! ");

                    		// After the re-login call, index 19 rebuilds its phonebook JSON from
                    		// the current user's email and resends it. Index 20 asks FriendDao for
                    		// the friend list again, and every other index replays the last map
                    		// request with its saved receiver.
                    		loginDao = new LoginDao();
                    		loginDao.apiReLogin();  
                    		
                			if (reqIndex ==19 || reqIndex ==20) {
                				if (reqIndex == 19) {
                					GameCenterInternal.getInstance().getCurrentUser();
                					reReqStrParams = DeviceInfo.getJsonPhoneBookListSort(CurrentUser.email);
                					getUrlContentForJSON(mReLoginReceiver, reJSONReqIndex, reReqStrParams);
                				} else {
                					ClientReceiver receiver = mReceiver;
                					GameCenterInternal.getInstance().getCurrentUser();
                					FriendDao.getNateFriendList(receiver, CurrentUser.email);
                				}
                			} else {
                				getUrlContent(mReLoginReceiver, reReqIndex, reqLoginParams);
                			}                                     		
                    	} else {
                    		// Without a receiver, only a successful request 3 is handled. It
                    		// stores the user fields, then notifies the receiver from
                    		// getObjectData with code 4 if a set-user-info flow is pending,
                    		// clearing that flag, or code 37 otherwise.
                    		if (mReceiver == null) {
                    			if (reqIndex == 3 && getValue.getResCode().equals("0000")) {
                    				Log.d("GameCenter_Game_API", "[HttpManager.sendResult] mReceiver is null, getValue.getResCode() = " + getValue.getResCode());

                    				if (getValue.getResCode().equals("0000")) {
                    					GameCenterInternal.getInstance().setUserInfo(getValue.getMdn(), getValue.getImageType(), getValue.getImageUrl(),
                    							getValue.getImageGame(), getValue.getImageDesc(),
                    							getValue.getImageDate(), getValue.getInvitationFlag(), getValue.getNation(),
                    							getValue.getSex(), getValue.getBirthday(), getValue.getComment());
                    				}

                    				if (GameCenterInternal.getInstance().getIsSetUserInfo()) {
                    					GameCenterInternal.getInstance().setIsSetUserInfo(false);
                    					final ClientReceiver re = (ClientReceiver) GameCenterInternal.getInstance().getObjectData();
                    					re.onResponseData(4, getValue.getResCode(), getValue.getResMsg(), null);
                    				} else {
                    					final ClientReceiver re = (ClientReceiver) GameCenterInternal.getInstance().getObjectData();
                    					re.onResponseData(37, getValue.getResCode(), "login success", null);
                    				}
                    			} 
                    		} else {
                    			if(getValue.getResCode().equals("0000")){
                        			// A successful request 4 does not notify the receiver
                        			// directly. It first applies any captured new password or
                        			// nickname, then requests user info again.
                        			if (reqIndex == 4) {
                        				if (!StringUtility.isEmpty(setUserInfoNewPW) || !StringUtility.isEmpty(setUserInfoNewNic)) {
                        					GameCenterInternal.getInstance().setModifyUserInfo(setUserInfoNewPW, setUserInfoNewNic);
                        				}

                        				GameCenterInternal.getInstance().getUserInfo();
                        			} else {
                        				/* ClientReceiver에 결과를 전송한다. */
                            			mReceiver.onResponseData(reqIndex, getValue.getResCode(), respMsg, getValue);            				
                        			}
                        		} else {
                            		// A server code other than 0000 reaches the receiver with the
                            		// server's own code and message, and no data.
                            		mReceiver.onResponseData(reqIndex, getValue.getResCode(), getValue.getResMsg(), null);
                        		}
                    		}
                    		
                    	}
                    } catch (GeneralException e) {
                        onErrorOccurred(e.getErrorCode(), e.getAdditionalExceptionMessage(), true);
                    }
                } else {                    	                	
                	// A transport or HTTP error goes to the receiver from getObjectData when the
                	// request had none.
                	if (mReceiver == null) {
                		final ClientReceiver re = (ClientReceiver) GameCenterInternal.getInstance().getObjectData();
                		/* ClientReceiver에 결과를 전송한다. */
                		re.onResponseData(reqIndex, respCode, respMsg, null);
                	} else {
                		/* ClientReceiver에 결과를 전송한다. */
                		mReceiver.onResponseData(reqIndex, respCode, respMsg, null);
                	}
                	
                }
            }
        });
    }

    /**
     * Starts one new thread per request. mThread is assigned before start, so when a later request
     * replaces it, an earlier thread's finally skips the release.
     */
    private void performOnBackgroundThread(final Runnable runnable) {
    	Log.i("GameCenter_Game_API","[HttpManager.performOnBackgroundThread]");

        final Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // Only the newest request releases the shared client, so one that ends
                    // earlier does not take it from a request still running.
                    if (mThread == this) {
                        releaseResource();
                        mHttpClient = null;
                        // Also drops GameCenterInternal's reference to this manager once the
                        // newest request ends.
                        GameCenterInternal.getInstance().mHttpManager = null;
                    }
                }
            }
        };
        mThread = t;
        t.start();
    }
    
    public static String getRequestUrl(int index) {
    	String addr = Packet.sendParameterBuilder(index);
         
    	return addr;
    }
    

	/**
	 * Builds "?k=v&" for each pair in HashMap order, then "&token=T" unless the index is 0, 1, 7,
	 * 8 or 10. For example, {a:1} at index 3 gives "?a=1&&token=T", while at index 8 it gives
	 * "?a=1&". Values are URL-encoded, but the token is not. A null map adds nothing, not even the
	 * token.
	 */
	private HttpGet makeHttpGet(Map<String, String> params, String strParams, String url) throws IOException {
		StringBuffer buf = new StringBuffer();
		
		if (params != null) {		
			
			String dataSet = null;
	  	    buf.append("?");
	  	    	    
	  	    Iterator<String> keys = params.keySet().iterator();
	  	    while(keys.hasNext()){
	  	        String key = keys.next();
	  	        String encodedValue = URLEncoder.encode(String.valueOf(params.get(key)));
	  	        dataSet =  String.format("%s=%s", key, encodedValue);
	  	        buf.append(dataSet);
	  	        buf.append("&");
	  	        
	  	        /*	editMyInfo일 경우에만 추가해 준다. : editMyInfo일 경우는 password or nickname이 Key이다 */
		  	    if (reqIndex == 4) {
		  	    	if (key.equals("newPw")) {
		  	    		setUserInfoNewPW = String.valueOf(params.get(key));
		  	    	} else if (key.equals("nickname")) {
		  	    		setUserInfoNewNic = String.valueOf(params.get(key));
		  	    	}
		  	    }
	  	    }
	  		  		
      	    if ((reqIndex == 0) 
      	    		|| (reqIndex == 1 ) 
      	    		|| (reqIndex == 7 ) 
      	    		|| (reqIndex == 10) 
      	    		|| (reqIndex == 8)) {
      	    	/* no token for these requests */
      	    } else {
      	    	Log.d("GameCenter_Game_API", "[HttpManager.makeHttpGet] add login token");
      	    	
      	    	/* Token 값 */
      	    	buf.append("&");
      	    	dataSet =  String.format("%s=%s", "token", GameCenterInternal.getInstance().getLoginToken());
      	    	buf.append(dataSet);    	    	
      	    }
      	}
		
		String newUrl = url + buf.toString();
        Log.d("GameCenter_Game_API", "[HttpManager.makeHttpGet] url=" + url);
        
        // Encodes with the default charset and decodes as UTF-8, which leaves the string unchanged
        // when the default charset is UTF-8, as on Android.
        String reqDataUTF8 = new String(newUrl.getBytes(), "UTF-8");
        
		HttpGet request =  new HttpGet(reqDataUTF8);
		
		return request;
	}

	/**
	 * Indexes 19 and 20 send strParams as a single encoded body. Every other index sends form
	 * pairs, plus the token except for indexes 0, 1, 7, 8 and 10. A null map or null string leaves
	 * the POST without a body.
	 */
	private HttpPost makeHttpPost(Map<String, String> params, String strParams, String url) throws IOException {
		HttpPost request = new HttpPost(url);
		
		if (reqIndex == 19 || reqIndex == 20) {
			
			if (strParams != null) {
				// The whole string is encoded as one value, so a JSON body such as {"a":1} is sent
				// as %7B%22a%22%3A1%7D under a form content type.
				StringEntity stringEntity = new StringEntity(URLEncoder.encode(strParams),"UTF-8");
				stringEntity.setContentType("application/x-www-form-urlencoded");

	    		request.setEntity(stringEntity);
			}

		} else {
			if (params != null) {				
		        Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
		        
		  	    Iterator<String> keys = params.keySet().iterator();
		  	    while(keys.hasNext()){
		  	        String key = keys.next();
		  	        nameValue.add(new BasicNameValuePair(key,String.valueOf(params.get(key))));
		  	        
		  	    	/*	editMyInfo일 경우에만 추가해 준다. : editMyInfo일 경우는 password or nickname이 Key이다 */
			  	    if (reqIndex == 4) {
			  	    	if (key.equals("newPw")) {
			  	    		setUserInfoNewPW = String.valueOf(params.get(key));
			  	    	} else if (key.equals("nickname")) {
			  	    		setUserInfoNewNic = String.valueOf(params.get(key));
			  	    	}
			  	    }
		  	    }
		  		  		
	      	    if ((reqIndex == 0) 
	      	    		|| (reqIndex == 1 ) 
	      	    		|| (reqIndex == 7 ) 
	      	    		|| (reqIndex == 10) 
	      	    		|| (reqIndex == 8)) {
	      	    	
	      	    } else {
	      	    	Log.d("GameCenter_Game_API", "[HttpManager.makeHttpPost] add login token");
	     	    	
	      	    	/* Token 값 */
	      	    	nameValue.add(new BasicNameValuePair("token",GameCenterInternal.getInstance().getLoginToken()));
	      	    }
	      	    
	      	    request.setEntity(makeEntity(nameValue));
	      	}	      	
		}
		
		return request;
	}

    /**
     * Returns null only if UTF-8 were unsupported. Passing that null to setEntity leaves the POST
     * without a body.
     */
    private HttpEntity makeEntity(Vector<NameValuePair> nameValue) {
		HttpEntity result = null;
		
        try {
        	
        	result = new UrlEncodedFormEntity(nameValue, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
		return result;
	}

    
	/**
	 * Shuts down the shared client's connections but leaves the field set; only the newest worker
	 * thread's finally sets it to null.
	 */
	public void releaseResource() {
    	if (mHttpClient != null) {
    		mHttpClient.getConnectionManager().shutdown();
    	}
    }
	
    /**
     * An interrupt alone does not end a blocking socket read, which is why cancelRequest also
     * aborts the published POST.
     */
    public void interrupt() {
    	if (mThread != null) {
    		mThread.interrupt();
    	}
    }
    
    private boolean isThreadRunning() {
        return mThread.isAlive();
    }
     
    /**
     * mStopped is set before the abort, so the IOException the abort causes in the worker is
     * swallowed instead of being reported. A second call returns early, and clearing the singleton
     * makes the next getInstance return a fresh, unstopped manager.
     */
    public void cancelRequest() {
    	Log.i("GameCenter_Game_API","[HttpManager.cancelRequest]");
    	
    	if(mStopped) return;
    	
        mStopped = true;

        interrupt();

        synchronized(lock) {
        	if (mPost != null) {
        		mPost.abort();
        	}
        }
        sHttpManager = null;
    }
    
    /**
     * Sends the error through sendResult with a null stream, so it takes the error branch. On
     * disconnect it interrupts the current worker, normally the calling thread itself, and shuts
     * down the client.
     */
    private void onErrorOccurred(String errCode, String errMsg, boolean isDisconnect) {
    	Log.i("GameCenter_Game_API","[HttpManager.onErrorOccurred] isDisconnect="+isDisconnect);
    	
        sendResult(errCode, errMsg, null);
        
        if (isDisconnect) {
        	interrupt();
        	releaseResource();
        }
    }
    
    /**
     * Indexes 19 and 20 are parsed as JSON. Every other index is parsed as XML rooted at
     * "message", with the repeated child tag chosen by index. The reply's method name must match
     * Packet.IF_METHOD_NAME[reqIndex], or 5000 is thrown. Parse failures become 5003, stream
     * errors 5004 and anything else 9999.
     */
    private ResponseValueData parsingResultData(InputStream resp) throws GeneralException {
		Log.d("GameCenter_Game_API","[HttpManager.parsingResultData] inputstream resp = "+resp);
    	
    	Utility utils = new Utility();
    	
    	try { 
    		if(reqIndex == 19 || reqIndex == 20) {
    			JSONParser parserJSON = new JSONParser();
    			DataSet dataSet = parserJSON.parsingData(resp, Packet.IF_METHOD_NAME[reqIndex], reqIndex);
    			
    			if (dataSet != null) {
    				ResponseValueData result = new ResponseValueData(dataSet);
    				Log.d("GameCenter_Game_API","[HttpManager.parsingResultData] JSON result.getResMethod() = "+result.getResMethod());
    				
        			/* 요청 method명과 응답받은 method명을 비교한다. */
        			if (!utils.compareMethodName(Packet.IF_METHOD_NAME[reqIndex], result.getResMethod())) {
        				throw new GeneralException("5000", "Received method name is dismatching error with request method name.");
        			} else {
                		return result;
        			}
    			}

    		} else {
    			XMLParser parserXML = new XMLParser();
    			parserXML.setStartTagName("message");
    			if (reqIndex == 11) {
    				parserXML.addHasChildElementTag("friend");
    			} else if(reqIndex == 17
    					|| reqIndex == 18) {
    				parserXML.addHasChildElementTag("invitation");
    			} else if(reqIndex == 22) {
    				parserXML.addHasChildElementTag("block");
    			} else if(reqIndex == 5
    					|| reqIndex == 6) {
    				parserXML.addHasChildElementTag("image");
    			} else if(reqIndex == 30) {
    				parserXML.addHasChildElementTag("leaderboard");
    			} else if(reqIndex == 26
    					|| reqIndex == 27) {
    				parserXML.addHasChildElementTag("achievement");
    			} else if(reqIndex == 24
    					|| reqIndex == 25
    					|| reqIndex == 29) {
    				parserXML.addHasChildElementTag("game");
    			} else if(reqIndex == 31) {
    				parserXML.addHasChildElementTag("user");
    			} else if(reqIndex == 10) {
    				parserXML.addHasChildElementTag("nation");
    			}
    			
    			DataSet dataSet = parserXML.parsingData(resp, Packet.IF_METHOD_NAME[reqIndex], reqIndex);

    			if (dataSet != null) {
    				ResponseValueData result = new ResponseValueData(dataSet);
    				Log.d("GameCenter_Game_API","[HttpManager.parsingResultData] XML result.getResMethod() = "+result.getResMethod());
    				
        			/* 요청 method명과 응답받은 method명을 비교한다. */
        			if (!utils.compareMethodName(Packet.IF_METHOD_NAME[reqIndex], result.getResMethod())) {
        				throw new GeneralException("5000", "Received method name is dismatching error with request method name.");
        			} else {
                		return result;
        			}
    			}
    		}
    		
    	} catch(XmlPullParserException e) {
    		Log.e("GameCenter_Game_API", "[HttpManager.parsingResultData] XmlPullParserException=" + e);
    		throw new GeneralException("5003", "XML Parsing Failed.");
    		
    	}catch (IOException e) {
    		Log.e("GameCenter_Game_API", "[HttpManager.parsingResultData] IOException=" + e);
    		throw new GeneralException("5004", "XML Bad File Number.");

		} catch (GeneralException e) {
			// Caught before the generic Exception handler so that a 5000 mismatch keeps its code
			// instead of becoming 9999.
			throw new GeneralException(e.getErrorCode(), e.getAdditionalExceptionMessage());

		} catch (Exception e) {
    		Log.e("GameCenter_Game_API", "[HttpManager.parsingResultData] Exception=" + e);
    		throw new GeneralException("9999", "UNKNOWN ERROR");
    	}

		// Reached only when the parser returns no DataSet.
		return null;
    }
    
}
