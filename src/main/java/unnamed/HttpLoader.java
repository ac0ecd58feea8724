package unnamed;

import Main.Minuet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

/**
 * This class is responsible for opening HTTP connections and streams.
 */
public class HttpLoader implements Listener {
	/** Main HTTP connection */
	private HttpConnection connection;
	
	/** whether the page load has been canceled by the user */
	public boolean cancelled;
	
	/** current URL */
	private String url;
	
	/** protocol prefix of the current URL, such as http:// */
	private String protocolPrefix;
	
	/** host name of the current URL */
	private String host;
	
	/** host name and port of the current URL, such as 127.0.0.1:8080 */
	private String hostPort;
	
	/** base path for this URL */
	private String path;
	
	/** GET or POST */
	private String method;
	
	/** POST data, URL-encoded name/value pairs. */
	private String postBody;
	
	/** current HTTP response code */
	private int responseCode;
	
	/**
	 * reference to the input stream from the connection
	 * after opening the connection, allowing to read the content data
	 */
	public InputStream inputStream;
	
	/**
	 * reference to the output stream from the connection
	 * for sending POST data to the server.
	 */
	private OutputStream outputStream;
	
	/** information about the connection security levels */
	public SecurityInfo securityInfo;
	
	/** first byte to be requested */
	private int rangeStart;
	
	/** HTTP authentication scheme from the WWW-Authenticate header */
	private String authScheme;
	
	/** authentication realm of the server that requested authentication */
	private String realm;
	
	/** authentication username for the current realm */
	private String userName;
	
	/** authentication password for the current realm */
	private String password;
	
	/** perform HTTP authentication instead of just opening a connection */
	private boolean useAuth;
	
	/**
	 * If a 400 error is received, then the request 
	 * is retried once without the User-Agent header
	 */
	private boolean retriedWithoutUserAgent;
	
	/**
	 * From Content-Type header of HTTP.
	 */
	private String contentType;

	/** From Content-Type header of HTTP, always lower-case. */
	private String charset;
	
	/** From the Content-Encoding header of HTTP, always lower-case */
	public String contentEncoding;
	
	/** The amount of data received from the connection (compressed size for gzip) */
	public int contentLength;
	
	/** Size of the content, after decompression */
	public int dataLength;
	
	/** this is first set to true, but if there 
	 * is an error opening the content then it will be set to false */
	public boolean acceptGzip;

	/**
	 * Creates an HttpLoader for sending GET requests, ready for use.
	 */
	public HttpLoader() {
		// Every field starts cleared; -1 marks an unknown size and acceptGzip starts true, so the
		// first request offers gzip.
		postBody = null;
		connection = null;
		inputStream = null;
		outputStream = null;
		cancelled = false;
		url = null;
		protocolPrefix = null;
		host = null;
		path = null;
		method = "GET";
		retriedWithoutUserAgent = false;
		securityInfo = null;
		authScheme = null;
		realm = null;
		userName = null;
		password = null;
		useAuth = false;
		contentType = null;
		charset = null;
		contentEncoding = null;
		contentLength = -1;
		dataLength = -1;
		acceptGzip = true;
	}
	
	/**
	 * Creates an HttpLoader ready for sending a POST request, which is automatically started when open() is called.
	 * @param postData the POST command URL-encoded name/value pairs separated by &    
	 */
	public HttpLoader(String postData) {
		// A null postData gives a plain GET loader; outputStream keeps its default null, which
		// close() checks.
		this.postBody = postData;
		connection = null;
		inputStream = null;
		cancelled = false;
		url = null;
		protocolPrefix = null;
		host = null;
		path = null;
		if (postData == null) {
			method = "GET";
		} else {
			method = "POST";
		}
		retriedWithoutUserAgent = false;
		securityInfo = null;
		authScheme = null;
		realm = null;
		userName = null;
		password = null;
		useAuth = false;
		contentType = null;
		charset = null;
		contentEncoding = null;
		contentLength = -1;
		dataLength = -1;
		acceptGzip = true;
	}
	
	
	/**
	 * Starts the stream from the start of this URL.
	 */
	public boolean openUrl(String url) {
		return openFrom(url, 0);
	}

	/** Same as {@link #openUrl(String)}. */
	public boolean load(String url) {
		return openUrl(url);
	}

