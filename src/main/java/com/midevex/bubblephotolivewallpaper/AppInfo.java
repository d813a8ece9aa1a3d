/*
 * Plain data holder for an app's name, image URL and app URL. Each value is read and written
 * through its own getter and setter, with no checks.
 */
package com.midevex.bubblephotolivewallpaper;

public class AppInfo {
	private String appName;
	private String imgUrl;
	private String appUrl;
	
	public String getAppName() {
		return appName;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
}
