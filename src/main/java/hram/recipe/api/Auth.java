/*
 * Talks to the recipe site over Apache HttpClient. Each call builds a fresh DefaultHttpClient with
 * browser-compatible cookies and redirects, and shuts it down in finally. The caller's CookieStore
 * is attached through the request context, so a session begun in LogIn is carried into later
 * IsAuthorized and Get calls that share the same store. The three methods are static and keep no
 * state of their own.
 */
package hram.recipe.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class Auth {

	/**
	 * Plain-http start page, fetched to begin or check a session; sign-in posts to the https URL
	 * below.
	 */
	private static final String BASE_URL = "http://www.povarenok.ru";
	private static final String SIGNIN_URL = "https://www.povarenok.ru/login/submit/";
	private static final String USER_AGENT =
		"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/535.1 (KHTML, like Gecko) Chrome/13.0.782.112 Safari/535.1";

	 /**
	  * Returns true only for a 200 response whose first Set-Cookie header contains PHPSESSID. A
	  * missing header makes head null, and the exception is caught below and reported as false.
	  */
	 public static boolean IsAuthorized(CookieStore cookieStore ) {
		 DefaultHttpClient client = new DefaultHttpClient();
		 try {
			 // send a get request to the base url to make sure we're getting valid cookies
			 HttpParams params = client.getParams();
			 HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
			 HttpClientParams.setRedirecting(params, true);

			 HttpContext localContext = new BasicHttpContext();
			 // Cookies the server sets are stored into the caller's store, not into the client's
			 // own store.
			 localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			 HttpGet get = new HttpGet( BASE_URL );
			 HttpResponse response = client.execute(get, localContext);

			 if ( response.getStatusLine().getStatusCode() != 200 ) {
				 return false;
			 }
			 
			 Header head = response.getFirstHeader("Set-Cookie"); 
			 return (head.getValue().contains("PHPSESSID"));			 

		 } catch ( Throwable t ) {
			 return false;
		 }
		 finally {
			 if ( client != null ) {
				 client.getConnectionManager().shutdown();
			 }
		 }
	 }

	/**
	 * Clears the store, opens a session, posts the credentials, and returns the user-specific
	 * subdomain taken from a cookie's domain attribute. Any failure, including a non-200 start
	 * page, a missing session cookie or no usable domain, throws AuthException.
	 */
	public static String LogIn( String inUserName, String inPassword, CookieStore cookieStore )
			throws AuthException {

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// clear old cookies
			cookieStore.clear();

			// get base page first to get cookies (begin session)
			HttpParams params = client.getParams();
			HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
			HttpClientParams.setRedirecting(params, true);

			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			HttpGet get = new HttpGet(BASE_URL);
			HttpResponse response = client.execute(get, localContext);
			
			int statusCode = response.getStatusLine().getStatusCode();			
			if ( statusCode != 200 ) { throw new AuthException(); }
			// The start page body is discarded so the connection is released before the same
			// client sends the POST.
			response.getEntity().consumeContent();

			// post to signin page
			HttpPost post = new HttpPost(SIGNIN_URL);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("backurl", "/"));
			data.add(new BasicNameValuePair("login", inUserName));
			data.add(new BasicNameValuePair("password", inPassword));
			data.add(new BasicNameValuePair("remember", "1"));
			post.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));

			response = client.execute(post, localContext);
			// Sign-in counts as failed unless the response sets a PHPSESSID cookie.
			if (response.getFirstHeader("Set-Cookie") == null ||
					!response.getFirstHeader("Set-Cookie").getValue().contains("PHPSESSID") ) { 
				throw new AuthException(); 
			}

			Header[] headers = response.getHeaders("Set-Cookie");
			for ( Header h : headers ) {
				String[] parts = h.getValue().split(";");
				for ( String v : parts ) {
					String[] pair = v.split("=");
					if ( pair[0].replaceAll("\\s", "").equals("domain") ) {
						String domain = pair[1].replaceAll("\\s", "");
						if (domain.equals(".povarenok.ru") || domain.equals("www.povarenok.ru") ) { continue; }
						String source = pair[1];
						int login_end = source.indexOf(".povarenok.ru");
						if ( login_end != -1 ) {
							domain = source.substring(0, login_end);
							return domain;
						}
					}
				}
			}

			// Reached when no cookie carried a user subdomain.
			throw new AuthException();

		} catch (UnsupportedEncodingException e) {
			throw new AuthException();
		} catch (IOException e) {
			throw new AuthException();
		} finally {
			if ( client != null ) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Fetches a page with the session cookies. It returns null for a non-200 status or an I/O
	 * error and throws AuthException when the response sets no PHPSESSID cookie.
	 */
	public static String Get(String url, CookieStore cookieStore) throws AuthException {

		DefaultHttpClient client = new DefaultHttpClient();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			HttpParams params = client.getParams();
			HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
			HttpClientParams.setRedirecting(params, true);

			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get, localContext);
			if ( response.getStatusLine().getStatusCode() != 200 ) {
				return null;
			}
			Header cookieHeader = response.getFirstHeader("Set-Cookie");
			if (cookieHeader == null || !cookieHeader.getValue().contains("PHPSESSID")) {
				throw new AuthException();
			}
			
			HttpEntity content = response.getEntity();
			InputStream inputStream = content.getContent();
			// Reads the whole body in 512-byte chunks until read returns -1.
			byte[] buffer = new byte[512];
			int readBytes = -1;
			while (true) { 
				readBytes = inputStream.read(buffer);
				if (readBytes == -1)
					break;
				out.write(buffer, 0, readBytes);
			}

			// The body is decoded as windows-1251 no matter what charset the response declares.
			return new String(out.toByteArray(), "windows-1251");

		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if ( client != null ) {
				client.getConnectionManager().shutdown();
			}
	
			if ( out != null ) {
				try { out.close(); } catch ( IOException logOrIgnore ) {}
				out = null;
			}
		}
	}
	
}