	/**
	 * Loads HTTP content data starting from a particular position.
	 * @param url the URL for the resource
	 * @param rangeStart byte position from which to read on
	 * @return true unless the request failed or returned an error status
	 */
	public boolean openFrom(String url, int rangeStart) {
		// Passes the charset field, so a charset read from the previous response's headers is
		// requested again.
		return open(url, rangeStart, charset);
	}
	
	/**
	 * Loads HTTP content data starting from a particular position.
	 * 
	 * @param url the URL for the resource
	 * @param rangeStart the very first byte of data to be loaded from the server that you want to have
	 * @param charset the requested character set
	 * @return true unless the request failed or returned an error status
	 */
	public boolean open(String url, int rangeStart, String charset) {
		this.charset = charset;
		
	    // remove hash from URL
		this.url = url;
		// Fragments are not sent to the server, so everything from the first '#' is dropped; e.g.
		// /a.html#top requests /a.html.
		int hash = url.indexOf('#');
		if (hash >= 0) {
			this.url = url.substring(0, hash);
		}
		// partial request
		this.rangeStart = rangeStart;
		securityInfo = null;
		cancelled = false;
		try {
			boolean restart;
			// Counts followed redirects over all passes of this call; it starts again at 0 on each
			// open().
			int redirects = 0;
			// Each pass builds a fresh request; a pass sets restart to retry after a login, a
			// first 400, a redirect or a failed gzip read.
			do {
				restart = false;
				// operation can be canceled
				if (cancelled) {
					return false;
				}
				// establish connection
				securityInfo = null;
				contentLength = -1;
				dataLength = -1;
				responseCode = -1;
				String targetUrl = this.url;
				// Releases the previous pass's connection and streams before a new one is opened,
				// so only one connection is held at a time.
				close();
				// issue HTTP GET/POST request
				if (postBody != null) {
					// READ_WRITE is needed only when a body has to be written.
					connection = (HttpConnection) Connector.open(targetUrl, Connector.READ_WRITE, true);
				} else {
					connection = (HttpConnection) Connector.open(targetUrl, Connector.READ, true);
				}
				Minuet.totalConnOpened++;
				connection.setRequestMethod(method);
				
				// Set HTTP headers to client
				if (!StringUtil.isEmpty(Config.userAgent) && !retriedWithoutUserAgent) {
					connection.setRequestProperty("User-Agent", Config.userAgent);
				}
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty("Accept-Language", Config.acceptLanguage());
				// Accept-Charset field value must not be <i>null</i>
				String machineCharset = CharsetUtil.defaultCharset();
				// "unicode" charset is not exactly what we want yet we want Best Quality of other charsets.
				String acceptCharset;
				// The machine charset is listed first, at the default quality of 1, ahead of
				// "unicode" at 0.9.
				if (machineCharset != null) {
					acceptCharset = machineCharset + ", unicode; q=0.9";
				} else {
					acceptCharset = "unicode; q=0.9";
				}
				connection.setRequestProperty("Accept-Charset", acceptCharset);
				if (acceptGzip) {
					// Left out once a gzip read has failed, so the retry does not offer gzip.
					connection.setRequestProperty("Accept-Encoding", "gzip;q=1.0, identity;q=0.5, *;q=0");
				}
				// start from position
				if (rangeStart > 0) {
					// Open-ended range; e.g. rangeStart 500 sends "bytes=500-". When it is set,
					// isError() rejects any status other than 206.
					connection.setRequestProperty("Range", "bytes=" + rangeStart + '-');
				}
				// host + path of current URL
				splitUrl();
				
				// send COOKIE header if there are HTTP cookies for this server with this path
				Cookie[] cookies;
				// host and path must already be split from this.url; the last argument tells the
				// store whether the request goes over https.
				if (Config.cookiesEnabled && (cookies = CookieStore.findCookies(host, path, this.url.startsWith("https://"))) != null) {
					String cookieHeader = null;
					// join the cookies in a string, separated by "; "
					for (int i = 0; i < cookies.length; i++) {
						// Worked: cookies a=1 and b=2 give the header "a=1; b=2".
						if (cookieHeader == null) {
							cookieHeader = cookies[i].nameValue;
						} else {
							cookieHeader = cookieHeader + "; "+cookies[i].nameValue;
						}
					}
					connection.setRequestProperty("Cookie", cookieHeader);
				}
				// HTTP authentication
				if (useAuth) {
					// Sent once the user confirmed the prompt; readHeaders() clears useAuth only
					// after this pass's header has been sent.
					connection.setRequestProperty("Authorization", "Basic " + Base64.encodeString(this.userName + ":" + this.password));
				}
				// request body
				if (postBody != null) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// The length is counted in chars; it matches the written bytes only while the
					// body is single-byte text such as URL-encoded form data.
					connection.setRequestProperty("Content-Length", Integer.toString(postBody.length()));
					outputStream = connection.openOutputStream();
					outputStream.write(postBody.getBytes());
				}
				try {
					// A failure here ends the load with false; there is no retry.
					responseCode = connection.getResponseCode();
				} catch (Exception ioe) {
					return false;
				}
				// getLength() gives -1 when the server sends no length.
				contentLength = (int) connection.getLength();
				dataLength = contentLength;
				
				// get HTTP response information and the protocol
				protocolPrefix = connection.getProtocol() + "://";
				// Resets the auth, charset and encoding fields and may rewrite this.url, host and
				// path from Content-Location.
				readHeaders();
				// HTTP AUTHENTICATION required, show prompt screen
				if (responseCode == HttpConnection.HTTP_UNAUTHORIZED) {
					// Blocks this thread on the loader's monitor until trigger() calls notify from
					// the login dialog, so trigger() must come from another thread.
					synchronized (this) {
						Minuet.showNewScreen(new LoginScreen("Prompt", Resources.get("L129") + " \"" + realm + "\" " + Resources.get("L128") + " " + host, this));
						// wait for reply
						wait();
						Minuet.showLastScreenOrExit();
						// if user has selected OK, reconnect - otherwise stop here
						if (!useAuth || !authScheme.toLowerCase().startsWith("basic")) {
							break;
						}
						restart = true;
					}
				// Retry request once without the User-Agent header.
				} else if (responseCode == HttpConnection.HTTP_BAD_REQUEST) {
					// A second 400 is kept as the result instead of retrying again.
					if (retriedWithoutUserAgent) {
						break;
					}
					retriedWithoutUserAgent = true;
					restart = true;
				// HTTP REDIRECT required; after 20 the last redirect response itself is shown
				} else if (redirects < 20 && handleRedirect()) {
					redirects++;
					restart = true;
				}
				// continue initializing the input stream 
				if (!restart) {
					try {
						this.inputStream = connection.openInputStream();
						
						// Gzip bodies are read whole into memory and inflated; contentLength then
						// holds the compressed size and dataLength the inflated size.
						if (contentEncoding != null && contentEncoding.indexOf("gzip") >= 0) {
							byte[] gzipData = HtmlUtil.readBytes(inputStream, contentLength);
							contentLength = gzipData.length;
							
							// try to unzip the stream, and return the unzipped data
							byte[] unzippedData = GzipDecoder.inflate(gzipData);
							dataLength = unzippedData.length;
							this.inputStream = new DataInputStream(new ByteArrayInputStream(unzippedData));
						}
					} catch (Error err) {
						// With gzip still offered, a read or inflate failure, including an Error
						// such as running out of memory, retries once without gzip; a second
						// failure gives up.
						if (!acceptGzip) {
							AppInfo.collectGarbage();
							return false;
						}
						acceptGzip = false;
						restart = true;
					} catch (Exception ex) {
						if (!acceptGzip) {
							return false;
						}
						acceptGzip = false;
						restart = true;
					}
				}
				// reconnect
				if (restart) {
					// The stale connection is closed before the next pass.
					close();
				}
			} while (restart);
	
			// available SSL/TLS certificate
			if (this.url.startsWith("https:")) {
				// Read from the final connection after all redirects; an https URL yields an
				// HttpsConnection, which makes the cast hold.
				securityInfo = ((HttpsConnection)connection).getSecurityInfo();
				if (securityInfo != null) {
					securityInfo.getServerCertificate();
				}
			}
	
			// On an error status the connection and inputStream stay open, so the caller can still
			// show the server's response body.
			if (isError()) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Closes the underlying HTTP connection and ensures that all input- and output streams are closed.
	 */
	public void close() {
		// Each member is nulled after closing, so calling close() again, as open() and cancel()
		// do, does nothing.
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (connection != null) {
				connection.close();
				connection = null;
				Minuet.totalConnClosed++;
			}
		} catch (IOException ioe) {
			// unable to close
		}
	}

