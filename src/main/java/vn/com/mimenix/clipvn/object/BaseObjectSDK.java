package vn.com.mimenix.clipvn.object;

import com.google.gson.JsonElement;

/**
 * Reply envelope {code, message, data}. data may be a string, a number, an object or an array;
 * getData gives it as text.
 */
public class BaseObjectSDK
{
	private int code;

	private String message;

	private JsonElement data;

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public String getData()
	{
		if (data == null || data.isJsonNull())
		{
			return null;
		}
		return data.isJsonPrimitive() ? data.getAsString() : data.toString();
	}
}
