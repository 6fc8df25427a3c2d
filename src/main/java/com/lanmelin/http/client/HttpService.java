package com.lanmelin.http.client;

import com.lanmelin.http.client.exception.UserLoginFaildException;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * HTTP服务接口
 */
public interface HttpService {
	/**
	 * 登录认证
	 */
	public String login(String loginUrl, String email, String password)
			throws UserLoginFaildException;

	/**
	 * 设置HTTP请求头
	 */
	public void setHttpHeader(Map<String, String> header);
	
	/**
	 * 设置HTTP请求超时的标识
	 */
	public void setTimeoutFlag(String timeoutFlag);

	/**
	 * 设置用户登录失败的标识
	 */
	public void setLoginFailedFlag(String loginFailedFlag);
	
	/**
	 * 设置用户重复登录的标识
	 */
	public void setRepeatedLoginFlag(String repeatedLoginFlag);

	/**
	 * 请求服务
	 */
	public String request(String url, Map<String, String> param)
			throws UserLoginFaildException;

	/**
	 * 上传文件服务
	 */
	public String upload(String url, Map<String, String> param, String filename)
			throws UserLoginFaildException;

	/**
	 * 上传文件服务
	 */
	public String upload(String url, Map<String, String> param, File uploadFile)
			throws UserLoginFaildException;

	/**
	 * 下载文件服务
	 */
	public void download(List<DownloadTask> tasks, DownloadHandler handler,
			final int threadCount);
}
