package com.obnezo.javamappy;

import com.obnezo.javamappy.util.Preconditions;

/**
 * <code>LayerState</code> holds the layer values, index values, layer flags
 * and switch states of a map position.
 * 
 * 
 */
public final class LayerState {

	// Consutruct the layer state
	public LayerState() {
		// Layer values, flags and switches each have four slots. Index values have seven slots,
		// for indexes 1 to 7.
		layerValues = new int[LAYER_COUNT];
		indexValues = new int[PROPERTIES_COUNT];
		switchStates = new boolean[LAYER_COUNT];
		layerFlags = new boolean[LAYER_COUNT];
	}

	/**
	 * Sets the specified image layer with the value.
	 * 
	 * @param imageLayer The layer id which must be between 0 and 3
	 * @param value The value to stored as the layer id
	 * @throws IllegalArgumentException thrown if the image layer is out of
	 *                 bounds
	 */
	public final void setLayer(int imageLayer, int value)
			throws IllegalArgumentException {
		Preconditions.checkRange(imageLayer, "imageLayer", MIN_LAYER_ID,
				MAX_LAYER_ID);
		layerValues[imageLayer] = value;
	}

	/**
	 * Gets the layer tile reference for the specified internal layer.
	 * 
	 * @param imageLayer The layer which must be between 0 and 3
	 * @return int The tile reference value of the specified
	 * @throws IllegalArgumentException Thrown if the specified layer is out of
	 *                 bounds
	 */
	public final int getLayer(int imageLayer) throws IllegalArgumentException {
		// Same inclusive range of 0 to 3 as setLayer. It is checked inline here.
		if ((imageLayer >= MIN_LAYER_ID) && (imageLayer <= MAX_LAYER_ID)) {
			return layerValues[imageLayer];
		} else {
			throw new IllegalArgumentException(
					"Input parameter [imageLayer :: " + imageLayer
							+ "] was out of bounds :: " + MIN_LAYER_ID
							+ " >= imageLayer =< " + MAX_LAYER_ID);
		}
	}

	/**
	 * Sets the specified index with the value.
	 * 
	 * @param index The index to set (1 to 7)
	 * @param value The value to store in the index
	 * @throws IllegalArgumentException if the index is not between 1 and 7
	 */
	public final void setIndex(int index, int value)
			throws IllegalArgumentException {
		Preconditions.checkRange(index, "index", MIN_INDEX, MAX_INDEX);
		// The index is 1-based: index 1 is stored in slot 0 and index 7 in slot 6.
		indexValues[index - 1] = value;
	}

	/**
	 * Gets the specified index tile reference
	 * 
	 * @param index The index tile reference
	 * @return The tile reference value of the internal layer index
	 * @throws IllegalArgumentException if the specified index is out of bounds
	 */
	public final int getIndex(int index) throws IllegalArgumentException {
		if ((index < MIN_INDEX) || (index > MAX_INDEX))
			throw new IllegalArgumentException(
					"Input parameter [index :: " + index
							+ "] was out of bounds :: " + MIN_INDEX
							+ " >= index =< " + MAX_INDEX);
		// Same 1-based mapping as setIndex, so getIndex(2) reads slot 1.
		return indexValues[index - 1];
	}

	/**
	 * Sets the specified layer flag.
	 * 
	 * @param flag The layer flag specified in the range 0 to 3 representing L0,
	 *                L1, L2 and L3 respectively
	 * @param value The value of the flag
	 * @throws IllegalArgumentException if the input parameter is out of bounds
	 */
	public final void setLayerFlag(int flag, boolean value)
			throws IllegalArgumentException {
		Preconditions.checkRange(flag, "flag", MIN_LAYER_ID, MAX_LAYER_ID);
		layerFlags[flag] = value;
	}

	/**
	 * Checks if the specified layer flag is set.
	 * 
	 * @param flag The layer flag specified in the range 0 to 3 representing L0,
	 *                L1, L2 and L3 respectively
	 * @return boolean The state of the layer flag specified
	 * @throws IllegalArgumentException if the flag is out of bounds
	 */
	public final boolean isLayerFlag(int flag)
			throws IllegalArgumentException {
		if ((flag >= MIN_LAYER_ID) && (flag <= MAX_LAYER_ID)) {
			return layerFlags[flag];
		} else {
			throw new IllegalArgumentException(
					"Input parameter [flag :: " + flag + "] was out of bounds :: "
							+ MIN_LAYER_ID + " >= flag =< " + MAX_LAYER_ID);
		}
	}

	public final void setSwitch(int switchValue, boolean value)
			throws IllegalArgumentException {
		// Map the switch value 20, 24, 36 or 40 to its slot
		int index = -1;
		// Only the values 20, 24, 36 and 40 are accepted, as slots 0 to 3. Any other value throws.
		// This mapping must match the one in isSwitch.
		if (switchValue == 20)
			index = 0;
		if (switchValue == 24)
			index = 1;
		if (switchValue == 36)
			index = 2;
		if (switchValue == 40)
			index = 3;
		if (index == -1) {
			throw new IllegalArgumentException(
					"Input parameter [flag] was out of bounds :: " + "flag=["
							+ switchValue + "]");
		}
		switchStates[index] = value;
	}

	/**
	 * 
	 * @param switchValue The switch value, one of 20, 24, 36 or 40
	 * @return The state of the switch
	 * @throws IllegalArgumentException if the switch value is not known
	 */
	public final boolean isSwitch(int switchValue)
			throws IllegalArgumentException {
		// Duplicates the mapping in setSwitch. Both must change together, or a switch would be
		// stored in one slot and read from another.
		int index = -1;
		if (switchValue == 20)
			index = 0;
		if (switchValue == 24)
			index = 1;
		if (switchValue == 36)
			index = 2;
		if (switchValue == 40)
			index = 3;
		if (index == -1) {
			throw new IllegalArgumentException(
					"Input parameter [flag] was out of bounds :: " + "flag=["
							+ switchValue + "]");
		}
		return switchStates[index];
	}

	// Tile reference values held representing the current map state
	private int[] layerValues;

	// Values held for the indexes 1 to 7
	private int[] indexValues;

	// Holds the four switch states
	private boolean[] switchStates;

	// The layer flags retrieved from tile reference values
	private boolean[] layerFlags;

	// The constants expressing the minimum and maximum layer ids
	public static final int MIN_LAYER_ID = 0;
	/**
	 * The arrays are sized by LAYER_COUNT, so this must stay LAYER_COUNT - 1.
	 */
	public static final int MAX_LAYER_ID = 3;

	public static final int MIN_INDEX = 1;
	public static final int MAX_INDEX = 7;

	// The total number of image layers
	private static final int LAYER_COUNT = 4;
	/**
	 * Must equal MAX_INDEX - MIN_INDEX + 1 so that index - 1 stays inside indexValues.
	 */
	private static final int PROPERTIES_COUNT = 7;
}
