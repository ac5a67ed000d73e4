package com.example.busdock.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public class Volley_get {
	
	/**
	 * Static, so every instance and call shares the last array set by onResponse.
	 */
	static String[] arr=null;
	
	
	public String[] name(String URL)
	{
		JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(URL,new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				
				
				// Only the size is taken from the response; the slots stay null.
				arr=new String[response.length()];
					
				
				
				
			
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				
			}
		});
		
		// Returns whatever arr holds at this moment, not the result of the request just built.
		return arr;
		
	}

}
