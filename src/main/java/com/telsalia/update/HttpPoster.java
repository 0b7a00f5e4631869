/*
 * Sends a form-encoded HTTP POST on a new thread and returns the response body as text. The
 * caller's thread waits on a FutureTask until the worker finishes, so the call blocks. Connect and
 * read timeouts are 8 seconds each. All callers share one eager singleton.
 */
package com.telsalia.update;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

//to http.post
public class HttpPoster {
	
	/**
	 * Created once when the class loads; getInstance always returns this same object.
	 */
	private static HttpPoster  instance = new HttpPoster();
	
	public static HttpPoster getInstance(){
		return instance;
	}
	

    /**
     * Returns the body lines joined without separators, an empty string when the status isn't 200
     * or the request throws, and null only if task.get itself fails.
     */
    protected String post(final String url, final Map<String, String> params) {
		final StringBuilder result = new StringBuilder();
		
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws IOException {
				 HttpURLConnection connection = null;
			        BufferedReader reader = null;
			        try {
			            URL u = new URL(url);

			            connection = (HttpURLConnection) u.openConnection();
			            connection.setRequestMethod("POST");
			            connection.setConnectTimeout(8 * 1000);
			            connection.setReadTimeout(8 * 1000);
			            connection.setDoOutput(true);
			            connection.setDoInput(true);
			            connection.setUseCaches(false);
			            connection.setInstanceFollowRedirects(true);
			            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			            // 发送post请求参数
			            StringBuilder builder=new StringBuilder();
			            // Each pair becomes key=encodedValue&, so {a: "x y"} yields "a=x+y&" in
			            // the map's key order; only values are URL-encoded.
			            for(String key : params.keySet()){
			            	builder.append(key+"="+URLEncoder.encode(params.get(key), "UTF-8")+"&");
			            }
			            out.writeBytes(builder.toString());
			            out.flush();
			            out.close(); // flush and close
			           
			            // Only a 200 response reads a body; a 500 prints a message and any other
			            // status leaves the result empty.
			            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			                InputStream in = connection.getInputStream();
			                reader = new BufferedReader(new InputStreamReader(in));
			                String strRead;

			                // readLine drops line terminators, so a body of "a\nb" comes back as
			                // "ab".
			                while ((strRead = reader.readLine()) != null) {
			                	result.append(strRead);
			                	
			                }
			            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			                System.out.println("服务器错误");
			            }

			        } catch (Exception e) {
			            e.printStackTrace();
			        } finally {
			            // Runs even after the catch above, so the reader and connection are
			            // released on failure too.
			            if (reader != null) reader.close();
			            if (connection != null) connection.disconnect();
			        }

			        return result.toString();
			 
			}
        });
        new Thread(task).start();
      
        String data = null;
		try {
			// Blocks until call returns; call catches its own exceptions, so failures usually
			// surface as an empty string rather than here.
			data = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
    }

}
