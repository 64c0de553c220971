/*
 * Submits a support request by POSTing a fixed set of URL-encoded form fields to an HTTPS support
 * form through a fixed HTTP proxy, then prints each line of the reply to standard output.
 * Malformed URLs and I/O failures are logged through the plugin's error handler rather than
 * thrown.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SupportRequestSender {
	
	public static void sendSupportRequest( String[] args ) 
	{
		try {
			URL url = new URL("https://www.support.example/supportform/");
			// The connection is opened through the given HTTP proxy rather than directly.
			URLConnection connection = url.openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.103.1", 8080)));
			
			// Bounds connection setup and each read of the response.
			connection.setConnectTimeout( 30000 ); // 30 sec
			connection.setReadTimeout( 30000 ); // 30 sec
			
			// The cast holds because the URL is HTTPS, whose connection is an HttpURLConnection.
			HttpURLConnection http = (HttpURLConnection)connection;
			http.setRequestMethod("POST");
			connection.setDoInput (true);
			// Output must be enabled before connect so that getOutputStream is allowed.
			connection.setDoOutput (true);
			connection.connect();

			String name = "Jane Doe";
			String organization = "Example Corp";
			String email = "jane.doe@mail.example";
			String product = "6.0.0.200702031122";
			String orderno = "11223345";
			String question = "Just a test";
			
			PrintWriter wr = new PrintWriter( connection.getOutputStream() );
			StringBuilder sbuf = new StringBuilder();
			// Each value is URL-encoded as UTF-8 and the pairs are joined with '&'; the last pair
			// has none, which gives a standard form body.
			sbuf.append("fullname=").append( URLEncoder.encode(name, "UTF-8") ).append("&");
			wr.print(sbuf.toString());
			sbuf = new StringBuilder();
			sbuf.append("organization=").append( URLEncoder.encode(organization, "UTF-8") ).append("&");
			wr.print(sbuf.toString());
			sbuf = new StringBuilder();
			sbuf.append("email=").append( URLEncoder.encode(email, "UTF-8") ).append("&");
			wr.print(sbuf.toString());
			sbuf = new StringBuilder();
			sbuf.append("product=").append( URLEncoder.encode(product, "UTF-8") ).append("&");
			wr.print(sbuf.toString());
			sbuf = new StringBuilder();
			sbuf.append("orderno=").append( URLEncoder.encode(orderno, "UTF-8") ).append("&");
			wr.print(sbuf.toString());
			sbuf = new StringBuilder();
			sbuf.append("question=").append( URLEncoder.encode(question, "UTF-8") );
			wr.print(sbuf.toString());
			wr.flush();
			// Closing the writer finishes the body before the response is read.
			wr.close();
			
			// Get the response
			BufferedReader rd = null;
			try {
				rd = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				String str = null;
				while ((str = rd.readLine()) != null) 
				{
					System.out.println(str);
				}
			} finally {
				// Runs even if reading fails, closing the reader and dropping the connection.
				if (rd != null) {
					rd.close();
				}
				http.disconnect();
			}
			
		} catch (MalformedURLException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} 
	}

}