	/** Reconnects to a new URL if desired. */
	private boolean handleRedirect() throws IOException {
		// Only 3xx codes that carry a Location header are followed.
		if (responseCode >= HttpConnection.HTTP_MULT_CHOICE && responseCode <= 399) {
			String location = connection.getHeaderField("location");
			// without a Location header the response itself is shown
			if (location == null) {
				return false;
			}
			switch (responseCode) {
			  // follow with a GET request
			  case HttpConnection.HTTP_MOVED_TEMP:
			  case HttpConnection.HTTP_SEE_OTHER:
			    method = "GET";
			    postBody = null;
			    break;
			  default:
			    break;
			}
			// resolve new location (if necessary)
			if (location.startsWith("http://") || location.startsWith("https://")) {
				url = location;
			} else if (location.startsWith("/")) {
				url = protocolPrefix + hostPort + location;
			} else {
				// Relative locations resolve against the current directory; e.g. path /a/b.html?x
				// and location c.html give /a/c.html.
				url = protocolPrefix + hostPort + directory();
				if (!url.endsWith("/")) {
					url += "/";
				}
				url = url+location;
			}
			// URL has been altered
			return true;
		// no redirection
		} else {
			return false;
		}
	}
	
	/** true if a requested range was not returned (206) or the HTTP response is a 4xx or 5xx error */
	private boolean isError() {
		boolean error = false;
		// A range request succeeds only on 206; a 200 would send the body again from byte 0.
		if (rangeStart > 0 && responseCode != HttpConnection.HTTP_PARTIAL) {
			error = true;
		} else if (responseCode >= HttpConnection.HTTP_BAD_REQUEST
		&& responseCode <= 599) {
			error = true;
		}
		return error;
	}

