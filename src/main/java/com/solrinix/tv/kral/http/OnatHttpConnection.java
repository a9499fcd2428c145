/*
 * Runs one HTTP request per instance, either on the caller's thread through sendSyncRequest or on
 * its own thread through sendASyncRequest, whose run method does the work and then calls the
 * delegate. Each step (building the URL, opening the connection, writing an optional POST body,
 * reading the reply) records failures as a text error in an OnatHttpResponse rather than throwing,
 * so callers check getResponseError. A 200 reply body is read byte by byte into memory while
 * progress is reported to the delegate, and cancel stops that loop. A static block installs a
 * process-wide Authenticator and CookieManager when the class first loads.
 */
package com.solrinix.tv.kral.http;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

@TargetApi (Build.VERSION_CODES.GINGERBREAD)
public class OnatHttpConnection extends Thread {

    private static final String HEADER_CONTENTTYPE = "Content-Type";
    private static final String HEADER_USERAGENT = "User-Agent";
    private static final String HEADER_CONTENTLENGTH = "Content-Length";
	public static final String POST = "POST";
    public static final String GET = "GET";
    // Returned by the process-wide Authenticator below whenever any HttpURLConnection in the app
    // is challenged for credentials.
    public static final String httpUsername = "YOUR_HTTP_USERNAME";
    public static final String httpPassword = "YOUR_HTTP_PASSWORD";
    // Starting size of the body buffer, 51200 bytes; it grows as needed.
    private static final int RESPONSE_INITIAL_CAPACITY = 50*1024;
    // Progress is reported only after more than 30720 bytes have arrived since the last report.
    private static final int INFORM_CAP = 30*1024;

    // Set by run before the delegate is called; a sync call never sets it.
    private boolean isFinished;

    boolean cancelConnection = false;

	OnatHttpConnectionInterface delegate = null;

    public static interface OnatHttpConnectionInterface {
		void HttpConnectionCompleted(OnatHttpConnection httpConn,OnatHttpResponse resp);
        void HttpConnectionDownloadedBytes (OnatHttpConnection httpConn, int downloaded, int total);
	}
	
	OnatHttpRequest request = null;

