/*
 * Wraps a custom message decorator as a MessageDecoder that yields text. On the first decode it
 * checks once whether the evaluation has expired without a valid license. If it has, every decode
 * returns a localized notice instead of calling the decorator.
 */
package com.lanvonia.common;

import com.lanvonia.enums.MessageEntryMethod;
import com.lanvonia.external.ICustomMessageDecorator;
import com.lanvonia.model.Broker;
import com.lanvonia.model.Partition;
import com.lanvonia.ui.MessageDecoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter to simpler interface for custom decorator
 */
public class DecoderAdapter extends MessageDecoder {
	private static final Map<String, String> empty = new HashMap<String, String>();
	private ICustomMessageDecorator implementor;
	
	private Boolean expired = null;

	public DecoderAdapter(ICustomMessageDecorator implementor) {
		this.implementor = implementor;
	}
	
	public void init() {
		Environment env = Environment.getEnv();
		expired = env.getUserSettings().evalExpired && !env.getLicense().isValid();
	}
	
	
	@Override
	public String decode(Partition partition, long offset, byte[] bytes, Map<String, byte[]> headers) {
		if (null == expired) {
			init();
		}

		if (expired) {
			return I18NHelper.getUIString("commonui_feature_only_licensed");
		} else {
			try {
				Broker broker = partition.getLeader();
				// The decorator gets the server host, the leader broker's host, the topic name,
				// the partition id, the offset and the bytes. An empty map takes the place of the
				// row headers, and any Throwable becomes an error string instead of propagating.
				return implementor.decorate(broker.getServerConnection().getHost(), broker.getHost(),
						partition.getTopic().getName(), partition.getId(), offset, bytes, empty);
			} catch (Throwable t) {
				return "Error decoding: " + t.getClass() + ": " + t.getMessage(); 
			}
		}
	}

	public String key() {
		return implementor.getClass().getCanonicalName();
	}

	public MessageEntryMethod getMessageEntryMethod() {
		return MessageEntryMethod.TEXT;
	}
	
	public boolean isString() {
		return true;
	}

	public String toString() {
		return implementor.getDisplayName();
	}
}
