/*
 * Wraps a JSON reply as a JSONObject. When it is built from a string, it also lifts code, message
 * and data into public fields. to and toList then turn the data string into objects with Gson, and
 * record failures in code and message instead of throwing.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NativeBaseResponseObject extends JSONObject
{

	public String content;
	public int code;
	public String message;
	public String data;
	
	
	public NativeBaseResponseObject(){
		super();
	}

	public NativeBaseResponseObject(JSONObject copyFrom, String[] names) throws JSONException
	{
		super(copyFrom, names);

	}

	public NativeBaseResponseObject(JSONTokener readFrom) throws JSONException
	{
		super(readFrom);

	}

	public NativeBaseResponseObject(Map copyFrom)
	{
		super(copyFrom);

	}

	/**
	 * Only this constructor fills the fields. Each key is read in its own try, so a missing or
	 * mistyped key leaves that field at 0 or null without stopping the others. Malformed JSON
	 * still throws from super.
	 */
	public NativeBaseResponseObject(String json) throws JSONException
	{
		super(json);
		this.content = json;
		try
		{
			code = this.getInt("code");
		}
		catch (Exception e)
		{

		}
		try
		{
			message = this.getString("message");
		}
		catch (Exception e)
		{

		}
		try
		{
			data = this.getString("data");
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Success is code 200 exactly; a failed conversion in to or toList sets code to -1 and turns
	 * this false.
	 */
	public boolean isSuccesss()
	{
		return code == 200;
	}


	public Object to(Class clazz)
	{
		Gson gson = new Gson();
		try
		{
			// On a Gson error this returns null, with code set to -1 and message set to the error.
			return gson.fromJson(data, clazz);
		}
		catch (Exception e)
		{
			code = -1;
			message = e.getMessage();
		}
		return null;
	}

	public ArrayList<NativeBaseObject> toList(Class<NativeBaseObject> clazz)
	{
		ArrayList<NativeBaseObject> list = new ArrayList<NativeBaseObject>();
		JSONArray jarray;
		try
		{
			// If data is missing or not a JSON array, the list comes back empty and only message
			// changes; code is left as it was.
			jarray = new JSONArray(data);
		}
		catch (Exception e)
		{
			message = e.getMessage();
			return list;
		}

		Gson gson = new Gson();
		for (int i = 0; i < jarray.length(); i++)
		{
			try
			{
				// Each element is turned back into a string and parsed alone, so a bad element is
				// skipped and sets code to -1 while the rest still load.
				list.add(gson.fromJson(jarray.getString(i), clazz));
			}
			catch (JSONException e)
			{
				code = -1;
				message = e.getMessage();
			}
			catch(JsonSyntaxException e){
				code = -1;
				message = e.getMessage();
				e.printStackTrace();
			}
			catch (Exception e)
			{
				code = -1;
				message = e.getMessage();
				e.printStackTrace();
			}
		}

		return list;
	}

}