	/** Interrupts the connection and prepares the stream to be closed. */
	public final void cancel() {
		// Set before closing, so open() stops at the start of its next pass.
		cancelled = true;
		close();
	}

	/** protocol prefix, either http:// or https:// */
	public String getProtocolPrefix() {
		return protocolPrefix;
	}

	/** the current URL rebuilt from protocol, host and path */
	public String getCurrentUrl() {
		// Reflects redirects and Content-Location, since splitUrl() runs again on every pass;
		// hostPort keeps any explicit port.
		return protocolPrefix + hostPort + path;
	}

	/** the path up to and including its last '/', without the query */
	private String directory() {
		// Worked: path /docs/a.html?q=/x gives /docs/; the query is cut first so that a '/' inside
		// it is ignored.
		String dir = path;
		int query = dir.indexOf('?');
		if (query >= 0) {
			dir = dir.substring(0, query);
		}
		return dir.substring(0, dir.lastIndexOf('/') + 1);
	}

	/** read headers for content-type and charset */
	private void readHeaders() throws IOException {
		// All header-derived fields are cleared first so nothing carries over from an earlier
		// response or pass.
		contentType = null;
		charset = null;
		
		useAuth = false;
		authScheme = null;
		realm = null;
		userName = null;
		password = null;
		
		contentEncoding = null;
		
		int count = 0;
		String key = null, value = null;
		Vector newCookies = new Vector();
		// Header indices are read from 0 until the platform returns null for a key or a value.
		while ((key = connection.getHeaderFieldKey(count)) != null && (value = connection.getHeaderField(count)) != null) {
			key = key.toLowerCase();
			
			// cookies are processed here...
			if (Config.cookiesEnabled && key.startsWith("set-cookie")) {
				Cookie cookie;
				if ((cookie = Cookie.parse(value, host)) != null) {
					newCookies.addElement(cookie);
				}
				
			} else if (key.startsWith("content-type")) {
				String[] types = StringUtil.splitFirst(value, ";");

				// Content Type
				if (!StringUtil.isEmpty(types[0])) {
					contentType = types[0].toLowerCase();
				}

				// character set
				if (!StringUtil.isEmpty(types[1]) && types[1].startsWith("charset")) {
					// Worked: "charset=UTF-8" is lower-cased, loses "charset" (7 chars) and then
					// the '=', leaving "utf-8" before normalisation.
					charset = types[1].toLowerCase();
					charset = charset.substring(7).trim();
					charset = charset.substring(1).trim();
					charset = CharsetUtil.normalizeEncoding(charset);
				}
			// "Content-Location" header
			} else if (key.startsWith("content-location")) {
				int colon = -1;
				// In an http URL the first colon belongs to the scheme, so the search moves on to
				// the next colon, which splits off a type suffix.
				if ((colon = value.indexOf(':')) >= 0 && value.startsWith("http")) {
					colon = value.indexOf(':', colon + 1);
				}
				if (colon>=0) {
					String urlType = value.substring(colon + 1, value.length());
					// keep the part before the separator
					value = value.substring(0, colon);
					if (urlType != null) {
						urlType = urlType.toLowerCase();
						if ("absoluteuri".equals(urlType)) {
							if (!value.startsWith("http")) {
								value = protocolPrefix + value;
							}
						}
					}
				}
				if (value.startsWith("http://") || value.startsWith("https://")) {
					url = value;
				} else if (value.startsWith("/")) {
					url = protocolPrefix + hostPort + value;
				} else {
					url = protocolPrefix + hostPort + directory() + value;
				}
				// update host and path
				splitUrl();
				
			// PROCESSING HTTP_UNAUTHORIZED:
			} else if (key.startsWith("www-authenticate")) {
				int firstSpace;
				value = value.trim();
				// no authtype
				if ((firstSpace = value.indexOf(' ')) <= 0) {
					count++;
					continue;
				}
				// auth type is ok
				authScheme = value.substring(0, firstSpace);
				value = value.substring(firstSpace + 1, value.length());
				// standard syntax realm="please..."
				value = value.trim();
				// Worked: Basic realm="site" gives authScheme Basic and realm site; an empty realm
				// "" leaves realm null.
				if (value.startsWith("realm=\"")) {
					value = value.substring(7);
					int quotes = value.indexOf('"');
					if (quotes > 0) {
						realm = value.substring(0, quotes);
					}
				}
			} else if (key.startsWith("content-encoding")) {
				contentEncoding = value.trim().toLowerCase();
			}
			// loop to next header
			count++;
		}
		// New cookies are handed to the store in one batch.
		if (Config.cookiesEnabled && newCookies.size() > 0) {
			Cookie[] cookies = new Cookie[newCookies.size()];
			for (int i = 0; i < newCookies.size(); i++) {
				cookies[i] = (Cookie) newCookies.elementAt(i);
			}
			CookieStore.update(cookies);
		}
	}
	
