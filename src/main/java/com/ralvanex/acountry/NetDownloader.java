/*
 * Runs HTTP GET and POST requests through Apache HttpClient and hands each result to native code
 * through onHttpRequestExecute as the request id, the body bytes and the status code.
 * sendHttpRequest either calls runRequestTask on the calling thread or starts an HttpRequestTask.
 * That task runs the same method in doInBackground, then in onPostExecute delivers the result on
 * the main thread and drops itself from mTasksRunning. readEntity copies the whole body into
 * memory, and a status code of 0 marks a request that got no response. isHostAvailable separately
 * reports whether the active network is Wi-Fi, mobile or absent.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class NetDownloader {
	
	/**
	 * Held while a response body is read. readEntity is also synchronized on this object, so body
	 * reads of one downloader run one at a time.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private ACountry mActivity;
	/**
	 * Holds each async task from its start until its onPostExecute removes it; its size is what
	 * getActiveRequestsCount reports.
	 */
	public List<AsyncTask<RequestParams, Long, HttpRequestResponse>> mTasksRunning = new ArrayList<AsyncTask<RequestParams, Long, HttpRequestResponse>>();          
	
	/**
	 * Result passed to native code. id is the request id as a decimal string and is parsed back
	 * with Long.parseLong; buffer stays null when no body was read; status_code stays 0 when
	 * execution failed.
	 */
	private static class HttpRequestResponse
	{
		String id;
		byte[] buffer;
		int status_code;
	}

	public static int NET_INTERFACE_NONE = 0;
	public static int NET_INTERFACE_WIFI = 1;
	public static int NET_INTERFACE_WWAN = 2;
	
	
    /**
     * doInBackground runs off the main thread. onPostExecute runs on the main thread, so the
     * native callback for async requests happens there.
     */
    private class HttpRequestTask extends AsyncTask<RequestParams, Long, HttpRequestResponse>
    {
        
        @Override
        protected HttpRequestResponse doInBackground(RequestParams...params)
        {
            return runRequestTask(params[0]);
        }        
        
        @Override
        protected void onPostExecute(HttpRequestResponse result) 
        {
        	Logger.info("[java http] complete request [" + result.id +"]");
        	onRequestExecute(result);
            // indexOf looks for this exact task object, the same reference execute returned to
            // sendHttpRequest. If it is not in the list, only a log line is written.
            int taskIndex = mTasksRunning.indexOf(this);
            if (taskIndex >= 0)
            {
            	mTasksRunning.remove(taskIndex);
            }
            else
            {
            	Logger.info("[java http] unable to remove request [" + result.id +"]");
            }
        }
    }

    /**
     * Arguments for one request, carried from sendHttpRequest into runRequestTask. A timeOutInSec
     * of 0 leaves the client's timeouts as they are. An empty contentType means a form-encoded
     * POST body, which is logged as text.
     */
    private class RequestParams
    {
        public String url;
        public String metod;
        public byte[] requestParamBin; 
        public long id;
        public String contentType;
        public long timeOutInSec;

        public RequestParams(long id, String url, String metod, byte[] data,
        		String contentType, long a_timeOutInSec)
        {
            this.id = id;
            this.url = url;
            this.metod = metod;
            this.requestParamBin = data;
            this.contentType = contentType;
            this.timeOutInSec = a_timeOutInSec;
        }
    }

      public NetDownloader(ACountry a_activity)
      {
    	   mActivity = a_activity;
      }


      /**
       * Decodes with the platform default charset; in this class it is used to log a request body.
       */
      public static String convertByteArrayToString(byte[] data){
          return new String(data);
      }

      public static byte[] convertStringToByteArray(String data){
          return data.getBytes();
      }
      
      /**
       * Copies the whole response entity into response.buffer and sets response.status_code. Null
       * arguments return false with nothing set. Otherwise it returns true even when reading
       * threw; if that happened before the status line was read, the status stays 0.
       */
      private synchronized boolean readEntity(HttpResponse http_response,HttpRequestResponse response) 
      {

          if (http_response == null)
          {
           	Logger.info("[java http] http_response is NULL!!! [" + response.id +"]");
           	return false;
          }

          if (response == null)
          {
              Logger.info("[java http] response is NULL");
              return false;
          }
         
          // The lock is taken only after the null checks. Every Exception inside the try is
          // caught, so those paths all reach the unlock below.
          lock.lock();
          
        try 
        {
            int read_bytes = 0;
            HttpEntity httpEntity = http_response.getEntity();
            Logger.info("[java http] start read socket [" + response.id +"]");
            
            if (httpEntity != null ) 
            {   
            	Logger.info("[java http] start read socket 2 [" + response.id +"]");
            	// toByteArray reads the stream to its end, so the full body sits in memory; it
            	// returns null when the entity has no content stream.
            	response.buffer = EntityUtils.toByteArray(httpEntity);
            	Logger.info("[java http] start read socket 3 [" + response.id +"]");
            	if (response.buffer != null) 
            	{
            	    read_bytes = response.buffer.length;
            	}
            	Logger.info("[java http] start read socket 4 [" + response.id +"]");
            	// Releases the entity's stream after the bytes are copied.
            	httpEntity.consumeContent();
            }

            StatusLine status_line = http_response.getStatusLine();
            response.status_code = status_line.getStatusCode();

            Logger.info("[java http] read " + read_bytes + " bytes [" +response.id +"]");
        } 
        catch (IOException e) 
        {
        	Logger.error("[java http] io read exception: " + e.toString() + " [" + response.id + "]");
        } 
        catch (Exception e) 
        {
        	Logger.error("[java http] read exception: " + e.toString() + " [" + response.id + "]");
        }
        
        lock.unlock();

        return true;

      }
      
      /**
       * Builds and executes one request and returns the response object rather than throwing on
       * execution failures. The method name is compared ignoring case, so "GET" and "get" both
       * work; any other name fails like an execute error.
       */
      public HttpRequestResponse runRequestTask(RequestParams params)
      {

          HttpRequestResponse response = new HttpRequestResponse();

          response.id = Long.toString(params.id);
          response.buffer = null;
          response.status_code = 0;
          
          String url = params.url;
          String metod = params.metod;
          byte[] requestParamBin = params.requestParamBin;
          
          // A non-empty contentType marks the body as binary, so it is not decoded for the log.
          if (params.contentType.length() != 0)
          {
          	Logger.info("[java http] metod: '" + metod + " ' url: '" + url + "' params: " + "binary" + " [" + response.id +"]");
          }
          else
          {
          	Logger.info("[java http] metod: '" + metod + " ' url: '" + url + "' params: '" + convertByteArrayToString(params.requestParamBin) + "' [" + response.id +"]");
          }

          HttpClient httpClient = ACountry.Instance().getDefaultHttpClient();
          BasicHttpContext localContext = new BasicHttpContext();
          
          // The connect and socket-read timeouts are both set from seconds: 15 gives 15000 ms.
          if (params.timeOutInSec != 0)
          {
        	  HttpParams http_params = httpClient.getParams();
        	  HttpConnectionParams.setConnectionTimeout(http_params, (int)(params.timeOutInSec * 1000));
        	  HttpConnectionParams.setSoTimeout(http_params, (int)(params.timeOutInSec * 1000));        	  
          }

          HttpResponse http_response = null;
          
          try
          {
              if (metod.equalsIgnoreCase("get"))
              {
                  HttpGet get = new HttpGet(url);
                  http_response = httpClient.execute(get,localContext);
              }
              else if (metod.equalsIgnoreCase("post"))
              {
                  HttpPost post = new HttpPost(url);

      			  ByteArrayEntity entity = new ByteArrayEntity(requestParamBin);
                  
      			  if (params.contentType.length() != 0)
      			  {
                    entity.setContentType(params.contentType);
      			  }
      			  else
      			  {
                    entity.setContentType("application/x-www-form-urlencoded");      				  
      			  }

                  post.setEntity(entity);
                  
                  http_response = httpClient.execute(post,localContext);
  
              }
              else
              {
                  throw new RuntimeException("Unsupported http metod");
              }

          }
          catch (Exception e)
          {
        	  Logger.error("[java http] execute fail: " + e.toString() + " [" + response.id + "]");  
        	  // Status 0 with a null buffer is what reaches the native callback for a request that
        	  // never got a response.
        	  response.status_code = 0;
        	  return response;
          }

          // The boolean result is ignored; the response fields alone show what was read.
          readEntity(http_response,response);

          Logger.info("[java http] response code: " + response.status_code + " [" + response.id +"]");

          return response;
      }
      
      public void releaseTasks() 
      {
      }

       /**
        * Native callback that receives the id, the body bytes or null, and the status code for
        * each finished request, whether sync or async; its return value is not used here.
        */
       public native int onHttpRequestExecute(long id,final byte[] buffer,final int code);

      /**
       * With bAsync the request goes to a new HttpRequestTask and the call returns at once.
       * Otherwise the request runs and the native callback is made on the calling thread before
       * this method returns. Exceptions here, including from the synchronous request or callback,
       * are logged and dropped.
       */
      public void sendHttpRequest(long id, String url, String metod, byte[] requestParamBin, boolean bAsync,String contentType, long a_timeOutInSec) 
      {
          try 
          {            
              if (bAsync) 
              {
            	  RequestParams params = new RequestParams(id, url, metod, requestParamBin,contentType,a_timeOutInSec);
            	  // execute returns the task itself, which is the object onPostExecute later looks
            	  // up in mTasksRunning.
            	  AsyncTask<RequestParams, Long, HttpRequestResponse> task = new HttpRequestTask().execute(params);
            	  mTasksRunning.add(task);
              }
              else
              {
                  RequestParams params = new RequestParams(id, url, metod, requestParamBin,contentType, a_timeOutInSec);
                  HttpRequestResponse result = runRequestTask(params);
                  Logger.info("[java http] complete request [" + result.id +"]");  
                  onHttpRequestExecute(Long.parseLong(result.id), result.buffer, result.status_code);
                  // Clearing the field after the callback drops this object's reference to the
                  // body bytes.
                  result.buffer = null;
              }
          } 
          catch (Exception e) 
          {
              Logger.info("[NetDownloader] sendHttpRequest exception: " + e.toString());
          }
          
      }

      /**
       * Maps the active network to NET_INTERFACE_WIFI or NET_INTERFACE_WWAN. A missing manager, no
       * active network, a network that is not connected, any other network type such as Ethernet,
       * and any exception all give NET_INTERFACE_NONE.
       */
      public int isHostAvailable(String url)// url not used
      {  
          try 
          {
              ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
              if (connectivityManager == null)
              {
            	  Logger.error("[java http] isHostAvailable fail: no manager");
            	  return NET_INTERFACE_NONE;
              }

              NetworkInfo info = connectivityManager.getActiveNetworkInfo();
              
              if (info == null)
              {
            	  Logger.error("[java http] isHostAvailable fail: no active network");
            	  return NET_INTERFACE_NONE;
              }
              
              if (!info.isConnected())
              {
                  Logger.info("[java http] network is not connected");
                  return NET_INTERFACE_NONE;
              }

              int type = info.getType();
              
              if (type == ConnectivityManager.TYPE_WIFI) 
              {
              	Logger.info("[java http] detect wifi network");
              	return NET_INTERFACE_WIFI;
              }
              else if (type == ConnectivityManager.TYPE_MOBILE)
              {
              	Logger.info("[java http] detect wwan network");
            	return NET_INTERFACE_WWAN;
              }
              else
              {
              	Logger.info("[java http] detect no network");
              	return NET_INTERFACE_NONE;
              }
          } 
          catch(Exception e)
          {
              Logger.info("[NetDownloader] isHostAvailable excveption: " + e.toString());
              return NET_INTERFACE_NONE;
          }
      }

      /**
       * Counts only asynchronous requests still in mTasksRunning; synchronous ones never enter the
       * list.
       */
      public int getActiveRequestsCount()
      {
    	  return mTasksRunning.size();
      }

      /**
       * Called from onPostExecute before the task is removed, so during the native callback the
       * active count still includes this request.
       */
      public void onRequestExecute(HttpRequestResponse result)
      {
          onHttpRequestExecute(Long.parseLong(result.id), result.buffer, result.status_code);
          result.buffer = null;
      }
      
}
