/*
 * Turns a value in the schema registry's wire format into text: a zero byte, a 4-byte schema id,
 * then Avro binary data. The schema for that id is fetched over HTTP from the connection's
 * registry endpoint and cached by URL for later messages. Any failure is returned as an error text
 * instead of being thrown.
 */
package com.lanvonia.ui;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DecoderFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.enums.MessageEntryMethod;
import com.lanvonia.model.Partition;
import com.lanvonia.model.ServerConnection;

/**
 * Shows a value written in the schema registry's wire format (magic byte 0, a 4-byte schema id, Avro binary)
 * as JSON text. The schema is fetched by its id from the connection's schema registry endpoint and kept.
 */
public class AvroDecoder extends MessageDecoder
{
	/**
	 * Static, so all instances share it; keying by the full URL keeps equal ids on different
	 * registries apart.
	 */
	private static final Map<String, Schema> schemas = new ConcurrentHashMap<>();

	@Override
	public boolean isString()
	{
		return true;
	}

	@Override
	public MessageEntryMethod getMessageEntryMethod()
	{
		return MessageEntryMethod.HEX;
	}

	@Override
	public String key()
	{
		return KEY_AVRO;
	}

	@Override
	public String decode(Partition partition, long messageOffset, byte[] msgBytes, Map<String, byte[]> headers)
	{
		if (null == msgBytes || msgBytes.length < 1)
			return "";
		try
		{
			ByteBuffer buffer = ByteBuffer.wrap(msgBytes);
			// Fewer than 5 bytes or a first byte other than 0 is not in the wire format, and ends
			// in the error text below.
			if (msgBytes.length < 5 || buffer.get() != 0)
				throw I18NHelper.createException("avrodecoder_not_avro");
			// Reads bytes 1 to 4 big-endian: 00 00 00 00 2A gives schema id 42, and the Avro data
			// starts at offset 5.
			Schema schema = getSchema(partition.getServerConnection(), buffer.getInt());
			Object value = new GenericDatumReader<Object>(schema)
					.read(null, DecoderFactory.get().binaryDecoder(msgBytes, 5, msgBytes.length - 5, null));
			return String.valueOf(value);
		}
		catch (Exception e)
		{
			// Every failure, including a registry error, becomes display text, so decode does not
			// throw.
			return I18NHelper.getUIString("avrodecoder_error", e.getMessage());
		}
	}

	private static Schema getSchema(ServerConnection conn, int id) throws Exception
	{
		String endpoint = conn.getSchemaRegistryEndpoint();
		if (StringUtils.allWhitespace(endpoint))
			throw I18NHelper.createException("avrodecoder_no_registry");
		// A slash is added only when the endpoint lacks one; id 42 gives the endpoint followed by
		// "/schemas/ids/42".
		String url = (endpoint.endsWith("/") ? endpoint : endpoint + "/") + "schemas/ids/" + id;
		Schema schema = schemas.get(url);
		if (null == schema)
		{
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			if (!StringUtils.allWhitespace(conn.getSchemaRegistryBasicAuth()))
				http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
						.encodeToString(conn.getSchemaRegistryBasicAuth().getBytes(StandardCharsets.UTF_8)));
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				http.disconnect();
				// The response code is part of the message.
				throw I18NHelper.createException("umessages", "avrodecoder_registry_error", url, http.getResponseCode());
			}
			try (InputStreamReader reader = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))
			{
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				// The registry's JSON reply carries the schema text in its "schema" field.
				schema = new Schema.Parser().parse(json.get("schema").getAsString());
			}
			schemas.put(url, schema);
		}
		return schema;
	}

	@Override
	public String toString()
	{
		return I18NHelper.getUIString("commonui_avro");
	}
}
