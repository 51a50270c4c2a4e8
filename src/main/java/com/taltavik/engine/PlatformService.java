/*
 * Gathers static platform helpers: HTTP GET and POST requests that block the caller until the
 * libGDX listener answers, random numbers, string hashing, and calls passed on to
 * GameApplication.instance and its host bridge. A background thread started by the static
 * initializer wakes every 10 seconds. When errorQueue holds reports, it joins them into one
 * form-encoded body with numbered fields, posts it to REPORT_URL through httpRequest and clears
 * the queue. reportError fills that queue, skipping duplicates. Both request paths share
 * requestDone and lastResponse, so they depend on httpRequest being synchronized to keep one
 * request in flight at a time.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.game.DialogBox;

public class PlatformService {

	/**
	 * Set false before each request and true by every listener path; the requesting thread spins
	 * on it from another thread, which is why it is volatile.
	 */
	private static volatile boolean requestDone;
	/**
	 * Body of the last 200 response, or null when the request failed, got another status or threw.
	 */
	private static String lastResponse;
	// The error-report address; the system property report.url points it elsewhere.
	static final String REPORT_URL = System.getProperty("report.url", "http://reports.example/misc/reporterror.php");

	static{
		try{
			// Loops forever; each pass sends any queued reports as one POST and then sleeps 10
			// seconds, also after a failure.
			new Thread() {
				public void run() {
					while(true){
						try {
							if(errorQueue.size() > 0){
								// Header fields shared by all reports in the batch; the external
								// and internal paths fill the name and version fields.
								String msg = "name="+GameApplication.instance.getExternalPath()+"&platform=android&version="+GameApplication.instance.getInternalPath()+"&device="+getDeviceId()+"&";
								int erc = 0;
								// Null entries and entries without an exception are skipped
								// without using up an index, so the numbered fields stay
								// contiguous: reports A, null, B give title0, title1 and
								// reportCount=2.
								for(int i = 0; i < errorQueue.size(); i++){
									ErrorReport er = errorQueue.get(i);
									if(er == null || er.exception == null)
										continue;
									msg += "title"+erc+"="+er.tag+"&exception"+erc+"="+er.exception+"&stacktrace"+erc+"="+er.exception.getStackTrace()+"&innerexception"+erc+"="+er.exception.getLocalizedMessage() +"&data"+erc+"=&";
									erc++;
								}
								msg+="reportCount="+erc;
								// A non-null param makes httpRequest send a POST, and this call
								// blocks the reporter thread until the server answers or the
								// request fails.
								httpRequest(REPORT_URL, msg, null);
								errorQueue.clear();
							}
						} catch (Exception e) {
							Log.logException("ReportError Thread", e);
							if(e!=null){
								// If building or sending the batch throws, that failure is posted
								// as a single unnumbered report; the queue is not cleared on this
								// path, so the same batch is tried again on the next pass.
								httpRequest(REPORT_URL, "name="+GameApplication.instance.getExternalPath()+"&platform=android&version="+GameApplication.instance.getInternalPath()+"&device="+getDeviceId()+"&title=ErrorReporting"+"&exception="+e+"&stacktrace="+e.getStackTrace()+"&innerexception="+e.getLocalizedMessage() +"&data="+"", null);
							}
						}
						sleepThread(10000);
					}
				}
			}.start();
		}catch(Exception e){
			Log.logException("ReportErrorStart", e);
		}
	}
	
	public static void exit() {
		GameApplication.instance.shutdown();
	}

	public static void onResume() {

	}

	public static float [] getAccelerometer() {
		return GameApplication.instance.readAccelerometer();		
	}

	public static void preventScreenSleep() {
		Log.logWithLevel("PREVENT SCREENS SLEEP: NOT SUPPORTED YET!!!", (short) 2);
	}

	public static void showMessage(String title, String text) {
		showDialog(445, title, text, new String[]{"Ok"});
	}

	public static void showDialog(final int id, final String title, final String text, final String[] options) {
		new DialogBox(id, title, text, options, null).show(); 

	}

	public static void trackEvent(final int event, final String value) {
		GameApplication.instance.host.trackEvent(event, value);
	}

	public static void openUrl(final String url) {
		GameApplication.instance.restart(url);
	}

	/**
	 * Blocks the calling thread, polling every 200 ms until the listener sets requestDone; the
	 * result is shared static state, so only one request may run at a time.
	 */
	private static String httpGet(String url, final StringCallback callback) {
		try {
			// Reset before sending so the poll loop waits for this request, and so a failure
			// leaves null as the result.
			requestDone = false;
			lastResponse = null;
			Net.HttpRequest httpGet = new Net.HttpRequest("GET");
			httpGet.setUrl(url);
			Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {

				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int status = -1;
					try{
						status = httpResponse.getStatus().getStatusCode();
						// Only status 200 yields a body; any other status leaves lastResponse
						// null.
						if(status == 200){

							lastResponse = httpResponse.getResultAsString();
							requestDone = true;
							if(callback != null)
								callback.onResult(lastResponse);

						}else{
							lastResponse = null;
							requestDone = true;
							if(callback != null)
								callback.onResult(lastResponse);
						}
					}catch(Exception e){
						Log.logException("PlatformService->GetStringFromServerIN:"+status, e);
						reportError("PlatformService->GetStringFromServerIN:"+status, e);
						lastResponse = null;
						requestDone = true;
						if(callback != null)
							callback.onResult(lastResponse);
					}
				}

				@Override
				public void failed(Throwable t) {
					// lastResponse still holds the null set before sending, so a failed request
					// hands null to the callback and to the caller.
					requestDone = true;
					if(callback != null)
						callback.onResult(lastResponse);
				}

				@Override
				public void cancelled() {
					// Cancellation is handled exactly as a failure.
					failed(null);
				}
			});
			while(!requestDone){
				sleepThread(200);
			}
		} catch (Exception e) {
			Log.logException("PlatformService->GetStringFromServer", e);
			reportError("PlatformService->GetStringFromServer", e);
			// Marks the request done when sending itself threw, leaving lastResponse at null.
			requestDone = true;
		}
		Log.logWithLevel("Server response: "+lastResponse, (short) 1);
		return lastResponse;
	}

	/**
	 * A null param selects a GET through httpGet; any other value, even an empty string, is sent
	 * as the body of a POST.
	 */
	public static synchronized String httpRequest(final String url, final String param, final StringCallback callback) {
		// Requests run one at a time: the method is synchronized and each request, with or
		// without a callback, is waited for before the next starts.
		Log.logWithLevel("Connecting server: "+url, (short) 1);
		if(param == null){
			Log.info("doing get............");
			String res = httpGet(url, callback);
			Log.logWithLevel("Server response: "+res, (short) 1);
			return res;
		} else {
			try {
				requestDone = false;
				lastResponse = null;

				Net.HttpRequest httpPost = new Net.HttpRequest("POST");
				httpPost.setUrl(url);
				httpPost.setContent(param);
				Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {

					@Override
					public void handleHttpResponse(Net.HttpResponse httpResponse) {
						int status = -1;
						try{
							status = httpResponse.getStatus().getStatusCode();
							// Unlike the GET path, a POST that returns a status other than 200 is
							// also queued for remote reporting, tagged with the status code.
							if(status == 200){
								lastResponse = httpResponse.getResultAsString();
								requestDone = true;
								if(callback != null)
									callback.onResult(lastResponse);
							}else{
								// A new Exception supplies the current stack trace to the log and
								// the report.
								Log.logException("PlatformService->Invalid Status code:"+status, new Exception());
								reportError("PlatformService->Invalid Status code:"+status, new Exception());
								lastResponse = null;
								requestDone = true;
								if(callback != null)
									callback.onResult(lastResponse);
							}
						}catch(Exception e){
							Log.logException("PlatformService->GetStringFromServerPostIN:"+status, e);
							reportError("PlatformService->GetStringFromServerPostIN:"+status, e);
							lastResponse = null;
							requestDone = true;
							if(callback != null)
								callback.onResult(lastResponse);
						}
					}

					@Override
					public void failed(Throwable t) {
						Log.info("failed");
						requestDone = true;
						if(callback != null)
							callback.onResult(lastResponse);
					}

					@Override
					public void cancelled() {
						failed(null);
					}
				});
				// With a callback the response also arrives through the callback.
				while(!requestDone){
					sleepThread(200);
				}
			} catch (Exception e) {
				Log.logException("PlatformService->GetStringFromServerPost", e);
				reportError("PlatformService->GetStringFromServerPost", e);
				requestDone = true;
			}
			Log.logWithLevel("Server response: "+lastResponse, (short) 1);
			return lastResponse;
		}
	}

	public static String getDeviceId() {
		return GameApplication.instance.host.getDeviceId();
	}

	public static void sleepThread(int time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			Log.logException("platformservice->sleepthread", e);
		}
	}

	//returns random int less than max specified
	public static int randomInt(int max) {
		return GameApplication.instance.random.nextInt(max);
	}

	//returns the next random sequence from random engine
	public static int nextRandom() {
		return GameApplication.instance.random.nextInt();
	}

	//returns system time
	public static long getTimeMillis() {
		return System.currentTimeMillis();
	}

	//creates the instance for swipe detector
	public static void initSwipeDetector() {
		GameApplication.instance.swipeDetector = new SwipeDetector();
	}


	
	//creates the signature for the given string
	public static String signString(String string) {
		// Random digits are appended before hashing, so repeated calls on the same string usually
		// give different signatures.
		return "" + hashString(string+randomDigits(100));
	}

	//concatenates three random numbers, each less than the given range
	public static String randomDigits(int range){
		String digitStr = "";
		for(int i = 0; i < 3; i++)
			digitStr += randomInt(range);
		return digitStr;
	}

	//always returns true
	public static boolean isSupported() {
		return true;
	}

	//creates the hash for the given string
	public static int hashString(String string){
		// Polynomial hash seeded with 17; each one-character substring's hashCode equals its char
		// value, so "ab" gives (17*31+97)*31+98 = 19442, and larger values wrap on int overflow.
		int hash = 17;
		for(int i = 0; i < string.length(); i++){
			hash = hash * 31 + string.substring(i, i+1).hashCode();
		}
		// Negative hashes are negated; Integer.MIN_VALUE has no positive counterpart, so it stays
		// negative.
		hash = (hash < 0)?-hash:hash;
		return hash;
	}

	//queue of unique errors waiting to be reported
	public static ObjectList<ErrorReport> errorQueue = new ObjectList<ErrorReport>();
	//Report Error if not already reported.
	public static void reportError(String title, Throwable exception){
		ErrorReport error = new ErrorReport(title, exception);
		try{
			for(int i = 0; i < errorQueue.size(); i++){
				// Duplicates are judged by ErrorReport.equals.
				if(error.equals(errorQueue.get(i)))
					//already queued
					return;
			}

		} catch(Exception e){
			Log.logException("PlatformService->reportError", e);
		}
		// The check is size() > 10, so the queue can reach 11 entries before further reports are
		// dropped.
		if(errorQueue.size() > 10)  //cap the queue size
			return;
		errorQueue.add(error);
	}

	public static void initModelBatch() {
		GameApplication.instance.modelBatch  = new ModelBatch();
	}

	/**
	 * Left-pads with zeros to the digit count of max: randomPadded(1000) drawing 42 gives "0042",
	 * because 1000 has four digits even though the draw stays below it.
	 */
	public static String randomPadded(int max) {
		StringBuilder sb = new StringBuilder();
		int r = randomInt(max);
		int numlen = Integer.toString(r).length();
		int len = Integer.toString(max).length();

		for(int i = 0; i < len-numlen; i++)
			sb.append(0);
		sb.append(r);
		return sb.toString();
	}
}
