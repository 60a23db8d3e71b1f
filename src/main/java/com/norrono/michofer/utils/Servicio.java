/*
 * Holds the seven strings fecha, placa, origen, destino, estado, comentario and push_message, set
 * once in the constructor and exposed only through getters, with no setters, validation or
 * conversion.
 */
package com.norrono.michofer.utils;

public class Servicio {
	
	private String fecha;
	private String placa;
	private String origen;
	private String destino;
	private String estado;
	private String comentario;
	private String push_message;

	/**
	 * Arguments are stored in the order given, so a null passes straight through to its getter.
	 */
	public Servicio(String fecha, String placa, String origen, String destino, String estado, String comentario, String push_message) {
		this.fecha = fecha;
		this.placa = placa;
		this.origen = origen;
		this.destino = destino;
		this.estado = estado;
		this.comentario = comentario;
		this.push_message=push_message;
	}
	
	public String getFecha(){
		return this.fecha;
	}
	
	public String getPlaca(){
		return this.placa;
	}
	
	public String getOrigen(){
		return this.origen;
	}
	
	public String getDestino(){
		return this.destino;
	}
	
	public String getEstado(){
		return this.estado;
	}
	
	public String getComentario(){
		return this.comentario;
	}
	
	public String getPushMessage(){
		return this.push_message;
	}

}
