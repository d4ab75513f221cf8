/*
 * Performs HTTP GET and POST requests through short-lived AndroidHttpClient instances and returns
 * the response as a string, a file on disk or a decoded bitmap, or hands it to a Callback from a
 * new thread. Every request method gets a client from getAndroidHttpClient, which applies the
 * instance timeout, then enables redirects, applies the network proxy through setProxyIfNecessary
 * when not on Wi-Fi, executes the request and closes the client in finally. Response bodies are
 * read through getEntityContent, which unwraps gzip-encoded entities before they become text, a
 * file or a bitmap. Synchronous methods catch every exception and return null or false, while
 * asynchronous ones pass failures to Callback.onFailure. Cookie headers are built from a map by
 * getTokenCookie.
 */
package com.dormetix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.http.AndroidHttpClient;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

/**
 * Wrapper of {@link Context} to perform HTTP requests. You can perform the HTTP
 * request synchronously or asynchronously.
 */
public class Http {
 final private static String TAG = Constant.TAG_PREFIX + ".Http";

 /**
  * One shared immutable header instance, added by the GET methods only; the matching decompression
  * happens in getEntityContent for any response.
  */
 final private static Header HEADER_GZIP = new BasicHeader("Accept-Encoding", "gzip");

 public static final String HAEDER_COOKIE = "Cookie";

 private static final String DEFAULT_ENCODING = "UTF-8";

 public static final int STATUS_OK = 200;

 /**
  * Used only to look up the connectivity service and the system proxy settings in
  * setProxyIfNecessary.
  */
 private  final Context mContext;

 /**
  * Held in milliseconds; zero or a negative value leaves the client's own connect and read
  * timeouts in place.
  */
 private final int mTimeout;

 public static final String USER_AGENT = "hola-launcher";

 /**
  * Passes a timeout of 0, so getAndroidHttpClient sets no explicit timeouts.
  */
 public Http(Context context) {
  this(context, 0);
 }

 /**
  * The timeout is given in seconds and stored as milliseconds; for example 15 becomes 15000, used
  * for both the connect and the read timeout.
  */
 public Http(Context context, int timeout) {
  super();
  mContext = context;
  mTimeout = timeout * 1000;
 }

 /**
  * Returns at once and runs the request on a new thread for each call. onSuccess receives every
  * status code with the body, including non-200 codes, and any exception goes to onFailure; both
  * run on the worker thread, and a null callback is allowed. If the response has no status line,
  * neither callback method is called.
  */
 public void get(final String url, final Map<String, String> cookieMap,
   final Callback<String> callback) {
  Logger.d(TAG, "Perform HTTP GET request. URL: " + url);

  // The body has to be read inside the handler because execute runs it before returning, and the
  // client is closed in finally right after that.
  final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
   @Override
   public String handleResponse(HttpResponse response) throws IOException {
    StatusLine statusLine = response.getStatusLine();
    if (statusLine == null) {
     return null;
    }
    int status = statusLine.getStatusCode();
    String content = retrieveContent(response);
    Logger.d(TAG, "status: " + status + ", content: " + content);
    if (callback != null) {
     callback.onSuccess(status, content);
    }
    return content;
   }
  };

