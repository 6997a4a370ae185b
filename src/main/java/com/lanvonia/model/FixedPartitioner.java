/*
 * Kafka producer partitioner that routes every message to one partition, whose number is read once
 * at construction from a property holding either a number or a numeric string.
 */
package com.lanvonia.model;

import kafka.producer.Partitioner;
import kafka.utils.VerifiableProperties;

public class FixedPartitioner implements Partitioner {

	public final static String KEY_PARTITION_ID_PROPERTY = "external.fixed.partition";
	
	/**
	 * Stays 0 when the property is absent or holds neither a Number nor a String.
	 */
	private Long partitionNum = 0L;
	
	public FixedPartitioner(VerifiableProperties props) {
		if (props.containsKey(KEY_PARTITION_ID_PROPERTY)) {
			// Reads the raw Properties entry so non-string values such as an Integer are seen as
			// they are.
			final Object value = props.props().get(KEY_PARTITION_ID_PROPERTY);
			if (value instanceof Number) {
				this.partitionNum = ((Number) value).longValue();
			} else if (value instanceof String) {
				// A non-numeric string makes parseLong throw NumberFormatException, so
				// construction fails.
				this.partitionNum = Long.parseLong((String) value);
			}
		}
	}
	
	@Override
	public int partition(Object key, int numPartitions) {
		// Returns the same value for every key; numPartitions plays no part.
		return this.partitionNum.intValue();
	}
}
