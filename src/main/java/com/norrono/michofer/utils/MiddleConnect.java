/*
 * One static method per server endpoint: each builds form parameters and hands them to Connect,
 * with the response going straight to the caller's handler. Relative paths go to Connect.BASE_URL,
 * while data and newservice pass a full URL because postAuth does not add the base. The
 * authenticated calls send the email and password already saved through Config.
 */
package com.norrono.michofer.utils;

import android.content.Context;
import android.util.Log;

import com.norrono.michofer.home.Menu_activity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MiddleConnect {
	
	
	public static void login(String email,String password,AsyncHttpResponseHandler responseHandler) {
		
		RequestParams params = new RequestParams();
		params.put("email",email);
		params.put("password",password);
        // Login is unauthenticated: email and password travel as form fields rather than in a
        // header.
        Connect.post("public/api/users/login", params, responseHandler);

	}
	
	public static void data(String name,String cellphone,String birth_date,String password,AsyncHttpResponseHandler responseHandler,Context context) {
		
		RequestParams params = new RequestParams();
		params.put("name",name);
		params.put("cellphone",cellphone);
		params.put("birth_date",birth_date);
		params.put("password",password);
        // BASE_URL is added here because postAuth posts to the URL exactly as given.
        Connect.postAuth(Connect.BASE_URL+"public/api/users/data",params,responseHandler,context);

	}
	
	public static void registry(String name,String cellphone,String birth_date,
			String email,String password,AsyncHttpResponseHandler responseHandler) {
		
		RequestParams params = new RequestParams();
		params.put("name",name);
		Log.e("name:",name);
		params.put("cellphone",cellphone);
		Log.e("cellphone",cellphone);
		params.put("birth_date",birth_date);
		Log.e("birth_date",birth_date);
		params.put("email",email);
		Log.e("email",email);
		params.put("password",password);
        Connect.post("public/api/users/register", params, responseHandler);
	}
	public static void recuperar_contra(String email,AsyncHttpResponseHandler responseHandler) {
		
		RequestParams params = new RequestParams();
		params.put("email",email);

        // Password recovery takes two calls: this one posts only the email, and send_new_pass
        // later posts a token together with the new password and the same email.
        Connect.post("public/api/users/token",params,responseHandler);

	}
     
	public static void send_new_pass(String token,String password,String email,AsyncHttpResponseHandler responseHandler) {
		
		RequestParams params = new RequestParams();
		params.put("token",token);
		params.put("password",password);
		params.put("email",email);
        Connect.post("public/api/users/reset", params, responseHandler);
	} 
	public static void tarifas(AsyncHttpResponseHandler responseHandler,Context context) {
		
		RequestParams params = new RequestParams();
        // Same rates path as rates(), but through plain get, so no Authorization header is sent.
        Connect.get("public/api/rates",params,responseHandler,context);
	}
	
	public static void datos(AsyncHttpResponseHandler responseHandler,Context context) {
		
		RequestParams params = new RequestParams();
        Connect.getauth("public/api/users/data",params,responseHandler,context);
	}
	
	public static void terms(AsyncHttpResponseHandler responseHandler,Context context) {
		
        // No parameter object is passed here or in rates, unlike datos, services and contact,
        // which send an empty one.
        Connect.getauth("public/api/terms",null,responseHandler,context);
	}
	
	public static void rates(AsyncHttpResponseHandler responseHandler,Context context) {
		
        Connect.getauth("public/api/rates",null,responseHandler,context);
	}
	
	 /**
	  * Maps the fields to the server's English field names and posts them to a separate services
	  * server, taken from the michofer.services_url system property or its default. comentarios
	  * must not be null, since its length is read; an empty value is sent as "Sin comentarios".
	  */
	 public static void newservice(String no_placa ,String marca_auto,String color_carro,String desde_direccion,String nombre_lugar,String hora_recojida,String paradas,String desde_ciudad,String hacia_ciudad,String hacia_direccion,String comentarios,AsyncHttpResponseHandler responseHandler, Context context) {
			
			RequestParams params = new RequestParams();
			params.put("car_plate",no_placa);
			params.put("car_brand",marca_auto);
			params.put("car_color",color_carro);
			params.put("from_address",desde_direccion);
			params.put("place_name",nombre_lugar);
			params.put("pickup_at",hora_recojida);
			params.put("stops",paradas);
			params.put("from_city",desde_ciudad);
			params.put("to_city",hacia_ciudad);
			// The uuid comes from Menu_activity.getRegistrationId with the same context passed in.
			params.put("uuid",Menu_activity.getRegistrationId(context));
			params.put("device_type","1");
			params.put("to_address",hacia_direccion);
			params.put("comments",comentarios.length()==0 ? "Sin comentarios" : comentarios);
			System.out.println(params.toString());
	        Connect.postAuth(System.getProperty("michofer.services_url", "https://203.0.113.10:3333/") + "michofer/api/services/new",params,responseHandler,context);

		} 
	 
	 public static void services(AsyncHttpResponseHandler responseHandler,Context context) {
			
		 RequestParams params = new RequestParams();
        Connect.getauth("public/api/users/services",params,responseHandler,context);

	} 
	 
	 
	 public static void contact(AsyncHttpResponseHandler responseHandler,Context context) {
			
		 RequestParams params = new RequestParams();

        Connect.getauth("public/api/contact",params,responseHandler,context);

	}
	
}
