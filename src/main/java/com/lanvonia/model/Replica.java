/*
 * Holds a replica's id, name and sync flag. Equality and ordering both depend on the id alone.
 */
package com.lanvonia.model;

public class Replica implements Comparable {
	
	private Long id;
	
	private String name;
	
	private boolean sync;

	public Replica(Long id, String name, boolean sync) {
		this.id = id;
		this.name = name;
		this.sync = sync;
    }
	
	public Long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isSync() {
		return sync;
	}
	
	public boolean equals(Object other) {
		return compareTo(other) == 0;
	}
	
	public int compareTo(Object other) {
		// A null or non-Replica argument gives -1, so equals returns false for it.
		if (other == null || !(other instanceof Replica)) {
			return -1;
		} else {
			return getId().compareTo(((Replica)other).getId());
		}
	}
}
