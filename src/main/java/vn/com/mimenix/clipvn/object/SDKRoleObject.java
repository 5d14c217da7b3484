package vn.com.mimenix.clipvn.object;

/**
 * The game's character: role id, role name and server id, sent with payments.
 */
public class SDKRoleObject
{
	private String mRoleId = "";
	private String mRoleName = "";
	private String mServerId = "0";

	public void setRoleId(String roleId)
	{
		this.mRoleId = roleId;
	}

	public void setRoleName(String roleName)
	{
		this.mRoleName = roleName;
	}

	public void setServerId(String serverId)
	{
		this.mServerId = serverId;
	}

	public String getRoleId()
	{
		return mRoleId;
	}

	public String getRoleName()
	{
		return mRoleName;
	}

	public String getServerId()
	{
		return mServerId;
	}
}
