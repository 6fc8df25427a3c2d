package com.lanmelin.http.client;

public class Test {
	public static void main(String[] args){
		if (args.length < 1) {
			System.out.println("usage: java com.lanmelin.http.client.Test <url>");
			return;
		}
		HttpService service = new HttpServiceImpl();
		try {
			// Sends a request without logging in first, with a null parameter map, and prints the reply.
			System.out.println(service.request(args[0], null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
