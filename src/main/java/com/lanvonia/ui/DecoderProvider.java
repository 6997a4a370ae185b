package com.lanvonia.ui;

/**
 * Gives the decoders of the keys and values a table shows.
 */
public interface DecoderProvider {

	MessageDecoder getKeyDecoder();

	MessageDecoder getMessageDecoder();
}
