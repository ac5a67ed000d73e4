package com.example.busdock.login;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NoCache;

import org.json.JSONArray;

public class Volley_get {
	
	/**
	 * Static, so every instance and call shares the last array set by onResponse.
	 */
	static String[] arr=null;
	
	// 请求队列：不用 Context，第一次调用时建好并启动
	static RequestQueue queue=null;
	
	public String[] name(String URL)
	{
		JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(URL,new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				
				
				// Each slot takes the response's item at the same index.
				arr=new String[response.length()];
				for(int i=0;i<arr.length;i++)
					arr[i]=response.optString(i);
				
				
			
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				arr=null;// 请求失败：不留上一次的结果
			}
		});
		if(queue==null){
			queue=new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			queue.start();
		}
		queue.add(jsonArrayRequest);
		
		// The request runs in the queue; this returns what arr holds now, the result of the
		// previous request (null before any answer or after a failure).
		return arr;
		
	}

}
