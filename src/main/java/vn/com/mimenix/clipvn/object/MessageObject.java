/*
 * Keeps one shared notice, created on the first getInstance call; its fields start empty, the
 * setters replace them, and only the text can be read back.
 */
package vn.com.mimenix.clipvn.object;

/**
 * The game notice: sender, receiver, its time window (fts to tts) and its text.
 */
public class MessageObject
{
	private static MessageObject mInstance;

	private String mFrom = "";
	private String mFts = "";
	private String mTo = "";
	private String mTts = "";
	private String mMsg = "";

	public static MessageObject getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new MessageObject();
		}
		return mInstance;
	}

	public void setFrom(String from)
	{
		this.mFrom = from;
	}

	public void setFts(String fts)
	{
		this.mFts = fts;
	}

	public void setTo(String to)
	{
		this.mTo = to;
	}

	public void setTts(String tts)
	{
		this.mTts = tts;
	}

	public void setMsg(String msg)
	{
		this.mMsg = msg;
	}

	public String getMsg()
	{
		return mMsg;
	}
}
