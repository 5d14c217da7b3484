package vn.com.mimenix.clipvn.object;

/**
 * Another app of the same maker: name, icon path and link.
 */
public class InfoAnotherAppObject
{
	public String mName;

	public String mPathIcon;

	public String mUrl;
}
