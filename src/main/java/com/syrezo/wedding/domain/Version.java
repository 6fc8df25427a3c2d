/*
 * Holds an update record: a version string, a download URL and a remark, each settable. Nothing
 * here compares or validates the values; the setters store them as given.
 */
package com.syrezo.wedding.domain;

import java.io.Serializable;

public class Version implements Serializable {
	private String versionInfo;// 版本号
	private String downloadUrl;// 下载地址
	private String remark;// 更新说明

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
