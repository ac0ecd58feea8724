package unnamed;

import Main.Minuet;

import javax.microedition.io.SecurityInfo;
import javax.microedition.io.file.FileConnection;

/**
 * This class is responsible for downloading a page from
 * the entered URL and displaying it correctly in the Browser Window.
 */
public final class PageLoader {
	/** Name of the document, used as the default title */
	public String name;
	
	/** The URL as first entered */
	public String originalUrl;
	
	/** Origin (scheme and host) of the loaded URL */
	public String origin;
	/** The URL that should be requested */
	public String requestUrl;
	
	/** base path */
	public String basePath;
	
	/** post data, or <b>null</b> for GET requests */
	private String postData;
	
	/** actual content type of loaded data (if successful) */
	private String contentType;
	
	/** Information about the last used security level */
	public SecurityInfo securityInfo;
	
	/** Caption of the page to be loaded */
	public String title;
	
	/** The character set that is being used to decode 
	 *the contents of the page to be loaded. */
	public String charset;
	
	/** If the server selects ths encoding specifically 
	 *this value can't be changed anymore */
	private boolean charsetLocked;
	
	/** Page Load Screen reference */
	public LoadScreen screen;
	
	/** HTTP connection and connection thread */
	private HttpLoader loader;
	
	/** if true then load operation has been canceled */
	private boolean cancelled;
	
	/** previous network progress value */
	private int progress;
	
	/** timestamp when the connected was started */
	public long startTime;
	
	/** seconds until a meta refresh loads the page again, -1 if none */
	public int refreshDelay;
	
	/** Alternate URL to request instead of the original URL */
	public String refreshUrl;
	
	/** Passed to the loader, allows retrying a failed request without gzip */
	public boolean acceptGzip;
	
	/** If the Files API is available, this is a FileConnection object */
	private Object fileConnection;

	/** The parser that is currently running for/from this Loader. */
	public HtmlParser parser;

	
	/**
	 * Creates a new PageLoader object for downloading the resource specfied by URL
	 */
	public PageLoader(String name, String originalUrl) {
		// contentType defaults to text/html until a response gives another type.
		this.name = name;
		this.originalUrl = originalUrl;
		postData = null;
		loader = null;
		requestUrl = originalUrl;
		this.refreshDelay = -1;
		this.refreshUrl = null;
		this.securityInfo = null;
		title = name;
		contentType = "text/html";
		charset = CharsetUtil.defaultCharset();
		charsetLocked = false;
		acceptGzip = true;
		fileConnection = null;
	}

	/**
	 * Creates a PageLoader object that will perform a POST request.
	 * 
	 * @param name name of the resource
	 * @param requestUrl the resource URL where the POST request is sent to
	 * @param postData the form data to send
	 */
	public PageLoader(String name, String requestUrl, String postData) {
		this.name = name;
		this.originalUrl = requestUrl;
		this.postData = postData;
		loader = null;
		this.requestUrl = requestUrl;
		this.refreshDelay = -1;
		this.refreshUrl = null;
		this.securityInfo = null;
		title = name;
		contentType = "text/html";
		charset = CharsetUtil.defaultCharset();
		charsetLocked = false;
		acceptGzip = true;
		fileConnection = null;
	}
	
	/**
	 * Tries to load the resource specified by the FileConnection.
	 * 
	 * @param fileConnection a connection to the file system as obtained by
	 * <i>javax.microedition.io.Connector.open("file://...")</i>
	 */
	public PageLoader(Object fileConnection) {
		this.fileConnection = fileConnection;
		try {
			// Throws when the optional file API is missing; name and originalUrl then stay null.
			Class.forName("javax.microedition.io.file.FileConnection");
			name = ((FileConnection) fileConnection).getName();
			originalUrl = ((FileConnection) fileConnection).getURL();
		} catch (Error err) {
			AppInfo.collectGarbage();
		} catch (Exception ex) {
			// not found
		}
		postData = null;
		loader = null;
		requestUrl = originalUrl;
		this.refreshDelay = -1;
		this.refreshUrl = null;
		this.securityInfo = null;
		title = name;
		contentType = "text/html";
		charset = CharsetUtil.defaultCharset();
		charsetLocked = false;
		acceptGzip = true;
	}