	/** extracts the path and host parts of the URL */
	public final void splitUrl() {
	    int domainStart = url.indexOf("//") + 2;
		// remove protocol name (file: or http: etc.)
		host = url.substring(domainStart);
		path = host;
		// remove local path
		int slash = host.indexOf('/');
		if (slash >= 0) {
			host = host.substring(0, slash);
		}
		hostPort = host;
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		// redirect: sync file and path
		this.path = this.path.substring(hostPort.length());
		// A URL with nothing after the host gets the root path.
		if (StringUtil.isEmpty(this.path)) {
			this.path = "/";
		}
	}

	/**
	 * Fetch the message that the server has returned.
	 * 
	 * @return either the response message as received from the server or null
	 */
	public final String getResponseMessage() {
		// Returns null when no connection is held or the message cannot be read.
		String responseMessage = null;
		if (connection != null) {
			try {
				responseMessage = connection.getResponseMessage();
			} catch (Exception ex) {
				// message cannot be read
			}
		}
		return responseMessage;
	}

	/**
	 * Receives the result of the authentication prompt and wakes up
	 * the waiting request.
	 */
	public void trigger(Object source) {
		// login button was pressed in a dialog
		if (source instanceof LoginScreen) {
			// save user/pwd Basic Authentication
			LoginScreen dialog = (LoginScreen)source;
			// Cleared first, so a dismissed dialog leaves no credentials in use when open() wakes.
			useAuth = false;
			if (dialog.confirmed) {
				useAuth = true;
				userName = dialog.userName;
				password = dialog.password;
			}
			// wake up the waiting request
			synchronized (this) {
				// Must run under the same monitor that open() waits on.
				this.notify();
			}
			return;
		}
	}
	
	/**
	 * The Content-Type without the following charset parameter.
	 * @return the lower-case content type or null
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * The contents of the charset parameter in the response header.
	 * @return the value of charset http header, lower-case
	 */
	public String getCharset() {
		return charset;
	}
}
