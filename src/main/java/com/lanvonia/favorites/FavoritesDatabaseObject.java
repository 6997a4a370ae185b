package com.lanvonia.favorites;

import com.lanvonia.model.ServerConnection;

/**
 * An object of the browser tree that can be kept in the browser history.
 */
public interface FavoritesDatabaseObject {

	ServerConnection getServerConnection();

	/** 2 topic, 3 consumer, 4 broker, 5 partition, 6 Storm spout. */
	int getType();

	/** Connection id and object names, joined by ###. */
	String getUserObject();
}