	/**
	 * Downloads the document referenced by the URL and displays it inside the specified screen.
	 *
	 * @param loadScreen the LoadScreen that should display the page's contents.
	 * @param continueLoading if true then the network operation is not restarted.
	 * @throws ParseException
	 * @return true if the request was successful and the page is shown, false if there was an error
	 */
	public final boolean process(LoadScreen loadScreen, boolean continueLoading)
	throws Error, ParseException, Exception {
		try {
			loadScreen.busy = true;
			// Stops any earlier load, then clears the flag so cancel() takes effect again for this
			// load.
			cancel();
			cancelled = false;
			startTime = System.currentTimeMillis();
			screen = loadScreen;
	
			// show the load screen
			loadScreen.content.loadCount++;
			loadScreen.rebuildScreen();
	
			// start downloading the file
			// reitialize the connection
			if (!continueLoading) {
				if (Minuet.supportFile && this.fileConnection != null) {
					this.loader = new FileSource(fileConnection);
				} else {
					loader = new HttpLoader(postData);
				}
				loader.acceptGzip = acceptGzip;

				// set the user-requested URL
				if (!StringUtil.isEmpty(refreshUrl)) {
					requestUrl = refreshUrl;
				// return to the original URL
				} else {
					requestUrl = originalUrl;
				}
				// reset the refresh
				refreshDelay = -1;
				refreshUrl = null;
			}
			// let the user know we are working
			loadScreen.footer.setText(Resources.get("L151"));
	
			// open connection
			if (!loader.open(requestUrl, 0, charset)) {
				// A failed open that still has an input stream shows the server's error body,
				// titled with its response message; only without a stream is the error page shown.
				if (loader.inputStream == null) {
					try {
						loader.close();
						loader = null;
					} catch (Exception ioe) {
						// io error
					}
					loadScreen.footer.setText((String)null);
					showError();
					return false;
				} else {
					this.title = loader.getResponseMessage();
				}
			}
			// take the URL the loader ended at
			this.requestUrl = loader.getCurrentUrl();
			this.securityInfo = loader.securityInfo;
			if (!StringUtil.isEmpty(loader.getContentType())) {
				contentType = loader.getContentType();
			}
	
			// set character set
			String loaderCharset = loader.getCharset();
			// A server charset that differs from the current one locks it, so trySetCharset()
			// cannot change it later.
			if (!StringUtil.isEmpty(loaderCharset) && !loaderCharset.equals(charset)) {
				this.charset = loaderCharset;
				charsetLocked = true;
			}
	
			// show origin (lock icon if HTTPS connection)
			loadScreen.footer.setLocked(loader.getProtocolPrefix().equals("https://"));
			loadScreen.footer.setText(requestUrl);
	
			// calculate page base for resolving relative links
			origin = HtmlUtil.getOrigin(requestUrl);
			basePath = HtmlUtil.getBasePath(requestUrl);
			
			// start parsing the file
			if (contentType.startsWith("text")) {
				if (contentType.startsWith("text/html")) {
					// try to parse HTML
					parseHtml();
				} else {
					// try to read text
					showText();
				}
			} else if (contentType.startsWith("image")) {
				// show the image
				showImage();
			} else {
				// try to render a file
				if (Minuet.supportFile) {
					Minuet.showLastOrHomeScreen();
					Minuet.showNewScreen(new SaveFileScreen(loader));
					// The save screen now holds the loader; dropping it here keeps release() from
					// closing it.
					loader = null;
				} else {
					showText();
				}
			}
			return true;
		} catch (Error err) {
			throw err;
		} catch (Exception exc) {
			throw exc;
		} finally {
			// release screen busy flag
			loadScreen.busy = false;
		}
	}
	
	/**
	 * Set the title to any value (can also be an URL).
	 * To revert to the default behaviour the title just needs to be 
	 * set back to the actual URL before showing the screen.
	 * 
	 * @param title
	 */
	public final void setTitle(String title) {
		this.name = title;
		this.title = title;
	}

	/**
	 * Changes the base URL for resolving links in the loaded page.
	 * @param baseUrl the base URL for resolving relative links
	 */
	public final void setBaseUrl(String baseUrl) {
		this.origin = HtmlUtil.getOrigin(baseUrl);
		this.basePath = HtmlUtil.getBasePath(baseUrl);
	}
	
	/**
	 * Interrupt the connection and/or the parsing loop, 
	 * if this is currently in progress.
	 */
	public final void cancel() {
		// Only the first call acts, until process() clears the flag.
		if (!cancelled) {
			cancelled = true;
			if (this.parser != null) {
				this.parser.stop();
			}
			if (loader != null) {
				loader.cancel();
			}
		}
	}

	/**
	 * Update the UI whenever the amount of loaded data changes.
	 * 
	 * @param loaded bytes read from the network
	 */
	public final void setProgress(int loaded) {
		// A repeated value skips the UI update.
		if (progress == loaded) {
			return;
		}
		progress = loaded;
		
		// update the percent value in the status bar
		int total = loader.dataLength;
		// Worked: 300 of 1200 bytes shows 25 percent; an unknown total of -1 shows nothing.
		if (loaded > total) loaded = total;
		
		if (loaded > 0 && total > 0) {
			screen.footer.setProgress(loaded * 100 / total);
		}
	}
	