  new Thread() {
   @Override
   public void run() {
    AndroidHttpClient client = null;

    try {
     client = getAndroidHttpClient();
     HttpClientParams.setRedirecting(client.getParams(), true);
     HttpUriRequest req = new HttpGet(url);
     setProxyIfNecessary(req);

     req.addHeader(HEADER_GZIP);
     if (cookieMap != null) {
      req.addHeader(HAEDER_COOKIE, getTokenCookie(cookieMap));
     }
     client.execute(req, responseHandler);
    } catch (ClientProtocolException e) {
     Logger.e(TAG, "HTTP protocol error.", e);
     if (callback != null) {
      callback.onFailure(e);
     }
    } catch (IOException e) {
     Logger.e(TAG, "Perform GET request failed.", e);
     if (callback != null) {
      callback.onFailure(e);
     }
    } catch (Throwable e) {
     Logger.e(TAG, "Unexpected exception has thrown.", e);
     if (callback != null) {
      callback.onFailure(e);
     }
    } finally {
     // Errors from close are ignored so that they cannot hide the outcome that was already
     // delivered to the callback.
     try {
      if (client != null) {
       client.close();
      }
     } catch (Exception e2) {
     }
    }
   }
  }.start();
 }

 /**
  * Blocks the calling thread until the body is read. It returns the body only for status 200, and
  * null for a missing status line, any other status or any exception.
  */
 public String get(String url, Map<String, String> cookieMap) {
  Logger.d(TAG, "Perform HTTP GET request. URL: " + url);

  AndroidHttpClient client = null;
  try {
   client = getAndroidHttpClient();
   HttpClientParams.setRedirecting(client.getParams(), true);
   HttpUriRequest req = new HttpGet(url);

   //config proxy
   setProxyIfNecessary(req);

   //config header
   req.addHeader(HEADER_GZIP);
   if (cookieMap != null) {
    req.addHeader(HAEDER_COOKIE, getTokenCookie(cookieMap));
   }

   //execute
   HttpResponse response = client.execute(req);
   StatusLine statusLine = response.getStatusLine();
   if (statusLine == null) {
    Logger.e(TAG, "No status from response");
    return null;
   }
   int status = statusLine.getStatusCode();
   if (status != STATUS_OK) {
    Logger.e(TAG, "Status Code is invalid: " + status);
    return null;
   }
   String content = retrieveContent(response);
   Logger.d(TAG, "status: " + status + ", content: " + content);

   return content;
  } catch (ClientProtocolException e) {
   Logger.e(TAG, "HTTP protocol error.", e);
  } catch (IOException e) {
   Logger.e(TAG, "Perform GET request failed.", e);
  } catch (Throwable e) {
   Logger.e(TAG, "Unexpected exception has thrown.", e);
  } finally {
   try {
    if (client != null) {
     client.close();
    }
   } catch (Exception e2) {
   }
  }
  return null;
 }

 /**
  * 
  * @param url
  * @param params key-value pairs
  * @param bodyEntity http body. If non-null body entity, fileMap will be
  *  ignored
  * @param fileMap If non-empty fileMap, make a multipart form.
  * @param retrieveContent whether retrieve http body
  * @param objStatus (output) array whose first element stores the response status code
  * @param responseHeaders a map to store response headers
  * @return response body string 
  */
 public String post(String url, List<NameValuePair> params,
   HttpEntity bodyEntity, Map<String, File> fileMap, boolean retrieveContent,
   int[] objStatus, Map<String, String> responseHeaders) {
  Logger.d(TAG, "Perform HTTP POST request. URL: " + url);

  AndroidHttpClient client = null;
  try {
   client = getAndroidHttpClient();
   HttpClientParams.setRedirecting(client.getParams(), true);
   HttpPost req = new HttpPost(url);
   // The body is chosen in this order: a given bodyEntity, then a multipart form when fileMap has
   // entries, then a URL-encoded form from params, otherwise no body. This overload sends neither
   // cookies nor the gzip request header.
   if (bodyEntity != null) {
    //config body entity
    req.setEntity(bodyEntity);
   } else if (fileMap != null && fileMap.size() > 0) {
    //multipart
    List<Part> partList = new ArrayList<Part>();
    for (Map.Entry<String, File> file : fileMap.entrySet()) {
     // Each file part is named by its map key, and all file parts come before the string parts
     // built from params.
     partList.add(new FilePart(file.getKey(), file.getValue()));
    }
    if (params != null) {
     for (NameValuePair pair : params) {
      partList.add(new StringPart(pair.getName(), pair.getValue(),
        DEFAULT_ENCODING));
     }
    }
    MultipartEntity multipartEntity = new MultipartEntity(
      partList.toArray(new Part[0]));
    req.setEntity(multipartEntity);
   } else if (params != null) {
    //common form
    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
      DEFAULT_ENCODING);
    req.setEntity(entity);
   }

   //config proxy if necessary
   setProxyIfNecessary(req);
   
   //execute
   HttpResponse response = client.execute(req);
   
   //headers
   if (responseHeaders != null) {
    // put overwrites earlier entries, so when a header name such as Set-Cookie repeats, only its
    // last value is kept.
    for (Header header : response.getAllHeaders()) {
     responseHeaders.put(header.getName(), header.getValue());
    }
   }
   //status code
   StatusLine statusLine = response.getStatusLine();
   if (statusLine == null) {
    Logger.e(TAG, "No status from response");
    return null;
   }
   int status = statusLine.getStatusCode();
   // The status is stored before it is checked, so callers also see codes that make this method
   // return null.
   if (objStatus != null && objStatus.length > 0) {
    objStatus[0] = status;
   }
   if (status != STATUS_OK
     && (objStatus == null || status != 0)) {
    Logger.e(TAG, "Status Code is invalid: " + status);
    return null;
   }
   //body
   if (retrieveContent) {
    String content = retrieveContent(response);
    Logger.d(TAG, "status: " + status + ", content: " + content);
    return content;
   } else {
    // An empty string rather than null, so callers can tell a successful request without a read
    // body from a failure, which returns null.
    return "";
   }
  } catch (ClientProtocolException e) {
   Logger.e(TAG, "HTTP protocol error.", e);
  } catch (IOException e) {
   Logger.e(TAG, "Perform GET request failed.", e);
  } catch (Throwable e) {
   Logger.e(TAG, "Unexpected exception has thrown.", e);
  } finally {
   try {
    if (client != null) {
     client.close();
    }
   } catch (Exception e2) {
   }
  }
  return null;
 }
 
 /**
  * URL-encoded form post with no raw entity, no files and no capture of response headers.
  */
 public String post(String url, List<NameValuePair> params,
   boolean retrieveContent, int[] objStatus) {
  return post(url, params, null, null, retrieveContent, objStatus, null);
 }

 public String post(String url, List<NameValuePair> params,
   boolean retrieveContent, int[] objStatus,
   Map<String, String> responseHeaders) {
  return post(url, params, null, null, retrieveContent, objStatus,
    responseHeaders);
 }

 
 /**
  * Sends a caller-built entity as the body, and the params and files arguments are not used.
  */
 public String post(String url, HttpEntity entity, boolean retrieveContent,
   int[] objStatus, Map<String, String> responseHeaders) {
  return post(url, null, entity, null, retrieveContent, objStatus,
    responseHeaders);
 }

 /**
  * Params are sent URL-encoded, or as string parts after the file parts when fileMap has entries.
  * Unlike the synchronous post, cookies from cookieMap are sent, but there is no option for a raw
  * entity.
  */
 public void post(final String url, final List<NameValuePair> params, final Map<String, String> cookieMap,
   final Map<String, File> fileMap, final Callback<String> callback) {
  Logger.d(TAG, "Perform HTTP POST request. URL: " + url);

  final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
   @Override
   public String handleResponse(HttpResponse response) throws IOException {
    StatusLine statusLine = response.getStatusLine();
    if (statusLine == null) {
     return null;
    }
    int status = statusLine.getStatusCode();
    String content = retrieveContent(response);
    Logger.d(TAG, "status: " + status + ", content: " + content);
    if (callback != null) {
     callback.onSuccess(status, content);
    }
    return content;
   }
  };

  // Unlike the async GET, no gzip Accept-Encoding header is sent. As there, onSuccess gets every
  // status and failures go to onFailure, both on the worker thread.
  new Thread() {
   @Override
   public void run() {
    AndroidHttpClient client = null;

    try {
     client = getAndroidHttpClient();
     HttpClientParams.setRedirecting(client.getParams(), true);
     HttpPost req = new HttpPost(url);
     if (fileMap != null && fileMap.size() > 0) {
      //multipart
      List<Part> partList = new ArrayList<Part>();
      for (Map.Entry<String, File> file : fileMap.entrySet()) {
       partList.add(new FilePart(file.getKey(), file.getValue()));
      }
      if (params != null) {
       for (NameValuePair pair : params) {
        partList.add(new StringPart(pair.getName(), pair.getValue(),
          DEFAULT_ENCODING));
       }
      }
      MultipartEntity entity = new MultipartEntity(
        partList.toArray(new Part[0]));
      req.setEntity(entity);
     } else if (params != null) {
      UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
        DEFAULT_ENCODING);
      req.setEntity(entity);
     }
     setProxyIfNecessary(req);
     if (cookieMap != null) {
      req.addHeader(HAEDER_COOKIE, getTokenCookie(cookieMap));
     }
     client.execute(req, responseHandler);
    } catch (ClientProtocolException e) {
     Logger.e(TAG, "HTTP protocol error.", e);
     if (callback != null) {
      callback.onFailure(e);
     }
    } catch (IOException e) {
     Logger.e(TAG, "Perform GET request failed.", e);
     if (callback != null) {
      callback.onFailure(e);
     }
    } catch (Throwable e) {
     Logger.e(TAG, "Unexpected exception has thrown.", e);
     if (callback != null) {
      callback.onFailure(e);
     }
    } finally {
     try {
      if (client != null) {
       client.close();
      }
     } catch (Exception e2) {
     }
    }
   }
  }.start();
 }

 /**
  * Creates a new client on every call, so each request method must close it. Timeouts are set only
  * when positive, and any error while setting them is ignored, which leaves the defaults.
  */
 private AndroidHttpClient getAndroidHttpClient() {
  AndroidHttpClient client = AndroidHttpClient.newInstance(USER_AGENT);
  if (mTimeout > 0) {
   try {
    //connect timeout
    HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout);
    //data readin timeout
    HttpConnectionParams.setSoTimeout(client.getParams(), mTimeout);
   } catch (Throwable e) {
   }
  }
  return client;
 }
 
 /**
  * Downloads without a size limit, because -1 turns the length check off.
  */
 public boolean get(String url, Map<String, String> cookieMap, File target) {
  return get(url, cookieMap, target, -1);
 }
 
 /**
  * HTTP GET and download response body to target
  * @param url
  * @param cookieMap
  * @param target target file
  * @param maxFileLen <p>Max allowed file length. If the declared content
  *  length exceeds <code>maxFileLen</code>, nothing is downloaded</p>.
  *  <code>maxFileLen</code> &lt;= 0 means none max limited. Default value is -1.
  * @return whether download file successfully.    
  */
 public boolean get(String url, Map<String, String> cookieMap, File target,
   int maxFileLen) {
  Logger.d(TAG, "Perform HTTP GET request. URL: " + url);

  AndroidHttpClient client = null;
  try {
   client = getAndroidHttpClient();
   HttpClientParams.setRedirecting(client.getParams(), true);
   HttpUriRequest req = new HttpGet(url);

   //config proxy
   setProxyIfNecessary(req);

   //config header
   req.addHeader(HEADER_GZIP);
   if (cookieMap != null) {
    req.addHeader(HAEDER_COOKIE, getTokenCookie(cookieMap));
   }

   //execute
   HttpResponse response = client.execute(req);
   StatusLine statusLine = response.getStatusLine();
   if (statusLine == null) {
    return false;
   }
   int status = statusLine.getStatusCode();
   if (status != STATUS_OK) {
    return false;
   }
   try {
    // getContentLength is negative when the length is not declared, for example on a chunked
    // response, so such bodies are downloaded whatever their size. With maxFileLen 1000 and a
    // declared 2048, the method returns false and writes nothing.
    if (maxFileLen > 0) {
     HttpEntity httpEntity = response.getEntity();
     long len = httpEntity.getContentLength();
     if (len > maxFileLen) {
      return false;
     }
    }
    writeToFile(response, target);
   } catch (IOException e) {
    // Deletes the partly written target, along with any file that already had that name, so that
    // no truncated file is left behind.
    if (target != null && target.exists()) {
     target.delete();
    }
    return false;
   }
   Logger.d(TAG, "status: " + status + ", target: " + target);

   return true;
  } catch (ClientProtocolException e) {
   Logger.e(TAG, "HTTP protocol error.", e);
  } catch (IOException e) {
   Logger.e(TAG, "Perform GET request failed.", e);
  } catch (Throwable e) {
   Logger.e(TAG, "Unexpected exception has thrown.", e);
  } finally {
   try {
    if (client != null) {
     client.close();
    }
   } catch (Exception e2) {
   }
  }
  return false;
 }

 /**
  * Only changes the request when the active network is not Wi-Fi and the system reports both a
  * proxy host and a port that is not negative. The proxy is set on the request's params, so it
  * applies to this request alone.
  */
 private void setProxyIfNecessary(HttpUriRequest req) {
  final ConnectivityManager connectivity = (ConnectivityManager) mContext
    .getSystemService(Context.CONNECTIVITY_SERVICE);

  final NetworkInfo activeInfo = connectivity == null ? null
    : connectivity.getActiveNetworkInfo();

  if (activeInfo != null
    && activeInfo.getType() != ConnectivityManager.TYPE_WIFI) {
   //set-by-network proxy
   String host = Proxy.getHost(mContext);
   if (host == null) {
    return;
   }
   int port = Proxy.getPort(mContext);
   if (port < 0) {
    return;
   }
   HttpHost proxy = new HttpHost(host, port);
   ConnRouteParams.setDefaultProxy(req.getParams(), proxy);
  }
 }

 /**
  * The result of mkdirs is not checked; a directory that could not be made shows up as copyToFile
  * returning false, which deletes the target and throws IOException. The input stream is closed on
  * every path.
  */
 private static void writeToFile(HttpResponse response, File target) throws IOException {
  InputStream instream = null;
  try {
   instream = getEntityContent(response);
   File parentFile = target.getParentFile();
   if (parentFile != null && !parentFile.exists()) {
    parentFile.mkdirs();
   }
   if (!android.os.FileUtils.copyToFile(instream, target)) {
    if (target != null && target.exists()) {
     target.delete();
    }
    throw new IOException("Failed to write " + target);
   }
  } finally {
   if (instream != null) {
    instream.close();
   }
  }
 }

 /**
  * Retrieve content of HttpResponse in string type.
  */
 public static String retrieveContent(HttpResponse response) throws IOException {
  // Reads the whole body into memory as a single string.
  return inputStreamToString(getEntityContent(response));
 }

 /**
  * Retrieve instream from response entity, ungzipped when the entity is
  * gzip encoded.
  */
 private static InputStream getEntityContent(HttpResponse response) throws IOException {
  // Unwraps the body when Content-Encoding lists gzip, which can happen for POST responses too,
  // even though only the GET methods ask for gzip.
  HttpEntity entity = response.getEntity();
  //support GZIP compressed content
  Header header = entity.getContentEncoding();
  if (containsValue(header, "gzip")) {
   return AndroidHttpClient.getUngzippedContent(entity);
  } else {
   return entity.getContent();
  }
 }

 /**
  * Convert from <code>InputStream</code> to string
  */
 private static String inputStreamToString(InputStream instream) throws IOException {
  // The reader is built without a charset, so bytes are decoded with the platform default charset,
  // not DEFAULT_ENCODING.
  BufferedReader reader = null;
  try {
   reader = new BufferedReader(new InputStreamReader(
     instream));
   StringBuilder builder = new StringBuilder();
   String line;
   // readLine strips line terminators, and lines are rejoined with a single '\n'. For example,
   // "a\r\nb\n" becomes "a\nb": a trailing terminator is lost.
   while ((line = reader.readLine()) != null) {
    if (builder.length() != 0) {
     builder.append('\n');
    }
    builder.append(line);
   }
   return builder.toString();
  } finally {
   if (reader != null) {
    reader.close();
   }
  }
 }

 /**
  * Compares element names exactly and with case: "gzip, deflate" gives the elements gzip and
  * deflate and matches, while "GZIP" does not. A null header or value gives false.
  */
 private static boolean containsValue(Header header, String value) {
  if (header != null && value != null) {
   for (HeaderElement element : header.getElements()) {
    if (value.equals(element.getName())) {
     return true;
    }
   }
  }
  return false;
 }

 /**
  * Decodes without a size limit, because -1 turns the length check off.
  */
 public Bitmap get(final String url, final Map<String, String> cookieMap,
   final boolean lowQualityFlag) {
  return get(url, cookieMap, lowQualityFlag, -1);
 }

 /**
  * HTTP GET and decode the response body as a bitmap. With
  * <code>lowQualityFlag</code>, the image is decoded as RGB_565 and skipped
  * when its declared length exceeds a positive <code>maxLen</code>.
  */
 public Bitmap get(final String url, final Map<String, String> cookieMap,
   final boolean lowQualityFlag, int maxLen) {
  Logger.d(TAG, "Perform HTTP GET request. URL: " + url);

  AndroidHttpClient client = null;
  try {
   client = getAndroidHttpClient();
   HttpClientParams.setRedirecting(client.getParams(), true);
   HttpUriRequest req = new HttpGet(url);

   //config proxy
   setProxyIfNecessary(req);

   //config header
   req.addHeader(HEADER_GZIP);
   if (cookieMap != null) {
    req.addHeader(HAEDER_COOKIE, getTokenCookie(cookieMap));
   }

   //execute
   HttpResponse response = client.execute(req);
   StatusLine statusLine = response.getStatusLine();
   if (statusLine == null) {
    return null;
   }
   int status = statusLine.getStatusCode();
   if (status != STATUS_OK) {
    return null;
   }
   // The body stream is opened before the length check, so a skipped image returns null without
   // reading the stream.
   InputStream instream = getEntityContent(response);
   Bitmap bitmap = null;
   try {
    BitmapFactory.Options opts = null;
    if (lowQualityFlag) {
     opts = new BitmapFactory.Options();
     if (maxLen > 0) {
      HttpEntity entity = response.getEntity();
      long length = entity.getContentLength();
      if (length > maxLen) {
       //skip this image
       return null;
      }
     }
     opts.inPurgeable = true;
     opts.inPreferredConfig = Bitmap.Config.RGB_565;
     opts.inDither = false;
     opts.inInputShareable = true;
    }
    bitmap = opts == null ? BitmapFactory.decodeStream(instream) : BitmapFactory
      .decodeStream(instream, null, opts);
   } catch (OutOfMemoryError e) {
    // Running out of memory while decoding makes the method return null instead of letting the
    // error escape.
    bitmap = null;
   }
   return bitmap;
  } catch (ClientProtocolException e) {
   Logger.e(TAG, "HTTP protocol error.", e);
  } catch (IOException e) {
   Logger.e(TAG, "Perform GET request failed.", e);
  } catch (Throwable e) {
   Logger.e(TAG, "Unexpected exception has thrown.", e);
  } finally {
   try {
    if (client != null) {
     client.close();
    }
   } catch (Exception e2) {
   }
  }
  return null;
 }

 /**
  * Each entry with a non-empty key becomes ";key=value", so the result starts with ";" and an
  * empty or null map gives "". For example, {t: "a b", id: "a b"} gives ";t=a b;id=a+b", in the
  * map's iteration order. A null value under any other key makes URLEncoder throw; the exception
  * is logged, and the pairs built before it are returned.
  */
 public static String getTokenCookie(Map<String, String> cookieMap) {
  StringBuilder cookie = new StringBuilder();
  try {
   if (cookieMap != null) {
    for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
     String key = entry.getKey();
     if (key == null || key.equals("")) {
      continue;
     }
     // "q" and "t" values are appended without URL encoding
     if (key.toLowerCase().equals("q") || key.toLowerCase().equals("t")) {
      cookie.append(";").append(key).append("=").append(entry.getValue());
     } else {
      cookie.append(";").append(entry.getKey()).append("=")
        .append(URLEncoder.encode(entry.getValue(), DEFAULT_ENCODING));
     }
    }

   }
  } catch (Exception e) {
   Logger.e(TAG, e.getMessage(), e);
  }
  return cookie.toString();
 }

 /**
  * Keeps only the protocol, "://" and the host, and drops any port, path and query. Input that
  * cannot be parsed as a URL is returned unchanged.
  */
 public static String getHttpRoot(String url) {
  try {
   URL parsedUrl = new URL(url);
   return parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
  } catch (Exception e) {
   return url;
  }
 }

 
 /**
  * Receives the results of the asynchronous get and post on their worker threads: onSuccess with
  * the status code and body for any status, and onFailure with the exception that ended the
  * request.
  */
 public interface Callback<T> {
  public void onSuccess(int statusCode, T data);

  public void onFailure(Throwable e);
 }
}