	static {

        // setDefault replaces the authenticator for every connection in the process, not just this
        // class's.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(httpUsername, httpPassword.toCharArray());
            }
        });

        // Installed only above Froyo; it keeps cookies in memory so later requests send them back.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
        }
	}
	
	public OnatHttpConnection() {
		delegate = null;
        isFinished = false;
	}
	
	public OnatHttpConnection(OnatHttpConnectionInterface del) {
		delegate = del;
        isFinished = false;
	}

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public OnatHttpRequest getRequest() {
		return request;
	}

	// Each instance is a Thread, so it can be started only once; a second call throws
	// IllegalThreadStateException.
	public void sendASyncRequest (OnatHttpRequest req){
		request = req;
		start();
	}
	
	public OnatHttpResponse sendSyncRequest (OnatHttpRequest req){
		return sendHttpSyncRequest(req);
	}
	
	// Always returns a response. Errors are prefixed with the failing step, such as "createURL::"
	// or "openConnection::", or read "response code = 404" for a non-200 status.
	private OnatHttpResponse sendHttpSyncRequest (OnatHttpRequest req){
		OnatHttpResponse resp = new OnatHttpResponse();
		resp.setResponseEncoding(req.getRequestEncoding());
		
		if (req != null) {
			URL url = null;
			try {
				url = new URL(req.getRequestUrl());
            } catch (MalformedURLException e1) {
                if (e1 != null) {
                    if (e1.getMessage() != null) {
                        resp.setResponseError("createURL::"+ e1.getMessage());
                        e1.printStackTrace();
                    }
                }
            } catch (Exception ex) {
				if (ex != null) {
					if (ex.getMessage() != null) {
						resp.setResponseError("createURL::" + ex.getMessage());
					}
				}
			}
			
			HttpURLConnection connection = null;
			// If the URL could not be built, the remaining steps are skipped and the response
			// keeps the createURL error.
			if (url != null) {

				try {
					connection = (HttpURLConnection) url.openConnection();
                    // The timeout from the request applies only to connecting.
                    connection.setConnectTimeout(req.getRequestTimeOut());
                } catch (IOException e1) {
					resp.setResponseError("openConnection::"+ e1.getMessage());
					e1.printStackTrace();
				} catch (Exception ex) {
					if (ex != null) {
						if (ex.getMessage() != null) {
							resp.setResponseError("openConnection::"+ ex.getMessage());
						}
					}
				}
				
			}
			
			if (connection != null) {

				String requestType = req.getContentType();

                connection.setRequestProperty(HEADER_USERAGENT, "Sample Android Client v.1.00");


                connection.setRequestProperty(HEADER_CONTENTTYPE, requestType);
				
				// Custom headers are set after the defaults, so one named User-Agent or
				// Content-Type replaces the value set above.
				if (req.getHttpHeaders() != null) {
					HashMap<String, String> headers = req.getHttpHeaders();
					int count = headers.size();
					ArrayList<String> keys = new ArrayList<String>(headers.keySet());
					for (int i=0;i<count; i++) {
						String key = keys.get(i);
						String value = headers.get(key);
						connection.setRequestProperty(key, value);
					}
				}
				
				
				// A body is sent only for POST with non-null data; for example, 12 bytes set
				// Content-Length to "12" and use fixed-length streaming mode.
				if (req.getRequestType().equals(POST)) {
					byte[] sendData = req.getRequestPostData();
					if (sendData != null) {
                        String contentLength = Integer.toString(sendData.length);
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setFixedLengthStreamingMode(sendData.length);
                        connection.setRequestProperty(HEADER_CONTENTLENGTH, contentLength);
                        try {
                            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                            writeStream(out , sendData);
                        } catch (Exception e) {
                            if (e.getLocalizedMessage() != null) {
                                resp.setResponseError(e.getLocalizedMessage());
                            }
                        }
					}

				}

                try {
					// Sends the request if it has not been sent yet, then reads the status line.
					int status = connection.getResponseCode();


					
					if (status == HttpURLConnection.HTTP_OK) {
						resp.setResponseType(connection.getContentType());
						InputStream inputStream = connection.getInputStream();
						BufferedInputStream bufferedInput = new BufferedInputStream(	inputStream);

                        int bytesRead = 0;
                        // -1 when the server gives no length; it is passed to the delegate
                        // unchanged.
                        int total = connection.getContentLength();
                        int dowloaded = 0;

                        long current = System.currentTimeMillis();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream(RESPONSE_INITIAL_CAPACITY);
						int data = bufferedInput.read();
						while (data != -1) {
							baos.write(data);
                            bytesRead++;

                            dowloaded++;
                            // report progress at most every 120 ms once enough data has arrived
                            if (Math.abs((System.currentTimeMillis() - current)) > 120 && dowloaded > INFORM_CAP && delegate != null)  {
                                delegate.HttpConnectionDownloadedBytes(this, dowloaded,total);
                                current = System.currentTimeMillis();
                                dowloaded = 0;

                            }

                            if (cancelConnection) {
                                break;
                            }

							data = bufferedInput.read();
						}
                        // A cancelled download discards the partial body, so responseData stays
                        // null.
                        if (!cancelConnection) {
                            resp.setResponseData(baos.toByteArray());
                            // Clears any error recorded earlier, such as from writing the POST
                            // body, once a full 200 body has been read.
                            resp.setResponseError(null);
                        }
                        else {
                            resp.setResponseError("Download Cancelled by Interrupt");
                        }

					} else {
						resp.setResponseError("response code = "+ status );
					}

                } catch (Exception e) {
					if (e != null) {
						if (e.getLocalizedMessage() != null) {
							resp.setResponseError(e.getLocalizedMessage());
						}
					}

				} finally{
						// Runs after success or failure, so the connection is always released.
						connection.disconnect();
				}
				
			}
			
			
		}
		return resp;
	}
	
	// Closes the stream after writing, so it is used once per request.
	private void writeStream(OutputStream out, byte[] data) throws IOException {
		if (data != null) {
			out.write(data);
			out.flush();
			out.close();
		}

	}
	
	// Runs on this connection's own thread, and the delegate is called on that thread, so UI
	// callers must post their work back to the UI thread.
	@Override
	public void run(){
		OnatHttpResponse resp = sendSyncRequest(request);
        setFinished(true);
		if (delegate != null){
			delegate.HttpConnectionCompleted(this, resp);
		}
	}

    // Only takes effect inside the body read loop; before the body starts arriving it has no
    // effect.
    public void cancel () {
        this.cancelConnection = true;
    }

}
