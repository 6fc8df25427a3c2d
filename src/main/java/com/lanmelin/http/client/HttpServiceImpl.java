/*
 * Wraps HttpClient calls with session handling: login() keeps the credentials and checks the reply
 * against configurable failure flags, and request() and upload() treat a reply containing
 * timeoutFlag as an expired session, log in again with the kept credentials and resend once.
 * download() configures a manager shared through a static field, sends the client's session id as
 * a cookie and blocks until the queued tasks finish. Errors other than UserLoginFaildException are
 * wrapped in HttpAccessException.
 */
package com.lanmelin.http.client;

import com.lanmelin.http.client.exception.HttpAccessException;
import com.lanmelin.http.client.exception.UserLoginFaildException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpServiceImpl implements HttpService {
	/**
	 * Static, so download calls from every instance feed one queue, handler and set of counters.
	 */
	private static AsynchronousDownloadManager manager = new AsynchronousFileDownloadManager();
	private HttpClient client = null;

	/**
	 * Filled by login() and reused for automatic re-login; empty until login() is called.
	 */
	private Map<String, String> account = null;
	private Map<String, String> header = null;
	private String loginUrl = null;
	private String timeoutFlag = "../login.jsp";//标识HTTP请求超时的请求路径
	private String loginFailedFlag = "login_failed";//标识用户登录失败的字符串
	private String repeatedLoginFlag = "user_repeated_login";//标识用户重复登录的字符串

	public HttpServiceImpl() {
		client = new HttpClient();
		account = new HashMap<String, String>();
		// Starting with an empty map gives download() a map it can add the cookie to.
		setHttpHeader(new HashMap<String, String>());
	}

	public void setTimeoutFlag(String timeoutFlag){
		this.timeoutFlag = timeoutFlag;
	}
	
	public void setLoginFailedFlag(String loginFailedFlag){
		this.loginFailedFlag = loginFailedFlag;
	}
	
	public void setRepeatedLoginFlag(String repeatedLoginFlag){
		this.repeatedLoginFlag = repeatedLoginFlag;
	}
	
	public void setHttpHeader(Map<String, String> header) {
		this.header = header;
		client.setHeaderParams(header);
	}

	public String login(String loginUrl, String email, String password)
			throws UserLoginFaildException {
		try {
			// The credentials are stored before the call, so they stay stored even when the login
			// is refused.
			this.loginUrl = loginUrl;
			account.put("email", email);
			account.put("password", password);
			String result = client.login(loginUrl, account);
			checkLogin(result);
			return result;
		} catch (UserLoginFaildException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpAccessException(e);
		}
	}

	/** Throws when a login reply is the login-failed or the repeated-login flag. */
	private void checkLogin(String result) throws UserLoginFaildException {
		// Compares the whole trimmed reply, so a reply that merely contains a flag passes.
		if (result.trim().equals(loginFailedFlag)) {
			throw new UserLoginFaildException(
					"user login failed: username or password is invalid!");
		} else if (result.trim().equals(repeatedLoginFlag)) {
			throw new UserLoginFaildException("user repeated login !");
		}
	}

	public String request(String url, Map<String, String> param)
			throws UserLoginFaildException {
		try {
			String result = client.request(url, param);
			// Example: with the default flag, a reply that holds a redirect to ../login.jsp
			// anywhere triggers a re-login and one resend; the resent reply is returned without
			// checking it again.
			if (result.trim().indexOf(timeoutFlag) != -1) {
				// No stored credentials means login() was never called, so there is nothing to log
				// in with and the call fails.
				if (account.size() <= 0) {
					if (result.trim().equals(repeatedLoginFlag)) {
						throw new UserLoginFaildException(
								"user repeated login !");
					} else {
						throw new UserLoginFaildException(
								"user login failed: username or password is null!");
					}
				}
				// Re-login uses the URL and credentials kept by the last login().
				checkLogin(client.login(loginUrl, account));
				result = client.request(url, param);
			}
			return result;
		} catch (UserLoginFaildException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpAccessException(e);
		}
	}

	public String upload(String url, Map<String, String> param, String filename)
			throws UserLoginFaildException {
		try {
			File uploadFile = new File(filename);
			return upload(url, param, uploadFile);
		} catch (UserLoginFaildException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpAccessException(e);
		}
	}

	public String upload(String url, Map<String, String> param, File uploadFile)
			throws UserLoginFaildException {
		try {
			String result = client.upload(url, param, uploadFile);
			// Same expiry handling as request(): re-login once, then upload the same file again.
			if (result.trim().indexOf(timeoutFlag) != -1) {
				if (account.size() <= 0) {
					if (result.trim().equals(repeatedLoginFlag)) {
						throw new UserLoginFaildException(
								"user repeated login !");
					} else {
						throw new UserLoginFaildException(
								"user login failed: username or password is null!");
					}
				}
				checkLogin(client.login(loginUrl, account));
				result = client.upload(url, param, uploadFile);
			}
			return result;
		} catch (UserLoginFaildException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpAccessException(e);
		}
	}

	public void download(List<DownloadTask> tasks, DownloadHandler handler,
			final int threadCount) {
		try {
			// One task runs at a time; threadCount instead sets how many threads each task uses,
			// overwriting the value on every task.
			manager.setBuffer(5096);
			manager.setMaxTaskThreadNumber(1);
			manager.setLoginUrl(loginUrl);
			manager.setAccount(account);
			// header is the constructor's empty map unless setHttpHeader gave another. The client's
			// session id becomes the cookie so downloads share the login session.
			if (header.get("Cookie") == null) {
				header.put("Cookie", client.getSessionId());
			}
			manager.setHttpHeader(header);
			manager.setHandler(handler);
			for (DownloadTask task : tasks) {
				task.setDownloadThreadCount(threadCount);
				manager.addTask(task);
			}
			// The shared manager leaves complete set after a run; the finally below clears it so
			// the next call downloads again.
			if (!manager.isComplete()) {
				manager.download();
			}
		} catch (Exception e) {
			throw new HttpAccessException(e);
		} finally {
			if (manager.isComplete()) {
				manager.setComplete(false);
			}
		}
	}

}
