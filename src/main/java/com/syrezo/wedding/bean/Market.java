/*
 * One promotion entry read by PromoteAdatper: title, picture URL, content URL and visit count as
 * text. Only the visit count has a setter, so it alone can be updated in place.
 */
package com.syrezo.wedding.bean;

public class Market {
	private String title;
	private String picUrl;
	private String contentUrl;
	private String visitCount;

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(String visitCount) {
		this.visitCount = visitCount;
	}

}
