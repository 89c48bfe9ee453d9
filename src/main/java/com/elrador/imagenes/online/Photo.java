/*
 * Holds one photo entry from a getPhotos reply as plain strings, filled by Album's parsers through
 * the setters. The drawable is transient, so it is never serialized with the album, and the
 * selection flag is local state set only through setSelected.
 */
package com.elrador.imagenes.online;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Photo implements Serializable{
	
	private String id;
	private String server;
	private String farm;
	private String secret;
	private String title;
	/**
	 * Comes back null after deserialization and must be loaded again.
	 */
	private transient Drawable drawable;
	private String originalFormat;
	private String originalSecret;
	/**
	 * Starts false for each new photo; parsing never changes it.
	 */
	private boolean selected = false;
	private String originalUrl;
	private String smallUrl;
	private String lastUpdate;
	private String dateUpload;
	/**
	 * Album's parsers never set this.
	 */
	private String extra;

	
	public String getOriginalUrl() {
		return originalUrl;
	}
	public String getSmallUrl() {
		return smallUrl;
	}
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}
	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public void setDateUpload(String dateUpload) {
		this.dateUpload = dateUpload;
	}

	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	
	/**
	 * All string fields stay null until the parser's setters run.
	 */
	public Photo() {
		drawable = null;
	}

	public void setOriginalFormat(String originalFormat) {
		this.originalFormat = originalFormat;
	}

	public void setOriginalSecret(String originalSecret) {
		this.originalSecret = originalSecret;
	}

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setFarm(String farm) {
		this.farm = farm;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setExtra(String extra) {
		this.extra = extra;
		
	}

	public String getExtra(){
		return extra;
	}
}
