package com.lanvonia.ui;

import com.lanvonia.enums.MessageEntryMethod;
import com.lanvonia.model.Partition;

import java.util.Map;

/*
 * Base decoder class which decodes a single value (key / msg)
 */
public abstract class MessageDecoder {
	
	/**
	 * Possible values for key(). equals() compares decoders by this key alone.
	 */
	public static final String KEY_NO_KEY = "no_key";
	public static final String KEY_BYTE_ARRAY = "byte_array";
	public static final String KEY_STRING = "string";
	public static final String KEY_AVRO = "avro";

	
	/*
	 * Decodes the 'message' taken from 'partition' at 'offset' into a formatted message for
	 * display
	 */
	public abstract String decode(Partition partition, long offset, byte[] message, Map<String, byte[]> headers);
	
	
	/*
	 * A unique key, so the decoder can be identified via its key() method
	 */
	public abstract String key();
	
	/*
	 * Gets the message entry method for this decoder
	 */
	public abstract MessageEntryMethod getMessageEntryMethod();
	
	/*
	 * is this decoder displaying as a string, as opposed to a byte array?
	 */
	public abstract boolean isString();
	
	/**
	 * Two decoders are equal when their keys match, whatever their class. Null or any non-decoder
	 * is unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MessageDecoder) {
			return key().equals(((MessageDecoder) o).key());  
		} else {
			return false;
		}
	}
	
}
