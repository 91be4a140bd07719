package com.norridor.pvpg.map;

/**
 * A place on the map with its texts, its audio file, and both its GPS and image-pixel positions.
 */
public class MapPoint{
	
	/**
	 * Stays -1 until an index is assigned; MapMenu numbers points from 0.
	 */
	private int index = -1;
	private String label = "";
	private String subLabel = "";
	private String link = "";
	private String audioFile = "";
	private GPSCoordinates gpsCoordinates;
	private CartesianCoordinates cartesianCoordinates;
	
	public MapPoint() {
		super();
	}
	
	public MapPoint(CartesianCoordinates cartesianCoordinates) {
		this.cartesianCoordinates = cartesianCoordinates;
	}

	public MapPoint(int index, String label, String subLabel, String link, String audioFile,
			GPSCoordinates gpsCoordinates, CartesianCoordinates cartesianCoordinates) {
		this(cartesianCoordinates);
		this.index = index;
		this.label = label;
		this.subLabel = subLabel;
		this.link = link;
		this.audioFile = audioFile;
		this.gpsCoordinates = gpsCoordinates;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the subLabel
	 */
	public String getSubLabel() {
		return subLabel;
	}

	/**
	 * @param subLabel the subLabel to set
	 */
	public void setSubLabel(String subLabel) {
		this.subLabel = subLabel;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return the audioFile
	 */
	public String getAudioFile() {
		return audioFile;
	}

	/**
	 * @param audioFile the audioFile to set
	 */
	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}

	/**
	 * @return the gpsCoordinates
	 */
	public GPSCoordinates getGpsCoordinates() {
		return gpsCoordinates;
	}

	/**
	 * @param gpsCoordinates the gpsCoordinates to set
	 */
	public void setGpsCoordinates(GPSCoordinates gpsCoordinates) {
		this.gpsCoordinates = gpsCoordinates;
	}
	
	/**
	 * @return the cartesianCoordinates
	 */
	public CartesianCoordinates getCartesianCoordinates() {
		return cartesianCoordinates;
	}

	/**
	 * @param cartesianCoordinates the cartesianCoordinates to set
	 */
	public void setCartesianCoordinates(CartesianCoordinates cartesianCoordinates) {
		this.cartesianCoordinates = cartesianCoordinates;
	}
	
	/**
	 * The hit box reaches 20 px left, 170 px right, and 20 px above and below the point, with the
	 * bounds excluded. For a point at (100, 200), x must be 81..269 and y must be 181..219.
	 */
	public boolean isCloseTo(CartesianCoordinates point) {
		return (cartesianCoordinates.getX() - 20) < point.getX() && 
			point.getX() < (cartesianCoordinates.getX() + 170) &&
			(cartesianCoordinates.getY() - 20) < point.getY() && 
			point.getY() < (cartesianCoordinates.getY() + 20);
	}
	
	public boolean isCloseTo(GPSCoordinates point) {
		// 0.00007 degrees is 7 of the 0.00001-degree units that AutoMapView uses, roughly 8 m
		// north-south.
		return calculateDistanceFrom(point) < 0.00007;
	}
	
	/**
	 * Plain distance in degrees, with no correction for latitude. It needs gpsCoordinates to be
	 * set, and the constructors that take only cartesian coordinates leave it null.
	 */
	public double calculateDistanceFrom(GPSCoordinates point) {
		return Math.sqrt(
				Math.pow(gpsCoordinates.getLongitude() - point.getLongitude(), 2) + 
				Math.pow(gpsCoordinates.getLatitude() - point.getLatitude(), 2));
	}

	@Override
	public String toString() {
		return "[index: " + index + 
				",label: " + label +
				", subLabel: " + subLabel +
				", link: " + link +
				", audioFile: " + audioFile + "]";
	}
	
}
