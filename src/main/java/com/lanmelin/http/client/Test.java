package com.lanmelin.http.client;

public class Test {
	public static void main(String[] args){
		HttpService service = new HttpServiceImpl();
		try {
			// Sends a request without logging in first, with a null parameter map.
			service.request("http://203.0.113.10:8080/WeddingPlatform/user/login!getUserListByJSON.action", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
