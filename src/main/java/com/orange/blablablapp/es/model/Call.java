/*
 * Holds one call's details as mutable strings plus an optional Bitmap. Setters store values
 * without checks and matching getters read them back, and nothing links or validates the fields
 * against each other.
 */
package com.orange.blablablapp.es.model;

import android.graphics.Bitmap;

public class Call {

	private String CompanyName = "";
	/**
	 * Stays null until setImage is called, so callers of getImage must handle a missing picture.
	 */
	private Bitmap Image = null;
	private String Phone = "";
	private String PhoneDest = "";
	private String fecha_ini = "";
	private String Duration = "";
	private String fecha_fin = "";
	private String acceso = "";
	private String pin = "";
	/**
	 * Unlike the other string fields, this has no empty-string default, so getHoraIni returns null
	 * until setHoraIni runs.
	 */
	private String hora_ini;
	
	public Call() {
		
	}
	
	public void setCompanyName(String companyname){
    	CompanyName=companyname;
    }
	
	public void setImage(Bitmap image){
    	Image=image;
    }
	
	public void setPhoneDest(String phone){
    	PhoneDest=phone;
    }
	
	public void setPhone(String phone){
    	Phone=phone;
    }
	
	public void setFechaIni(String fecha){
    	fecha_ini=fecha;
    }
	
	public void setFechaFin(String fecha){
    	fecha_fin=fecha;
    }

	public void setDuration(String duration){
    	Duration=duration;
    }
	
	public void setAcceso(String acceso){
    	this.acceso=acceso;
    }
	
	public void setPin(String pin){
    	this.pin=pin;
    }
	
	public void setHoraIni(String hora){
    	hora_ini=hora;
    }

	public String getCompanyName() {
		return CompanyName;
	}

	/**
	 * Returns the same Bitmap reference that was stored, not a copy.
	 */
	public Bitmap getImage() {
		return Image;
	}

	public String getPhone() {
		return Phone;
	}

	public String getPhoneDest() {
		return PhoneDest;
	}

	public String getFechaIni() {
		return fecha_ini;
	}
	
	public String getDuration() {
		return Duration;
	}
	
	public String getFechaFin() {
		return fecha_fin;
	}
	
	public String getAcceso() {
		return acceso;
	}
	
	public String getPin() {
		return pin;
	}
	
	public String getHoraIni() {
		return hora_ini;
	}
}
