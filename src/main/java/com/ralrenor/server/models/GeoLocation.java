/*
 * Jackson fills this bean through its setters from a JSON object with latitude and longitude, and
 * ignoreUnknown lets any other keys pass without error.
 */
package com.ralrenor.server.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Last known location of an event, in decimal degrees.
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class GeoLocation {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
