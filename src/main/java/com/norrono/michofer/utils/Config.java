/*
 * Wraps a private SharedPreferences file with typed getters and setters for login data, vehicle
 * data, pickup and destination data and separate day, month and year strings. Each setter opens an
 * editor, writes one key and commits synchronously, so the value is stored before the setter
 * returns and every Config built on the same Context reads it. The completo methods and
 * esHoraRecojemeValida read those values back, show a toast on the given activity when something
 * is missing or out of range, and return whether the data may be used.
 */
package com.norrono.michofer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Config {
	//creamos variables constantes para al preferencias
	private String TAG_SHARED = "datos";
	/**
	 * Key for an int step counter, which reads as 0 until setStepWizard stores a value.
	 */
	private String STEP_WIZARD="STEP_WIZARD";
	
	private SharedPreferences prefs;//creamos el objeto para leer la preferencia

	// Constructor
	public Config(Context context) {
		//creamos el acceso a la preferencia
		prefs = context.getSharedPreferences(TAG_SHARED, Context.MODE_PRIVATE);
	}

	public void setStepWizard(int step) {
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putInt(STEP_WIZARD, step);
		editor.commit();
	}
	
	public int  getStepWizard() {
		return prefs.getInt(STEP_WIZARD, 0);
	}
	
	/**
	 * This flag is what the splash screen reads to choose between the menu and the login screen.
	 */
	public void setLogin(boolean is) {
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putBoolean("login", is);
		editor.commit();
	}

	public boolean getIsLogin() {
		return prefs.getBoolean("login", false);//por defecto el usuario no esta logeado
	}
	
	public String getEmail(){
		return prefs.getString("email", "");
	}
	
	public void setEmail(String email){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("email", email);
		editor.commit();
	}
	
	public String getcelphone(){
		return prefs.getString("celular", "");
	}
	
	public void setCelphone(String cellphone){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("celular", cellphone);
		editor.commit();
	}
	
	public void setPassword(String pass){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("password", pass);
		editor.commit();
	}
	
	public String getPassword(){
		return prefs.getString("password", "");
	}
	
	//datos recojeme
	
	public String getLugar_recojeme(){
		// Unlike the other strings here, this one defaults to "No especifica", so an unset place
		// name still shows text.
		return prefs.getString("lugar_recojeme", "No especifica");	
	}
	public void setLugar_recojeme(String lugar_recojeme){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("lugar_recojeme", lugar_recojeme);
		editor.commit();
	}
	
	
	public String getDireccion_recojeme(){
		return prefs.getString("direccion_recojeme", "");
		
	}
	public void setDireccion_recojeme(String direccion_recojeme){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("direccion_recojeme", direccion_recojeme);
		editor.commit();
		
	}
	
	public String getCiudad_recojeme(){
		return prefs.getString("ciudad_recojeme", "");
	}
	public void setCiudad_recojeme(String ciudad_recojeme){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("ciudad_recojeme", ciudad_recojeme);
		editor.commit();
	}
	
	public String getHora_recojeme(){
		return prefs.getString("hora_recojeme", "");
	}
	public void setHora_recojeme(String hora_recojeme){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("hora_recojeme", hora_recojeme);
		editor.commit();
	}
	
	public String getNo_placa_vehiculo(){
		return prefs.getString("no_placa_vehiculo", "");
	}
	public void setNo_placa_vehiculo(String no_placa_vehiculo){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("no_placa_vehiculo", no_placa_vehiculo);
		editor.commit();
	}
	
	public String getMarca_vehiculo(){
		return prefs.getString("marca_vehiculo", "");
	}
	public void setMarca_vehiculo(String marca_vehiculo){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("marca_vehiculo", marca_vehiculo);
		editor.commit();
	}
	
	public String getColor_vehiculo(){
		return prefs.getString("color_vehiculo", "");
	}
	public void setColor_vehiculo(String color_vehiculo){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("color_vehiculo", color_vehiculo);
		editor.commit();
	}
	
	public boolean getTerminos_condiciones(){
		return prefs.getBoolean("terminos_condiciones", false);
	}
	public void setTerminos_condiciones(boolean terminos_condiciones){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putBoolean("terminos_condiciones", terminos_condiciones);
		editor.commit();
	}
	
	
	public String getDestino_final_dejame(){
		return prefs.getString("destino_final", "");
				
	}
	public void setDestino_final_dejame(String destino_final_dejame){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("destino_final", destino_final_dejame);
		editor.commit();
	}
	
	public String getCiudad_destino_dejame(){
		return prefs.getString("ciudad_destino_dejame", "");
	}
	public void setCiudad_destino_dejame(String ciudad_destino_dejame){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("ciudad_destino_dejame", ciudad_destino_dejame);
		editor.commit();
		
	}
	
	public String getComentarios_dejame(){
		return prefs.getString("comentarios_dejame", " ");
	}
	public void setComentarios_dejame(String comentarios_dejame){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("comentarios_dejame", comentarios_dejame);
		editor.commit();
		
	}
	
	public int getNo_paradas(){
		return prefs.getInt("no_paradas", 1);//por defecto tendra una parada
	}
	public void setNo_paradas(int no_paradas){
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putInt("no_paradas", no_paradas);
		editor.commit();
		
	}
	
	//fin Datos de recojeme
	
	
	public boolean completoDatosVehiculo(Activity context){
		boolean x = false;
		if(getNo_placa_vehiculo().length()>0 && getMarca_vehiculo().length()>0 && getColor_vehiculo().length()>0){
			x = true;	
		}else{
			Toast.makeText(context, "Debes completar los datos del vehiculo", Toast.LENGTH_SHORT).show();
		}
		return x;
	}
	
	/**
	 * Pickup needs address, city and time; the place name is not checked.
	 */
	public boolean completoDatosRecojeme(Activity context){
		boolean x = false;
		if(getDireccion_recojeme().length()>0 && getCiudad_recojeme().length()>0 && getHora_recojeme().length()>0){
			x = true;	
		}else{
			Toast.makeText(context, "Debes completar los datos de recogida", Toast.LENGTH_SHORT).show();
		}
		return x;
	}
	
	/**
	 * Destination needs both the final address and its city; comments and stop count are not
	 * checked.
	 */
	public boolean completoDatosDestino(Activity context){
		boolean x = false;
		if(getDestino_final_dejame().length()>0 && getCiudad_destino_dejame().length()>0){
			x = true;	
		}else{
			Toast.makeText(context, "Debes completar los datos de destino", Toast.LENGTH_SHORT).show();
		}
		return x;
	}
	
	/**
	 * Accepts the stored pickup time only if it lies between 30 minutes and 7 days from now; an
	 * empty time returns false without any toast.
	 */
	public boolean esHoraRecojemeValida(Activity context){
		boolean x = true;
		
		// The stored time must be year-month-day followed by 24-hour hours, minutes and seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date =new Date();
		if(getHora_recojeme().length()>0){
			try {
				// If parsing fails the exception is only printed and date keeps the current time,
				// which is earlier than now plus 30 minutes, so the check then fails with the
				// toast.
				date = sdf.parse(getHora_recojeme());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			Calendar cal1 = Calendar.getInstance(); 
			Calendar cal2 = Calendar.getInstance();
			  // cal1 and cal2 bound the window: with now at 10:00, a pickup at 10:20 is before
			  // cal1 and rejected, one at 10:45 passes, and one eight days ahead is after cal2 and
			  // rejected.
			  cal1.add(Calendar.MINUTE, 30);
			  cal2.add(Calendar.DAY_OF_YEAR, 7);
			  // Only strictly earlier or later times fail, so a time exactly on either bound is
			  // accepted.
			  if(c.compareTo(cal1)<0 || c.compareTo(cal2)>0){
				  Toast.makeText(context, "El tiempo mínimo para recogida es 30 minutos y el máximo es 7 días", Toast.LENGTH_LONG).show();
				  x = false;	
			  }
		}else{
			x = false;
		}
		return x;
	}
	
	public String getNombre() {
		return prefs.getString("nombre", "");
	}
	
	public void setNombre(String nombre) {
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("nombre", nombre);
		editor.commit();
	}
	
	/**
	 * Day, month and year are kept as separate strings, stored exactly as given with no range
	 * check.
	 */
	public String getDia() {
		return prefs.getString("dia", "");
	}
	
	public void setDia(String dia) {
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("dia", dia);
		editor.commit();
	}
	
	public String getMes() {
		return prefs.getString("mes", "");
	}
	
	public void setMes(String mes) {
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("mes", mes);
		editor.commit();
	}
	
	public String getYear() {
		return prefs.getString("year", "");
	}
	
	public void setYear(String year) {
		SharedPreferences.Editor editor = prefs.edit();// creamos el editor de la preferencia
		editor.putString("year", year);
		editor.commit();
	}
	
}