	/**
	 * Convert a relative URL to an absolute URL
	 * 
	 * @param link a scheme-less URL, relative from the doc base, relative to root (/), or relative to same document (../), or a full URL.
	 * @return an absolute URL (with HTTP scheme)
	 */
	public final String resolveUrl(String link) {
		String newUrl = null;
		if (link != null) {
			link = link.trim();
			if (link.startsWith("http://") || link.startsWith("https://")) {
				newUrl = link;
				
			// link relative to root path (starts with /)
			} else if (link.startsWith("/")) {
				newUrl = origin + link;
				
			// link relative to same page anchor
			} else if (link.startsWith("#")) {
				newUrl = null;
				
			} else {
				// link starts with "../" while the base path is already the root -> strip it
				if (link.startsWith("../")) {
					// At the root, leading ../ segments are removed; e.g. ../../x.html becomes
					// x.html.
					if (basePath.equals(origin + "/")) {
						while (link.startsWith("../")) {
							link = link.substring(3, link.length());
						}
					}
				}
				// link is assumed to be relative to the document base path (may contain ../)
				newUrl = basePath + link;
			}
		}
		return newUrl;
	}
	
	/**
	 * Set the refresh delay and an alternate URL to be requested on the next load.
	 * 
	 * @param refreshDelay seconds until the refresh
	 * @param url alternate URL to request
	 */
	public final void setRefresh(int refreshDelay, String url) {
		this.refreshDelay = refreshDelay;
		this.refreshUrl = url;
		// A refresh is always followed with GET.
		postData = null;
	}

	// shows the error page
	private void showError() {
		// Heading
		screen.header.setText(Resources.get("L139"));

		// Description
		screen.content.addItem(new DefaultTextItem(screen, Resources.get("L138") + " " + originalUrl));
		screen.content.addItem(new DefaultTextItem(screen, Resources.get("L137") + ":"));
		screen.content.addItem(new DefaultTextItem(screen, Resources.get("L136")));
		screen.content.addItem(new DefaultTextItem(screen, Resources.get("L135")));
		screen.content.addItem(new DefaultTextItem(screen, Resources.get("L134")));
		screen.content.addItem(new DefaultTextItem(screen, Resources.get("L133")));
		screen.content.addItem(new DefaultTextItem(screen, Resources.get("L132")));
		screen.content.addItem(new DefaultTextItem(screen, Resources.get("L131")));
		screen.content.addItem(new DefaultTextItem(screen, Resources.get("L130")));
	}

	/**
	 * Removes all references to external or complex objects allocated during
	 * page loading and parsing. Attempts to close the actual underlying 
	 * network connection.
	 */
	public final void release() {
		// remove the reference to the screen object
		screen = null;
		// close the network connection
		try {
			if (loader != null) {
				loader.close();
				loader = null;
			}
		} catch (Exception ioe) {
			// ignore
		}
	}
	
	/**
	 * Set a maybe different character set for parsing. The charset
	 * value will not be updated once this has been done once. If 
	 * successful the document will be parsed from the beginning.
	 * 
	 * @param charset new default character set
	 * @return true if the parser should be re-started, false if charset could not be updated
	 */
	public final boolean trySetCharset(String charset) {
		if (charsetLocked) {
			return false;
		}
		// Only the first change is accepted; a charset sent by the server has already set the
		// lock.
		charsetLocked = true;
		this.charset = charset;
		return true;
	}

	/**
	 * Creates a new HtmlParser to parse and render an HTML stream
	 */
	private void parseHtml() throws Exception {
		try {
			try {
				// parse the page
				progress = 0;
				parser = new HtmlParser(loader, this, screen);
				// a Cancel while connecting stops the parser at once
				if (cancelled) parser.stop();
				parser.parse();
			} catch (Error err) {
				screen.content.addItem(new DefaultTextItem(screen, "!!! " + Resources.get("L152") + " !!!"));
				throw err;
			}
		} finally {
			// log total download size
			Config.addBytes(loader.contentLength);

			// remove network "industry standard" progress
			screen.footer.setProgress(-1);
			// Clean up parser resources
			parser.close();
			parser = null;
		}
	}
	
	/**
	 * Starts loading and rendering an image
	 */
	private void showImage() {
		// show image
		new ImageItem(screen, loader);
	}
	
	/**
	 * Reads the full content of the http connection into memory. Byte array is decoded with the platform default encoding.
	 */
	private void showText() {
		try {
			int length = loader.dataLength;
			// An empty body adds nothing; an unknown length of -1 is passed on to readBytes().
			if (length == 0) {
				return;
			}
			
			// read the file from the net
			byte[] bytes = HtmlUtil.readBytes(loader.inputStream, length);
			// Decoded with the platform default encoding, not with the page charset.
			String content = new String(bytes);
			
			while (content.length() > 0) {
				// put the text in the screen, line-by-line
				int cr = content.indexOf('\r');
				if (cr < 0) {
					cr = content.indexOf('\n');
				}
				if (cr < 0) {
					screen.content.addItem(new DefaultTextItem(screen, content));
					break;
				}
				String line = content.substring(0, cr);
				content = content.substring(cr + 1, content.length());
				screen.content.addItem(new DefaultTextItem(screen, line));
			}
		} catch (Exception ex) {
			// open error
		} catch (Error err) {
			AppInfo.collectGarbage();
		}
	}
}
